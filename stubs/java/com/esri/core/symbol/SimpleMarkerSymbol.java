// Stand-in for com.esri.core.symbol.SimpleMarkerSymbol of the ArcGIS Runtime SDK for Android 10.x.
package com.esri.core.symbol;

/** A marker of an ARGB colour, size pixels across, with an optional outline. */
public class SimpleMarkerSymbol implements Symbol {
	private static final long serialVersionUID = 1L;

	public enum STYLE { CIRCLE }

	private final int color, size;
	private SimpleLineSymbol outline;

	public SimpleMarkerSymbol(int color, int size, STYLE style) {
		this.color = color;
		this.size = size;
	}

	public int getColor() {
		return color;
	}

	public int getSize() {
		return size;
	}

	public SimpleLineSymbol getOutline() {
		return outline;
	}

	public void setOutline(SimpleLineSymbol outline) {
		this.outline = outline;
	}
}
