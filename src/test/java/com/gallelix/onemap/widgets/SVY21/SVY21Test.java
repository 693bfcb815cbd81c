package com.gallelix.onemap.widgets.SVY21;

import static org.junit.Assert.assertEquals;

import com.gallelix.onemap.OneMapRunner;
import com.gallelix.onemap.objectmodel.Traffic;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.locationtech.proj4j.CRSFactory;
import org.locationtech.proj4j.CoordinateTransform;
import org.locationtech.proj4j.CoordinateTransformFactory;
import org.locationtech.proj4j.ProjCoordinate;

@RunWith(OneMapRunner.class)
public class SVY21Test {

	/** A traffic item placed by lat/lon gets the SVY21 easting/northing that proj4j gives (EPSG:4326 -> 3414). */
	@Test
	public void trafficCoordinateMatchesProj4j() {
		CRSFactory f = new CRSFactory();
		CoordinateTransform t = new CoordinateTransformFactory().createTransform(f.createFromName("EPSG:4326"),
				f.createFromName("EPSG:3414"));
		double[][] latLon = { { 1.2894, 103.8500 }, { 1.4500, 104.0500 }, { 1.2200, 103.6200 } };
		for (double[] p : latLon) {
			ProjCoordinate svy = new ProjCoordinate();
			t.transform(new ProjCoordinate(p[1], p[0]), svy);
			Traffic traffic = new Traffic();
			traffic.setCoordinate(p[0], p[1]);
			assertEquals(svy.x, traffic.getX(), 0.01);
			assertEquals(svy.y, traffic.getY(), 0.01);
			assertEquals(svy.x, traffic.getPoint().getX(), 0.01);
		}
		// The projection's origin gives the false easting and northing.
		SVY21Coordinate origin = SVY21.computeSVY21(1 + 22.0 / 60, 103 + 50.0 / 60);
		assertEquals(28001.642, origin.getEasting(), 0.001);
		assertEquals(38744.572, origin.getNorthing(), 0.001);
	}
}
