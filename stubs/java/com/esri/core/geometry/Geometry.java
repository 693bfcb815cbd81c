// Stand-in for com.esri.core.geometry.Geometry of the ArcGIS Runtime SDK for Android 10.x.
package com.esri.core.geometry;

import java.io.Serializable;

/** A shape in map coordinates. */
public abstract class Geometry implements Serializable {
	private static final long serialVersionUID = 1L;

	public enum Type { POINT, ENVELOPE, POLYLINE, POLYGON }

	public abstract Type getType();

	public abstract Geometry copy();

	public abstract boolean isEmpty();

	/** Sets env to this geometry's bounding box (empty for an empty geometry). */
	public abstract void queryEnvelope(Envelope env);

	/** Planar area in square map units; 0 for points and lines. */
	public double calculateArea2D() {
		return 0;
	}
}
