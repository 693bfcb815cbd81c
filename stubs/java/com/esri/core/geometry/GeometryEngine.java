// Stand-in for com.esri.core.geometry.GeometryEngine of the ArcGIS Runtime SDK for Android 10.x.
package com.esri.core.geometry;

import java.util.HashMap;
import java.util.Map;

import org.locationtech.proj4j.CRSFactory;
import org.locationtech.proj4j.CoordinateTransform;
import org.locationtech.proj4j.CoordinateTransformFactory;
import org.locationtech.proj4j.ProjCoordinate;

public final class GeometryEngine {
	private static final Map<Integer, CoordinateTransform> FROM_WGS84 = new HashMap<Integer, CoordinateTransform>();

	private GeometryEngine() {
	}

	/** Projects a WGS84 longitude x and latitude y into sr, e.g. (103.8115, 1.3637) to SVY21 metres. */
	public static synchronized Point project(double x, double y, SpatialReference sr) {
		CoordinateTransform t = FROM_WGS84.get(sr.getID());
		if (t == null) {
			CRSFactory crs = new CRSFactory();
			t = new CoordinateTransformFactory().createTransform(crs.createFromName("EPSG:4326"), crs.createFromName("EPSG:" + sr.getID()));
			FROM_WGS84.put(sr.getID(), t);
		}
		ProjCoordinate out = t.transform(new ProjCoordinate(x, y), new ProjCoordinate());
		return new Point(out.x, out.y);
	}

	/** Planar distance in the units of sr, a projected reference. */
	public static double distance(Point a, Point b, SpatialReference sr) {
		return Math.hypot(a.getX() - b.getX(), a.getY() - b.getY());
	}
}
