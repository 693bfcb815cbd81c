// Stand-in for com.esri.core.tasks.na.RouteDirection of the ArcGIS Runtime SDK for Android 10.x.
package com.esri.core.tasks.na;

import com.esri.core.geometry.Geometry;
import com.esri.core.map.Graphic;

/** One turn-by-turn step: text, segment, length (km) and time (minutes). */
public class RouteDirection {
	private final Graphic feature;

	RouteDirection(Graphic feature) {
		this.feature = feature;
	}

	public String getText() {
		return (String) feature.getAttributeValue("text");
	}

	public Geometry getGeometry() {
		return feature.getGeometry();
	}

	public double getLength() {
		return number("length");
	}

	public double getMinutes() {
		return number("time");
	}

	private double number(String name) {
		Object v = feature.getAttributeValue(name);
		return v instanceof Number ? ((Number) v).doubleValue() : 0;
	}
}
