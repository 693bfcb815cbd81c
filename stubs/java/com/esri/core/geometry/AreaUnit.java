// Stand-in for com.esri.core.geometry.AreaUnit of the ArcGIS Runtime SDK for Android 10.x.
package com.esri.core.geometry;

public class AreaUnit extends Unit {
	private static final long serialVersionUID = 1L;
	private static final int SQUARE_METER = 109404;

	private AreaUnit(double factor, String abbreviation, String displayName) {
		super(factor, abbreviation, displayName);
	}

	public static AreaUnit create(int wkid) {
		if (wkid == SQUARE_METER)
			return new AreaUnit(1, "sq m", "Square Meter");
		throw new IllegalArgumentException("unit " + wkid);
	}
}
