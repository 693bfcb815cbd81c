// Stand-in for com.esri.android.map.Layer of the ArcGIS Runtime SDK for Android 10.x.
package com.esri.android.map;

import android.graphics.Canvas;

import com.esri.android.map.event.OnStatusChangedListener;
import com.esri.android.map.event.OnStatusChangedListener.STATUS;
import com.esri.core.io.UserCredentials;

/** A map layer. Nothing is fetched, so a layer is initialized as soon as it is added to a map. */
public abstract class Layer {
	final String url;
	volatile MapView map;
	private volatile boolean visible = true;
	private volatile float opacity = 1;
	private OnStatusChangedListener statusListener;

	protected Layer(String url) {
		this.url = url;
	}

	public boolean isVisible() {
		return visible;
	}

	public void setVisible(boolean visible) {
		this.visible = visible;
		repaint();
	}

	public float getOpacity() {
		return opacity;
	}

	/** 0 (transparent) to 1. */
	public void setOpacity(float opacity) {
		this.opacity = opacity;
		repaint();
	}

	public void setOnStatusChangedListener(OnStatusChangedListener listener) {
		statusListener = listener;
	}

	public void reinitializeLayer(UserCredentials credentials) {
		if (map != null)
			attach(map);
	}

	void attach(MapView mapView) {
		map = mapView;
		if (statusListener != null)
			statusListener.onStatusChanged(this, STATUS.INITIALIZED);
	}

	void repaint() {
		MapView m = map;
		if (m != null)
			m.postInvalidate();
	}

	/** Draws the layer's content; service layers have none. */
	void draw(Canvas canvas, MapView mapView) {
	}
}
