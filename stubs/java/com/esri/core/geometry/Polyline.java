// Stand-in for com.esri.core.geometry.Polyline of the ArcGIS Runtime SDK for Android 10.x.
package com.esri.core.geometry;

public class Polyline extends MultiPath {
	private static final long serialVersionUID = 1L;

	@Override
	public Type getType() {
		return Type.POLYLINE;
	}

	@Override
	public Geometry copy() {
		return copyTo(new Polyline());
	}
}
