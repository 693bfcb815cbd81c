// Stand-in for com.esri.android.map.ags.ArcGISTiledMapServiceLayer of the ArcGIS Runtime SDK for Android 10.x.
package com.esri.android.map.ags;

import com.esri.android.map.Layer;

/** A cached map service; the stand-in fetches and draws no tiles. */
public class ArcGISTiledMapServiceLayer extends Layer {
	public ArcGISTiledMapServiceLayer(String url) {
		super(url);
	}
}
