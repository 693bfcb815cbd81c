// Stand-in for com.esri.android.map.event.OnStatusChangedListener of the ArcGIS Runtime SDK for Android 10.x.
package com.esri.android.map.event;

import java.io.Serializable;

/** Told when a map or a layer changes state; source is the MapView or the Layer. */
public interface OnStatusChangedListener extends Serializable {
	enum STATUS { INITIALIZED, INITIALIZATION_FAILED, LAYER_LOADED, LAYER_LOADING_FAILED }

	void onStatusChanged(Object source, STATUS status);
}
