// Stand-in for com.esri.android.map.LocationDisplayManager of the ArcGIS Runtime SDK for Android 10.x.
package com.esri.android.map;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Looper;
import android.util.Log;

import com.esri.core.geometry.GeometryEngine;
import com.esri.core.geometry.Point;

/** Takes fixes from the platform LocationManager, keeps the last one and passes each to the app's listener. */
public class LocationDisplayManager {
	public enum AutoPanMode { OFF }

	private final MapView map;
	private boolean allowNetworkLocation = true;
	private volatile LocationListener locationListener;
	private volatile Location fix;
	private final LocationListener platformListener = new LocationListener() {
		@Override
		public void onLocationChanged(Location location) {
			fix = location;
			LocationListener l = locationListener;
			if (l != null)
				l.onLocationChanged(location);
		}
	};

	LocationDisplayManager(MapView map) {
		this.map = map;
	}

	/** Listens to GPS (and the network provider when allowed) on the main thread, starting from their last known fix. */
	public void start() {
		LocationManager lm = (LocationManager) map.getContext().getSystemService(Context.LOCATION_SERVICE);
		if (lm == null)
			return;
		for (String provider : allowNetworkLocation ? new String[] { LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER }
				: new String[] { LocationManager.GPS_PROVIDER }) {
			if (!lm.getAllProviders().contains(provider))
				continue;
			try {
				lm.requestLocationUpdates(provider, 1000, 0, platformListener, Looper.getMainLooper());
				Location last = lm.getLastKnownLocation(provider);
				if (last != null && (fix == null || last.getTime() > fix.getTime()))
					fix = last;
			} catch (SecurityException e) {
				Log.w("LocationDisplayManager", "no location permission for " + provider);
			}
		}
	}

	public void setAllowNetworkLocation(boolean allow) {
		allowNetworkLocation = allow;
	}

	/** The map is never panned to the fix; only OFF exists. */
	public void setAutoPanMode(AutoPanMode mode) {
	}

	public void setLocationListener(LocationListener listener) {
		locationListener = listener;
	}

	/** The last fix in map coordinates, or null before the first fix. */
	public Point getPoint() {
		Location l = fix;
		return l == null ? null : GeometryEngine.project(l.getLongitude(), l.getLatitude(), map.getSpatialReference());
	}
}
