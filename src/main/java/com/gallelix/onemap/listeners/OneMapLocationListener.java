/*
 * On the first location fix, projects longitude and latitude into the map's spatial reference and
 * centres the map there with animation. It then ignores every later update, and the provider
 * callbacks do nothing.
 */
package com.gallelix.onemap.listeners;

import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;

import com.esri.core.geometry.GeometryEngine;
import com.esri.core.geometry.Point;
import com.gallelix.onemap.widgets.MapView;

final class OneMapLocationListener implements LocationListener {
	private MapView mMapView;
	private boolean zoomToMe;

	public OneMapLocationListener(MapView pMapView) {
		mMapView = pMapView;
		zoomToMe = true;
	}

	@Override
	public void onLocationChanged(Location location) {
		// Pans to the first reported location only once
		if (zoomToMe) {
			Point point = GeometryEngine.project(location.getLongitude(), location.getLatitude(), mMapView.getSpatialReference());
			mMapView.centerAt(point, true);
			zoomToMe = false;
			// The map reference is dropped after the first fix, and zoomToMe being false keeps
			// later calls from touching the null field.
			mMapView = null;
		}
	}

	@Override
	public void onProviderDisabled(String provider) {
	}

	@Override
	public void onProviderEnabled(String provider) {
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
	}
}
