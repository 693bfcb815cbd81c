// Stand-in for com.esri.core.geometry.Unit of the ArcGIS Runtime SDK for Android 10.x.
package com.esri.core.geometry;

import java.io.Serializable;

/** A unit of measure with its size in the base unit of its kind (metre, square metre). */
public abstract class Unit implements Serializable {
	private static final long serialVersionUID = 1L;
	final double factor;
	private final String abbreviation, displayName;

	Unit(double factor, String abbreviation, String displayName) {
		this.factor = factor;
		this.abbreviation = abbreviation;
		this.displayName = displayName;
	}

	public String getAbbreviation() {
		return abbreviation;
	}

	public String getDisplayName() {
		return displayName;
	}

	/** Converts between two units of the same kind, e.g. 1500 m to 1.5 km. */
	public static double convertUnits(double value, Unit from, Unit to) {
		return value * from.factor / to.factor;
	}
}
