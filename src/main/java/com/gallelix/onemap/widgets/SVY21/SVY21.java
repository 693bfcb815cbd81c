package com.gallelix.onemap.widgets.SVY21;

/**
 * WGS84 latitude/longitude to SVY21 (EPSG:3414): a Transverse Mercator on the WGS84 ellipsoid,
 * origin 1°22'N 103°50'E, scale factor 1, false easting 28001.642 m, false northing 38744.572 m.
 * The series are those of the USGS "Map Projections - A Working Manual" (Snyder, 1987).
 */
public class SVY21 {
	private static final double A = 6378137.0;
	private static final double F = 1 / 298.257223563;
	private static final double LAT0 = Math.toRadians(1 + 22.0 / 60);
	private static final double LON0 = Math.toRadians(103 + 50.0 / 60);
	private static final double K0 = 1.0;
	private static final double FE = 28001.642;
	private static final double FN = 38744.572;

	private static final double E2 = 2 * F - F * F;
	private static final double EP2 = E2 / (1 - E2);

	private SVY21() {
	}

	/** Meridian arc length from the equator to latitude lat (radians). */
	private static double meridian(double lat) {
		double e4 = E2 * E2, e6 = e4 * E2;
		return A * ((1 - E2 / 4 - 3 * e4 / 64 - 5 * e6 / 256) * lat
				- (3 * E2 / 8 + 3 * e4 / 32 + 45 * e6 / 1024) * Math.sin(2 * lat)
				+ (15 * e4 / 256 + 45 * e6 / 1024) * Math.sin(4 * lat)
				- (35 * e6 / 3072) * Math.sin(6 * lat));
	}

	/** lat, lon in decimal degrees (WGS84). */
	public static SVY21Coordinate computeSVY21(double lat, double lon) {
		double phi = Math.toRadians(lat);
		double sin = Math.sin(phi), cos = Math.cos(phi), tan = Math.tan(phi);
		double n = A / Math.sqrt(1 - E2 * sin * sin);
		double t = tan * tan;
		double c = EP2 * cos * cos;
		double a = (Math.toRadians(lon) - LON0) * cos;
		double a2 = a * a, a3 = a2 * a, a4 = a3 * a, a5 = a4 * a, a6 = a5 * a;

		double easting = FE + K0 * n * (a + (1 - t + c) * a3 / 6
				+ (5 - 18 * t + t * t + 72 * c - 58 * EP2) * a5 / 120);
		double northing = FN + K0 * (meridian(phi) - meridian(LAT0) + n * tan * (a2 / 2
				+ (5 - t + 9 * c + 4 * c * c) * a4 / 24
				+ (61 - 58 * t + t * t + 600 * c - 330 * EP2) * a6 / 720));
		return new SVY21Coordinate(northing, easting);
	}
}
