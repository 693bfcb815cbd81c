// Stand-in for com.esri.core.geometry.LinearUnit of the ArcGIS Runtime SDK for Android 10.x.
package com.esri.core.geometry;

public class LinearUnit extends Unit {
	private static final long serialVersionUID = 1L;

	public static final class Code {
		public static final int METER = 9001, KILOMETER = 9036;
	}

	public LinearUnit(int wkid) {
		super(factor(wkid), wkid == Code.KILOMETER ? "km" : "m", wkid == Code.KILOMETER ? "Kilometer" : "Meter");
	}

	/**
	 * Only metre and kilometre are known here and other codes throw, whereas the SDK defines many
	 * more linear units.
	 */
	private static double factor(int wkid) {
		if (wkid == Code.METER)
			return 1;
		if (wkid == Code.KILOMETER)
			return 1000;
		throw new IllegalArgumentException("unit " + wkid);
	}

	public double convertToMeters(double value) {
		return value * factor;
	}
}
