// Stand-in for com.esri.core.map.Graphic of the ArcGIS Runtime SDK for Android 10.x.
package com.esri.core.map;

import java.io.Serializable;
import java.util.Map;

import com.esri.core.geometry.Geometry;
import com.esri.core.symbol.Symbol;

/** A geometry with its symbol and attributes (null when none were given). */
public class Graphic implements Serializable {
	private static final long serialVersionUID = 1L;
	private final Geometry geometry;
	private final Symbol symbol;
	private final Map<String, Object> attributes;

	public Graphic(Geometry geometry, Symbol symbol) {
		this(geometry, symbol, null);
	}

	public Graphic(Geometry geometry, Symbol symbol, Map<String, Object> attributes) {
		this.geometry = geometry;
		this.symbol = symbol;
		this.attributes = attributes;
	}

	public Geometry getGeometry() {
		return geometry;
	}

	public Symbol getSymbol() {
		return symbol;
	}

	public Map<String, Object> getAttributes() {
		return attributes;
	}

	public Object getAttributeValue(String name) {
		return attributes == null ? null : attributes.get(name);
	}
}
