// Stand-in for com.esri.android.map.ags.ArcGISDynamicMapServiceLayer of the ArcGIS Runtime SDK for Android 10.x.
package com.esri.android.map.ags;

import com.esri.android.map.Layer;

/** A map service drawn as one image of the given sublayers; the stand-in fetches and draws nothing. */
public class ArcGISDynamicMapServiceLayer extends Layer {
	public ArcGISDynamicMapServiceLayer(String url, int[] visibleLayerIds) {
		super(url);
	}
}
