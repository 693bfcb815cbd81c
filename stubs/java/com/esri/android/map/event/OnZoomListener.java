// Stand-in for com.esri.android.map.event.OnZoomListener of the ArcGIS Runtime SDK for Android 10.x.
package com.esri.android.map.event;

import java.io.Serializable;

/** Told before and after each zoom, with the screen pivot and the factor (old resolution / new). */
public interface OnZoomListener extends Serializable {
	void preAction(float pivotX, float pivotY, double factor);

	void postAction(float pivotX, float pivotY, double factor);
}
