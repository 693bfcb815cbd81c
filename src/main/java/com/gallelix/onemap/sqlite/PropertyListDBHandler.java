/*
 * Keeps property records in their own SQLite file, each row being eight required text fields plus
 * an auto-increment id. The table has no unique constraint. Duplicates are kept out only by
 * calling checkIfExist with the same eight values before insertProperty. Every method opens and
 * closes its own handle. retrieveAllProperty turns each row into a PropertyData with the id first,
 * and removeProperty deletes a row by that id.
 */
package com.gallelix.onemap.sqlite;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.gallelix.onemap.objectmodel.PropertyData;

import java.util.ArrayList;

/**
 * This is the database handler 
 * for database table 'PropertyList'
 */
public class PropertyListDBHandler extends SQLiteOpenHelper {
	
	/**
	 * Raising this makes SQLiteOpenHelper run onUpgrade on the next open, which drops the table
	 * and all rows in it.
	 */
	private static final int DATABASE_VERSION = 1;
	private static final String DATABASE_NAME = "PropertyList.db";
	private static final String TABLE_PL = "PropertyList";

	public static final String PL_ID = "pl_id";
	public static final String PL_PROJECT = "pl_project";
	public static final String PL_TYPE = "pl_type";
	public static final String PL_TENURE_TYPE = "pl_tenure_type";
	public static final String PL_LEASE_START = "pl_lease_start";
	public static final String PL_LEVEL = "pl_level";
	public static final String PL_AREA = "pl_area";
	public static final String PL_PRICE = "pl_price";
	public static final String PL_DATE = "pl_date";
	
	/**
	 * All eight data columns are NOT NULL, so a null for any of them makes insertProperty return
	 * -1. Every value is stored as text, so area and price are compared as strings and never as
	 * numbers.
	 */
	protected static final String DATABASE_CREATE = ""
			+ "CREATE TABLE "+TABLE_PL+" ("
			+ ""+PL_ID+" INTEGER PRIMARY KEY AUTOINCREMENT,"
			+ ""+PL_PROJECT+" TEXT NOT NULL,"
			+ ""+PL_TYPE+" TEXT NOT NULL,"
			+ ""+PL_TENURE_TYPE+" TEXT NOT NULL,"
			+ ""+PL_LEASE_START+" TEXT NOT NULL,"
			+ ""+PL_LEVEL+" TEXT NOT NULL,"
			+ ""+PL_AREA+" TEXT NOT NULL,"
			+ ""+PL_PRICE+" TEXT NOT NULL,"
			+ ""+PL_DATE+" TEXT NOT NULL"
			+ ");";

	//Constructor
	public PropertyListDBHandler(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL(DATABASE_CREATE);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Existing rows are discarded, not migrated, and onCreate then builds an empty table.
		db.execSQL("DROP TABLE IF EXISTS "+TABLE_PL);
		onCreate(db);
	}
	
	/**
	 * Save record to database table [PropertyList].
	 * 
	 * @param project
	 * @param type
	 * @param tenureType
	 * @param leaseStart
	 * @param level
	 * @param area
	 * @param price
	 * @param date
	 * @return row ID of the inserted record, or -1 on error
	 */
	public long insertProperty ( String project, String type, String tenureType, String leaseStart, String level, String area, String price, String date ) {
		SQLiteDatabase _db = this.getWritableDatabase();
		
		ContentValues dataValues = new ContentValues();
		dataValues.put(PL_PROJECT, project);
		dataValues.put(PL_TYPE, type);
		dataValues.put(PL_TENURE_TYPE, tenureType);
		dataValues.put(PL_LEASE_START, leaseStart);
		dataValues.put(PL_LEVEL, level);
		dataValues.put(PL_AREA, area);
		dataValues.put(PL_PRICE, price);
		dataValues.put(PL_DATE, date);
		
		// AUTOINCREMENT assigns the id, so ids of removed rows are not handed out again. The
		// result is the new id, or -1 if the insert fails.
		long result = _db.insert(TABLE_PL, null, dataValues);
		_db.close();
		return result;
	}
	
	/**
	 * Check if property exist in database.
	 * 
	 * @param project
	 * @param type
	 * @param tenureType
	 * @param leaseStart
	 * @param level
	 * @param area
	 * @param price
	 * @param date
	 * @return boolean
	 */
	public boolean checkIfExist ( String project, String type, String tenureType, String leaseStart, String level, String area, String price, String date ) {
		SQLiteDatabase _db = getReadableDatabase();
		boolean exist = false;
		try {
			// A row matches only when all eight columns equal the arguments exactly as text, so
			// "1,200" and "1200" count as different. String.valueOf turns a null argument into the
			// text "null", and the query compares against that text.
			Cursor c = _db.query(
					TABLE_PL,
					new String[] { PL_PROJECT, PL_TYPE, PL_TENURE_TYPE, PL_LEASE_START, PL_LEVEL, PL_AREA, PL_PRICE, PL_DATE },
					PL_PROJECT+" = ? AND "+PL_TYPE+" = ? AND "+PL_TENURE_TYPE+" = ? AND "+PL_LEASE_START+" = ? AND "+PL_LEVEL+" = ? AND "+PL_AREA+" = ? AND "+PL_PRICE+" = ? AND "+PL_DATE+" = ?",
					new String[] { String.valueOf(project), String.valueOf(type), String.valueOf(tenureType), String.valueOf(leaseStart), String.valueOf(level), String.valueOf(area), String.valueOf(price), String.valueOf(date) },
					null, null, null
				);
			
			// moveToFirst succeeds on the first match, so one match and many duplicates both
			// return true.
			if ( c != null && c.moveToFirst() ) {
				exist = true;
			}
			if ( c != null ) {
				c.close();
			}
		} catch ( SQLException sle ) {
			// A failed query is only printed and exist stays false, so the caller cannot tell it
			// apart from "not found".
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
		// The text id is compared with the integer key under numeric affinity, so "12" deletes row
		// 12. An unknown id removes nothing.
		_db.delete(TABLE_PL, PL_ID+" = ?", new String[] { String.valueOf(id) });
		_db.close();
	}
	
	/**
	 * Return all records in the database table.
	 * 
	 * @return PropertyData
	 */
	public ArrayList<PropertyData> retrieveAllProperty ( ) {
		SQLiteDatabase _db = getReadableDatabase();
		ArrayList<PropertyData> al = new ArrayList<PropertyData>();
		try {
			// The projection order sets the getString indexes below. Index 0 is the id and indexes
			// 1 to 8 run from project to date. They are passed to the PropertyData constructor in
			// that order, so reordering either list shifts every field.
			Cursor c = _db.query(
					TABLE_PL,
					new String[] { PL_ID, PL_PROJECT, PL_TYPE, PL_TENURE_TYPE, PL_LEASE_START, PL_LEVEL, PL_AREA, PL_PRICE, PL_DATE },
					null, null, null, null, null
				);
			
			// On an empty table moveToFirst returns false, the loop is skipped and an empty list
			// is returned.
			if ( c != null && c.moveToFirst() ) {
				do {
					PropertyData f = new PropertyData(
							c.getString(0),
							c.getString(1),
							c.getString(2),
							c.getString(3),
							c.getString(4),
							c.getString(5),
							c.getString(6),
							c.getString(7),
							c.getString(8)
						);
					al.add(f);
				} while ( c.moveToNext() );
			}
			if ( c != null ) {
				c.close();
			}
		} catch ( SQLException sle ) {
			// A query failure is printed and the list is returned as it stands, so the caller gets
			// an empty list rather than an exception.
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
					TABLE_PL,
					new String[] { PL_ID, PL_PROJECT, PL_TYPE, PL_TENURE_TYPE, PL_LEASE_START, PL_LEVEL, PL_AREA, PL_PRICE, PL_DATE },
					null, null, null, null, null
				);
			
			// getCount forces the whole query to run. A null cursor is also treated as empty.
			if ( c == null || c.getCount() == 0 ) {
				empty = true;
			}
			if ( c != null ) {
				c.close();
			}
		} catch ( SQLException sle ) {
			// If the query throws, empty stays false, so the caller sees the table as holding
			// rows.
			sle.printStackTrace();
		}
		_db.close();
		return empty;
	}
}
