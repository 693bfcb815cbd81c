// Stand-in for com.esri.core.geometry.SpatialReference of the ArcGIS Runtime SDK for Android 10.x.
package com.esri.core.geometry;

import java.io.Serializable;

/** A coordinate system known by its well-known id (EPSG code). */
public class SpatialReference implements Serializable {
	private static final long serialVersionUID = 1L;
	private final int wkid;

	private SpatialReference(int wkid) {
		this.wkid = wkid;
	}

	public static SpatialReference create(int wkid) {
		return new SpatialReference(wkid);
	}

	public int getID() {
		return wkid;
	}

	/** The map's projected reference (SVY21, 3414) is in metres. */
	public Unit getUnit() {
		return new LinearUnit(LinearUnit.Code.METER);
	}
}
