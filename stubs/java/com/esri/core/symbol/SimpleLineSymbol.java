// Stand-in for com.esri.core.symbol.SimpleLineSymbol of the ArcGIS Runtime SDK for Android 10.x.
package com.esri.core.symbol;

/** A line of an ARGB colour and a width in pixels. */
public class SimpleLineSymbol implements Symbol {
	private static final long serialVersionUID = 1L;

	public enum STYLE { SOLID, DASH }

	private int color;
	private final float width;
	private final STYLE style;

	public SimpleLineSymbol(int color, float width) {
		this(color, width, STYLE.SOLID);
	}

	public SimpleLineSymbol(int color, float width, STYLE style) {
		this.color = color;
		this.width = width;
		this.style = style;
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

	public float getWidth() {
		return width;
	}

	public STYLE getStyle() {
		return style;
	}
}
