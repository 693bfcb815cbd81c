/*
 * Stores business records (name, registration number, status) in one SQLite table keyed by an
 * auto-increment id. Each public method opens the database through the helper, runs one insert,
 * query or delete, and closes it before returning, so no connection is held between calls.
 * onCreate builds the table from DATABASE_CREATE. onUpgrade drops the table and rebuilds it, so
 * every stored row is lost whenever DATABASE_VERSION rises.
 */
package com.gallelix.onemap.sqlite;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.gallelix.onemap.objectmodel.BizData;

import java.util.ArrayList;

public class BizDBHandler extends SQLiteOpenHelper {

	// If you change the database schema, you must increment the database
	// version.
	private static final int DATABASE_VERSION = 2;
	private static final String DATABASE_NAME = "BizList.db";
	public static final String BL_ID = "bl_id";
	public static final String BL_NAME = "bl_name";
	public static final String BL_REGNO = "bl_regNo";
	public static final String BL_STATUS = "bl_status";
	public static final String TABLE_BIZ = "BizList";

	protected static final String DATABASE_CREATE = "CREATE TABLE " + TABLE_BIZ
			+ " (" + BL_ID + " INTEGER PRIMARY KEY AUTOINCREMENT," + BL_NAME
			+ " TEXT NOT NULL," + BL_REGNO + " TEXT NOT NULL," + BL_STATUS
			+ " TEXT NOT NULL);";

	public BizDBHandler(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL(DATABASE_CREATE);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_BIZ);
		onCreate(db);
	}

	/**
	 * Returns the new row id from SQLiteDatabase.insert, or -1 when the insert fails, for instance
	 * when a null value is given for a NOT NULL column.
	 */
	public long insertBiz(String bl_name, String bl_regNo, String bl_status) {
		SQLiteDatabase _db = getWritableDatabase();
		ContentValues dataValues = new ContentValues();

		dataValues.put(BL_NAME, bl_name);
		dataValues.put(BL_REGNO, bl_regNo);
		dataValues.put(BL_STATUS, bl_status);
		long result = _db.insert(TABLE_BIZ, null, dataValues);
		_db.close();
		return result;
	}

	/**
	 * Returns true when at least one row matches all three values exactly. String.valueOf turns a
	 * null argument into the text "null", which is then matched literally. An SQLException is
	 * printed and reported as false.
	 */
	public boolean checkIfExist(String bl_name, String bl_regNo, String bl_status) {
		SQLiteDatabase _db = getReadableDatabase();
		boolean exist = false;
		String query;
		Cursor c;
		try {
			query = BL_NAME + " = ? AND " 
					+ BL_REGNO + " = ? AND "
					+ BL_STATUS + " = ?";
			c = _db.query(TABLE_BIZ, new String[] { BL_NAME,
					BL_REGNO, BL_STATUS }, query, new String[] {
					String.valueOf(bl_name), String.valueOf(bl_regNo),
					String.valueOf(bl_status) }, null, null, null);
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

	/**
	 * Deletes the row whose bl_id equals id; SQLite compares the text with the integer key, so "7"
	 * removes row 7. An id with no matching row deletes nothing.
	 */
	public void removeProperty(String id) {
		SQLiteDatabase _db = getWritableDatabase();

		_db.delete(TABLE_BIZ, BL_ID + " = ?", new String[] { String.valueOf(id) });

		_db.close();
	}

	public ArrayList<BizData> retrieveAllBiz() {
		SQLiteDatabase _db = getReadableDatabase();
		ArrayList<BizData> al = new ArrayList<BizData>();
		try {
			// The projection order fixes the getString indices below: 0 id, 1 name, 2 regNo, 3
			// status, in the same order the BizData constructor takes them.
			Cursor c = _db.query(TABLE_BIZ, new String[] {BL_ID, BL_NAME,
					BL_REGNO, BL_STATUS}, null, null, null, null,
					null);
			if (c != null && c.moveToFirst()) {
				do {
					BizData f = new BizData(c.getString(0), c.getString(1),
							c.getString(2), c.getString(3));
					al.add(f);
				} while (c.moveToNext());
			}
			if (c != null)
				c.close();
		} catch (SQLException sle) {
			sle.printStackTrace();
		}
		_db.close();
		return al;
	}

}
