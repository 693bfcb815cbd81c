// Stand-in for com.esri.core.symbol.SimpleFillSymbol of the ArcGIS Runtime SDK for Android 10.x.
package com.esri.core.symbol;

/** An area fill of an ARGB colour (0 is transparent) with an optional outline. */
public class SimpleFillSymbol implements Symbol {
	private static final long serialVersionUID = 1L;

	public enum STYLE { SOLID, FORWARD_DIAGONAL, BACKWARD_DIAGONAL }

	private int color;
	private SimpleLineSymbol outline;

	public SimpleFillSymbol(int color) {
		this.color = color;
	}

	public int getColor() {
		return color;
	}

	public void setColor(int color) {
		this.color = color;
	}

	/** Replaces the colour's alpha (0..255). */
	public void setAlpha(int alpha) {
		color = (color & 0xFFFFFF) | (alpha << 24);
	}

	/** The fill is drawn solid whatever the style. */
	public void setStyle(STYLE style) {
	}

	public SimpleLineSymbol getOutline() {
		return outline;
	}

	public void setOutline(SimpleLineSymbol outline) {
		this.outline = outline;
	}
}
