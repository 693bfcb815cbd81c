/*
 * Keeps rental records in their own SQLite file, each row being six required text fields under an
 * auto-increment id. The table has no unique constraint, so checkIfExist with the same six values
 * is the only guard against inserting a duplicate through insertProperty. Every method opens and
 * closes its own database handle. retrieveAllProperty rebuilds each row as a RentalData with the
 * id first, and removeProperty deletes a row by that id.
 */
package com.gallelix.onemap.sqlite;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.gallelix.onemap.objectmodel.RentalData;

import java.util.ArrayList;

/**
 * This is the database handler 
 * for database table 'RentalList'
 */
public class RentalListDBHandler extends SQLiteOpenHelper {
	
	/**
	 * Raising this makes onUpgrade run on the next open, and it drops every stored rental.
	 */
	private static final int DATABASE_VERSION = 1;
	private static final String DATABASE_NAME = "RentalList.db";
	private static final String TABLE_RL = "RentalList";

	public static final String RL_ID = "rl_id";
	public static final String RL_PROJECT = "rl_project";
	public static final String RL_TYPE = "rl_type";
	public static final String RL_ROOM = "rl_room";
	public static final String RL_AREA_RANGE = "rl_area_range";
	public static final String RL_MONTHLY_RENT = "rl_monthly_rent";
	public static final String RL_START_DATE = "rl_start_date";
	
	/**
	 * All six data columns are NOT NULL, so a null for any of them makes insertProperty return -1.
	 * Rent and area range are kept as text, not numbers.
	 */
	protected static final String DATABASE_CREATE = ""
			+ "CREATE TABLE "+TABLE_RL+" ("
			+ ""+RL_ID+" INTEGER PRIMARY KEY AUTOINCREMENT,"
			+ ""+RL_PROJECT+" TEXT NOT NULL,"
			+ ""+RL_TYPE+" TEXT NOT NULL,"
			+ ""+RL_ROOM+" TEXT NOT NULL,"
			+ ""+RL_AREA_RANGE+" TEXT NOT NULL,"
			+ ""+RL_MONTHLY_RENT+" TEXT NOT NULL,"
			+ ""+RL_START_DATE+" TEXT NOT NULL"
			+ ");";

	//Constructor
	public RentalListDBHandler(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL(DATABASE_CREATE);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// The table and its rows are dropped, not migrated, and onCreate rebuilds the table empty.
		db.execSQL("DROP TABLE IF EXISTS "+TABLE_RL);
		onCreate(db);
	}
	
	/**
	 * Save record to database table [RentalList].
	 * 
	 * @param project
	 * @param type
	 * @param room
	 * @param areaRange
	 * @param monthlyRent
	 * @param startDate
	 * @return row ID of the inserted record, or -1 on error
	 */
	public long insertProperty ( String project, String type, String room, String areaRange, String monthlyRent, String startDate ) {
		SQLiteDatabase _db = this.getWritableDatabase();
		
		ContentValues dataValues = new ContentValues();
		dataValues.put(RL_PROJECT, project);
		dataValues.put(RL_TYPE, type);
		dataValues.put(RL_ROOM, room);
		dataValues.put(RL_AREA_RANGE, areaRange);
		dataValues.put(RL_MONTHLY_RENT, monthlyRent);
		dataValues.put(RL_START_DATE, startDate);
		
		// The result is the new auto-increment id, or -1 when the insert fails. The handle is
		// closed either way.
		long result = _db.insert(TABLE_RL, null, dataValues);
		_db.close();
		return result;
	}
	
	/**
	 * Check if project exist in database.
	 * 
	 * @param project
	 * @param type
	 * @param room
	 * @param areaRange
	 * @param monthlyRent
	 * @param startDate
	 * @return boolean
	 */
	public boolean checkIfExist ( String project, String type, String room, String areaRange, String monthlyRent, String startDate ) {
		SQLiteDatabase _db = getReadableDatabase();
		boolean exist = false;
		try {
			// A row matches only if all six columns equal the arguments as exact text. A null
			// argument becomes the text "null" through String.valueOf and is compared as that
			// text.
			Cursor c = _db.query(
					TABLE_RL,
					new String[] { RL_PROJECT, RL_TYPE, RL_ROOM, RL_AREA_RANGE, RL_MONTHLY_RENT, RL_START_DATE },
					RL_PROJECT+" = ? AND "+RL_TYPE+" = ? AND "+RL_ROOM+" = ? AND "+RL_AREA_RANGE+" = ? AND "+RL_MONTHLY_RENT+" = ? AND "+RL_START_DATE+" = ?",
					new String[] { String.valueOf(project), String.valueOf(type), String.valueOf(room), String.valueOf(areaRange), String.valueOf(monthlyRent), String.valueOf(startDate) },
					null, null, null
				);
			
			// Any single matching row is enough to return true. Duplicates do not change the
			// result.
			if ( c != null && c.moveToFirst() ) {
				exist = true;
			}
			if ( c != null ) c.close();
		} catch ( SQLException sle ) {
			// On a query failure the error is only printed and exist stays false.
			sle.printStackTrace();
		}
		_db.close();
		return exist;
	}
	
	/**
	 * Remove record with specific ID from the database
	 * 
	 * @param id
	 */
	public void removeProperty ( String id ) {
		SQLiteDatabase _db = this.getWritableDatabase();
		// SQLite compares the text id with the integer key under numeric affinity, so "3" deletes
		// row 3. An unknown id deletes nothing.
		_db.delete(TABLE_RL, RL_ID+" = ?", new String[] { String.valueOf(id) });
		_db.close();
	}
	
	/**
	 * Return all records in the database table.
	 * 
	 * @return RentalData
	 */
	public ArrayList<RentalData> retrieveAllProperty ( ) {
		SQLiteDatabase _db = getReadableDatabase();
		ArrayList<RentalData> al = new ArrayList<RentalData>();
		try {
			// Projection order fixes the indexes read below. Index 0 is the id and 1 to 6 run from
			// project to start date, in the order the RentalData constructor receives them.
			Cursor c = _db.query(
					TABLE_RL,
					new String[] { RL_ID, RL_PROJECT, RL_TYPE, RL_ROOM, RL_AREA_RANGE, RL_MONTHLY_RENT, RL_START_DATE },
					null, null, null, null, null
				);
			
			// moveToFirst is false on an empty table, so the loop is skipped and the list stays
			// empty.
			if ( c != null && c.moveToFirst() ) {
				do {
					RentalData f = new RentalData(
							c.getString(0),
							c.getString(1),
							c.getString(2),
							c.getString(3),
							c.getString(4),
							c.getString(5),
							c.getString(6)
						);
					al.add(f);
				} while ( c.moveToNext() );
			}
			if ( c != null ) c.close();
		} catch ( SQLException sle ) {
			sle.printStackTrace();
		}
		_db.close();
		return al;
	}
	
	/**
	 * Check if table is empty.
	 * 
	 * @return boolean
	 */
	public boolean checkIfEmpty ( ) {
		SQLiteDatabase _db = getReadableDatabase();
		boolean empty = false;
		try {
			Cursor c = _db.query(
					TABLE_RL,
					new String[] { RL_ID, RL_PROJECT, RL_TYPE, RL_ROOM, RL_AREA_RANGE, RL_MONTHLY_RENT, RL_START_DATE },
					null, null, null, null, null
				);
			
			// getCount runs the full query. A null cursor is also treated as an empty table.
			if ( c == null || c.getCount() == 0 ) {
				empty = true;
			}
			if ( c != null ) c.close();
		} catch ( SQLException sle ) {
			// A failure here is only printed, and empty stays false.
			sle.printStackTrace();
		}
		_db.close();
		return empty;
	}
}
