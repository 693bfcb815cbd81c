/*
 * Works as a shared lazily created status listener. When a MapView reports INITIALIZED, it sets
 * the map's zoom limits and starts the location display with network location allowed and auto-pan
 * off. It then attaches a fresh OneMapLocationListener so the map centres once on the first fix.
 */
package com.gallelix.onemap.listeners;

import com.esri.android.map.LocationDisplayManager;
import com.esri.android.map.event.OnStatusChangedListener;
import com.gallelix.onemap.utilities.MapUtilities;
import com.gallelix.onemap.widgets.MapView;

public final class OneMapStatusListener implements OnStatusChangedListener {
	private static OneMapStatusListener instance;
	private static final long serialVersionUID = -633832510619610875L;

	private OneMapStatusListener() {
		super();
	}

	public static final OneMapStatusListener getInstance() {
		if (instance == null) {
			instance = new OneMapStatusListener();
		}
		return instance;
	}

	@Override
	public void onStatusChanged(Object source, STATUS status) {
		// Sources that are not a MapView, and all statuses except INITIALIZED, are ignored.
		if (source instanceof MapView && status == STATUS.INITIALIZED) {
			MapView mMapView = (MapView) source;
			double scale = mMapView.getScale();
			double resolution = mMapView.getResolution();
			double d = resolution / scale;
			// Zoom limits come from MapUtilities.Scale levels, 8 for the maximum scale and 1 for
			// the minimum.
			mMapView.setMaxScale(MapUtilities.Scale.getScale(8));
			mMapView.setMinScale(MapUtilities.Scale.getScale(1));
			mMapView.getLocationDisplayManager().setAllowNetworkLocation(true);
			mMapView.getLocationDisplayManager().setAutoPanMode(LocationDisplayManager.AutoPanMode.OFF);
			mMapView.getLocationDisplayManager().start();
			// Each INITIALIZED event installs a new one-shot listener, so a map that initialises
			// again centres again on its next fix.
			mMapView.getLocationDisplayManager().setLocationListener(new OneMapLocationListener(mMapView));
		}
	}
}
