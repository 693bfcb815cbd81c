// Stand-in for com.esri.core.symbol.PictureMarkerSymbol of the ArcGIS Runtime SDK for Android 10.x.
package com.esri.core.symbol;

import android.graphics.drawable.Drawable;

/** An image centred on the point, moved up by offsetY pixels. */
public class PictureMarkerSymbol implements Symbol {
	private static final long serialVersionUID = 1L;
	private final transient Drawable drawable;
	private float offsetY;

	public PictureMarkerSymbol(Drawable drawable) {
		this.drawable = drawable;
	}

	public Drawable getDrawable() {
		return drawable;
	}

	/** The image's intrinsic width in pixels. */
	public float getWidth() {
		return drawable == null ? 0 : drawable.getIntrinsicWidth();
	}

	/** The image's intrinsic height in pixels. */
	public float getHeight() {
		return drawable == null ? 0 : drawable.getIntrinsicHeight();
	}

	public float getOffsetY() {
		return offsetY;
	}

	public void setOffsetY(float offsetY) {
		this.offsetY = offsetY;
	}
}
