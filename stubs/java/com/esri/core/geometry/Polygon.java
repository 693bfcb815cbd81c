// Stand-in for com.esri.core.geometry.Polygon of the ArcGIS Runtime SDK for Android 10.x.
package com.esri.core.geometry;

import java.util.List;

/** Each path is a ring, closed implicitly; holes run opposite to their outer ring. */
public class Polygon extends MultiPath {
	private static final long serialVersionUID = 1L;

	@Override
	public Type getType() {
		return Type.POLYGON;
	}

	@Override
	public Geometry copy() {
		return copyTo(new Polygon());
	}

	@Override
	public double calculateArea2D() {
		double twice = 0;
		for (List<Point> ring : paths)
			for (int i = 0, n = ring.size(); i < n; i++) {
				Point a = ring.get(i), b = ring.get((i + 1) % n);
				twice += a.getX() * b.getY() - b.getX() * a.getY();
			}
		return Math.abs(twice / 2);
	}
}
