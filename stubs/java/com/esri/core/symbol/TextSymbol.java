// Stand-in for com.esri.core.symbol.TextSymbol of the ArcGIS Runtime SDK for Android 10.x.
package com.esri.core.symbol;

/** Text of a size in pixels; lines split on "\n". Unaligned text starts at the point, on its baseline. */
public class TextSymbol implements Symbol {
	private static final long serialVersionUID = 1L;

	public enum HorizontalAlignment { CENTER }

	public enum VerticalAlignment { MIDDLE }

	private final int size, color;
	private String text;
	private FontWeight fontWeight = FontWeight.NORMAL;
	private HorizontalAlignment horizontalAlignment;
	private VerticalAlignment verticalAlignment;

	public TextSymbol(int size, String text, int color) {
		this.size = size;
		this.text = text;
		this.color = color;
	}

	public int getSize() {
		return size;
	}

	public int getColor() {
		return color;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public FontWeight getFontWeight() {
		return fontWeight;
	}

	public void setFontWeight(FontWeight fontWeight) {
		this.fontWeight = fontWeight;
	}

	public HorizontalAlignment getHorizontalAlignment() {
		return horizontalAlignment;
	}

	public void setHorizontalAlignment(HorizontalAlignment horizontalAlignment) {
		this.horizontalAlignment = horizontalAlignment;
	}

	public VerticalAlignment getVerticalAlignment() {
		return verticalAlignment;
	}

	public void setVerticalAlignment(VerticalAlignment verticalAlignment) {
		this.verticalAlignment = verticalAlignment;
	}
}
