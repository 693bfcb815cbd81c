// Stand-in for com.esri.android.map.event.OnLongPressListener of the ArcGIS Runtime SDK for Android 10.x.
package com.esri.android.map.event;

import java.io.Serializable;

/** Receives a long press at a screen point (pixels); true when consumed. */
public interface OnLongPressListener extends Serializable {
	boolean onLongPress(float x, float y);
}
