/*
 * Immutable pair; the constructor takes northing before easting, the reverse of x,y order.
 */
package com.gallelix.onemap.widgets.SVY21;

/**
 * An SVY21 position in metres.
 */
public class SVY21Coordinate {
	private double northing;
	private double easting;

	public SVY21Coordinate(double northing, double easting) {
		this.northing = northing;
		this.easting = easting;
	}

	public double getNorthing() {
		return northing;
	}

	public double getEasting() {
		return easting;
	}
}
