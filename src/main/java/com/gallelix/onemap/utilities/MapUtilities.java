/*
 * Gathers OneMap ArcGIS REST service endpoints, SVY21 EPSG codes and a table of map scales per
 * level of detail. Scale converts a level of detail to its scale and snaps an arbitrary scale to
 * the closest table entry.
 */
package com.gallelix.onemap.utilities;

public final class MapUtilities {
	/** Base API URL */
	private static final String URL = "https://www.onemap.sg/ArcGIS/rest/services";
	private static final String URL_E1 = "http://e1.onemap.sg/ArcGIS/rest/services";

	/** Services */
	public static final String BASEMAP_256 = URL_E1 + "/BASEMAP/MapServer";
	public static final String BASEMAP_128 = URL_E1 + "/SM128/MapServer";
	public static final String LOTVIEW = URL_E1 + "/LOT_VIEW/MapServer";
	public static final String TRAFFICSPEED = URL_E1 + "/LTATrafficDensity/MapServer";
	public static final String REVGEOCODE = URL_E1 + "/RevGeoCode/MapServer";
	public static final String SCHOOLSERVICE = URL + "/SchoolService_V1/MapServer";

	/** EPSG codes for SVY21 */
	public static final int EPSG_SVY21_GCS = 4757;
	public static final int EPSG_SVY21_PCS = 3414;

	/** Prevents instantiation */
	private MapUtilities() {
		throw new UnsupportedOperationException();
	}

	public static final class Scale {
		private Scale() {
			throw new UnsupportedOperationException();
		}

		/**
		 * Ordered from largest to smallest, each roughly half of the one before; index i is level
		 * i + 1.
		 */
		private static final int[] scales = { 288896, 144448, 72224, 36112, 18056, 9028, 4514, 2257, 1129 };

		public static final int getScale(int lod) {
			// Clamps the level into 1..9: levels up to 1 give 288896, levels 9 and above give
			// 1129, and level 3 gives 72224.
			return scales[(lod <= 1) ? 0 : (lod >= scales.length) ? scales.length - 1 : lod - 1];
		}

		public static final int getNearestScale(int scale) {
			int lowScale = scales[scales.length - 1];
			int highScale = scales[0];

			// Walks from the smallest scale upward until it reaches one at least as large as the
			// input, keeping the last smaller one as lowScale.
			for (int i = scales.length - 1; i >= 0; i--) {
				if (scale <= scales[i]) {
					highScale = scales[i];
					break;
				}

				lowScale = scales[i];
			}

			// Ties go to the smaller scale. Example 5000: high 9028, low 4514, distances 4028 and
			// 486, so 4514. Inputs outside the table return its nearest end.
			return (highScale - scale < scale - lowScale) ? highScale : lowScale;
		}
	}
}
