package com.gallelix.onemap.sqlite;

import static org.junit.Assert.*;

import android.content.Context;

import com.gallelix.onemap.OneMapRunner;
import com.gallelix.onemap.objectmodel.ERPRate;
import com.gallelix.onemap.objectmodel.ERPType;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

@RunWith(OneMapRunner.class)
public class DBHandlerTest {
	private final Context ctx = RuntimeEnvironment.getApplication();

	/** In the shared DB (created through AmenitiesDBHandler, ref M5) a favourite is added once, found, then deleted. */
	@Test
	public void favouriteAddExistsDelete() {
		new AmenitiesDBHandler(ctx).getWritableDatabase().close();
		FavouritesDBHandler fav = new FavouritesDBHandler(ctx);
		assertNotEquals(-1, fav.insertFavourite("Home", "1 Bay Rd", "29000.0,30000.0"));
		assertEquals(-1, fav.insertFavourite("Home", "1 Bay Rd", "29000.0,30000.0"));
		assertTrue(fav.checkIfExist("Home", "1 Bay Rd"));
		assertEquals("29000.0,30000.0", fav.retrieveAllFavourites().get(0).getXY());
		fav.removeFavouriteByName("Home", "1 Bay Rd", "29000.0,30000.0");
		assertFalse(fav.checkIfExist("Home", "1 Bay Rd"));
	}

	private static ERPRate rate(String amt, String start, String end) {
		ERPRate r = new ERPRate();
		r.setChargeAmt(amt);
		r.setStartTime(start);
		r.setEndTime(end);
		return r;
	}

	/** Stored ERP rates come back as one ERPType per vehicle and day type; a repeated triple is refused. */
	@Test
	public void erpRatesGroupByVehicleAndDay() {
		ERPDBHandler db = new ERPDBHandler(ctx);
		db.insertERPRate("Z1", "Cars", "Weekdays", rate("1.00", "7:30", "8:00"));
		db.insertERPRate("Z1", "Cars", "Saturday", rate("0.50", "12:00", "12:30"));
		assertEquals(-1, db.insertERPRate("Z1", "Cars", "Weekdays", rate("2.00", "8:00", "8:30")));
		ArrayList<ERPType> types = db.retrieveERPRates("Z1");
		assertEquals(2, types.size());
		assertTrue(types.get(0).contains("Cars", "Weekdays"));
		assertEquals("7:30", types.get(0).getERPRates().get(0).getStartTime());
		assertEquals("Saturday", types.get(1).getDayType());
		assertEquals("0.50", types.get(1).getERPRates().get(0).getChargeAmt());
	}
}
