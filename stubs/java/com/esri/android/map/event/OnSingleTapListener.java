// Stand-in for com.esri.android.map.event.OnSingleTapListener of the ArcGIS Runtime SDK for Android 10.x.
package com.esri.android.map.event;

import java.io.Serializable;

/** Receives a tap at a screen point (pixels). */
public interface OnSingleTapListener extends Serializable {
	void onSingleTap(float x, float y);
}
