/*
 * Keeps bus service records in one SQLite table whose Bus column may hold several service names
 * joined by semicolons. There are two insert paths: the four-string insertBus fills every column,
 * while the BusQueryResult overload writes only Bus and skips a service already stored. The
 * retrieve methods read the whole table ordered by Bus, split each value on ";" and build one
 * BusQueryResult per segment, matching it exactly, by substring, or taking all. Each method opens
 * and closes its own database handle, and onUpgrade drops all rows.
 */
package com.gallelix.onemap.sqlite;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.gallelix.onemap.objectmodel.BusQueryResult;

import java.util.ArrayList;
import java.util.List;

public class BusDBHandler extends SQLiteOpenHelper {

	private static final int DATABASE_VERSION = 1;
	private static final String DATABASE_NAME = "Bus.db";

	protected static final String DATABASE_CREATE = "CREATE TABLE IF NOT EXISTS BUS"
			+ "(Bus TEXT NOT NULL," + "bl_onoff TEXT NULL,"
			+ "bl_project TEXT NULL," + "bl_legend TEXT NULL,"
			+ "bl_fare TEXT NULL);";

	public static final String TABLE_BUS = "BUS";
	public static final String COLUMN_SERVICE = "Bus";
	public static final String BL_OnOff = "bl_onoff";
	public static final String BL_BusService = "bl_project";
	public static final String BL_Legend = "bl_legend";
	public static final String BL_Fare = "bl_fare";

	public BusDBHandler(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL(DATABASE_CREATE);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_BUS);
		onCreate(db);
	}
	
	
	// SAVE INTO BusDB
	public long insertBus(String OnOff, String BLservice, String BLlegend,
			String BLfare) {
		SQLiteDatabase _db = getWritableDatabase();
		ContentValues dataValues = new ContentValues();
		long result;

		// BLservice is written to both the Bus and bl_project columns, so lookups through Bus and
		// the four-column checkIfExist both see the service.
		dataValues.put(COLUMN_SERVICE, BLservice);
		dataValues.put(BL_OnOff, OnOff);
		dataValues.put(BL_BusService, BLservice);
		dataValues.put(BL_Legend, BLlegend);
		dataValues.put(BL_Fare, BLfare);
		result = _db.insert(TABLE_BUS, null, dataValues);
		_db.close();

		return result;
	}

	/**
	 * Matches on bl_onoff, bl_project, bl_legend and bl_fare only. Rows added by
	 * insertBus(BusQueryResult) leave those columns null, so they never match here. String.valueOf
	 * maps a null argument to the text "null".
	 */
	public boolean checkIfExist(String OnOff, String BLservice, String BLlegend,
			String BLfare) {
		SQLiteDatabase _db = getReadableDatabase();
		boolean exist = false;
		String query;
		Cursor c;
		try {
			query = BL_OnOff + " = ? AND " + BL_BusService
					+ " = ? AND " + BL_Legend + " = ? AND " + BL_Fare + " = ?";
			c = _db.query(TABLE_BUS, new String[] { BL_OnOff, BL_BusService,
					BL_Legend, BL_Fare }, query, new String[] {
					String.valueOf(OnOff), String.valueOf(BLservice),
					String.valueOf(BLlegend), String.valueOf(BLfare) }, null,
					null, null);
			if (c != null && c.moveToFirst())
				exist = true;
			if (c != null)
				c.close();
		} catch (SQLException sle) {
			sle.printStackTrace();
		}
		_db.close();

		return exist;
	}

	public void removeBus(String Id) {
		SQLiteDatabase _db = getWritableDatabase();
		// Deletes rows whose whole Bus value equals Id; a row holding "10;12" is not removed by
		// "12".
		_db.delete(TABLE_BUS, COLUMN_SERVICE + " = ?", new String[] { Id });
		_db.close();
	}

	// Insert data into local sqlite DB.
	public long insertBus(BusQueryResult bus) {
		long l = 0;

		SQLiteDatabase _db = this.getWritableDatabase();
		// The duplicate check compares the full Bus value, so "12" is still inserted when a row
		// already holds "10;12". Returns -1 when a match is found, otherwise the insert result.
		Cursor cursor = _db.query(TABLE_BUS, new String[] { COLUMN_SERVICE },
				COLUMN_SERVICE + "=?", new String[] { bus.getBusService() },
				null, null, null);
		boolean found = cursor.moveToFirst();
		cursor.close();
		if (found) {
			l = -1;
		} else {
			ContentValues values = new ContentValues();
			values.put(COLUMN_SERVICE, bus.getBusService());

			l = _db.insert(TABLE_BUS, null, values);
		}
		_db.close();

		return l;
	}

	// Update data in local sqlite DB.
	public int updateBus(BusQueryResult bus) {
		int t = 0;

		SQLiteDatabase _db = this.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put(COLUMN_SERVICE, bus.getBusService());

		// Sets Bus to the same value it matches on, so the returned count is the number of rows
		// whose Bus equals the service, or 0 when there are none.
		t = _db.update(TABLE_BUS, values, COLUMN_SERVICE + "=?",
				new String[] { bus.getBusService() });
		_db.close();

		return t;
	}

	// Retrieve data from local sqlite DB.
	public BusQueryResult retrieveBus(String string) {
		BusQueryResult bus = null;
		SQLiteDatabase _db = this.getReadableDatabase();
		Cursor cursor = _db.query(TABLE_BUS, null, null, null, null, null,
				COLUMN_SERVICE);

		// Returns on the first segment equal to the argument, closing the cursor and database
		// first. With rows "10;12" and "14", asking for "12" yields a result holding "12", while
		// asking for "1" yields null.
		while (cursor.moveToNext()) {
			String text = cursor.getString(cursor
					.getColumnIndex(COLUMN_SERVICE));
			Log.i("ErrorBusService", "BusDBHandler(retrieveBus) - text: "
					+ text);
			String[] splits = text.split(";");
			for (int i = 0; i < splits.length; i++) {
				if (splits[i].equals(string)) {
					bus = new BusQueryResult();
					bus.setBusService(splits[i]);
					Log.i("ErrorBusService", "BusDBHandler(retrieveBus) - splits[i]: "
							+ splits[i]);
					cursor.close();
					_db.close();
					return bus;
				}
			}
		}
		cursor.close();
		_db.close();
		return bus;
	}

	// List of Buses that have the searched String inside
	public List<BusQueryResult> retrieveBuses(String string) {
		SQLiteDatabase _db = this.getReadableDatabase();

		List<BusQueryResult> buses = new ArrayList<BusQueryResult>();
		Cursor cursor = _db.query(TABLE_BUS, null, null, null, null, null,
				COLUMN_SERVICE);
		while (cursor.moveToNext()) {
			String text = cursor.getString(cursor.getColumnIndex(COLUMN_SERVICE));
			String[] splits = text.split(";");
			for (int i = 0; i < splits.length; i++) {
				// Substring match: "1" picks up "10", "12" and "14" from the rows "10;12" and
				// "14". A service stored in two rows appears twice in the list.
				if (splits[i].contains(string)) {
					BusQueryResult bus = new BusQueryResult();
					bus.setBusService(splits[i]);
					buses.add(bus);
				}
			}
		}

		cursor.close();
		_db.close();
		return buses;
	}

	public List<BusQueryResult> retrieveAllBuses() {
		SQLiteDatabase _db = this.getReadableDatabase();

		List<BusQueryResult> buses = new ArrayList<BusQueryResult>();
		Cursor cursor = _db.query(TABLE_BUS, null, null, null, null, null,
				COLUMN_SERVICE);
		Log.i("BusDBHandler", cursor.getCount() + "");
		while (cursor.moveToNext()) {
			// Null Bus values are skipped. Every segment of a non-null value becomes its own
			// result, so "10;12" adds two entries.
			if (!cursor.isNull(cursor.getColumnIndex(COLUMN_SERVICE))) {
				String text = cursor.getString(cursor
						.getColumnIndex(COLUMN_SERVICE));
				Log.i("BusDBHandler", "Text: " + text);
				String[] splits = text.split(";");
				for (int i = 0; i < splits.length; i++) {
					BusQueryResult bus = new BusQueryResult();
					bus.setBusService(splits[i]);
					buses.add(bus);
					Log.i("BusDBHandler", "Splits[i]: " + splits[i]);
				}
			}
		}
		cursor.close();
		_db.close();
		return buses;

	}

	//Check if Bus.db is empty
	
	public boolean checkIfEmpty() {
			SQLiteDatabase _db = getReadableDatabase();
			boolean exist = false;
			Cursor c;
			try {
				c = _db.query(TABLE_BUS, new String[] { BL_OnOff, BL_BusService,
				BL_Legend, BL_Fare }, null, null, null, null, null);
				// Returns true when the table has no rows or the query returns no cursor; the flag
				// is named exist but means empty. An SQLException leaves it false.
				if (c == null || c.getCount() == 0)
					exist = true;
				if (c != null)
					c.close();
			} catch (SQLException sle) {
				sle.printStackTrace();
			}
			_db.close();

			return exist;
		}
	
}
