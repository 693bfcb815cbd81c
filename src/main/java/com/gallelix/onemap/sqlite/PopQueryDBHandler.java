/*
 * Stores query rows in their own SQLite file, each row being a title and five area strings under
 * an auto-increment id. SQLiteOpenHelper runs onCreate to build the table the first time the file
 * is opened. Each public method opens its own database handle and closes it before returning, so
 * no connection is held between calls. Rows are added by insertDetails and deleted by id through
 * removeDetails, and checkIfEmpty reports whether any row remains.
 */
package com.gallelix.onemap.sqlite;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.gallelix.onemap.objectmodel.PopQueryData;

import java.util.ArrayList;

/**
 * This is the database handler 
 * for database table 'PopQuery'
 */
public class PopQueryDBHandler extends SQLiteOpenHelper {
	
	/**
	 * Raising this makes SQLiteOpenHelper call onUpgrade on the next open, and onUpgrade throws
	 * away every stored row.
	 */
	private static final int DATABASE_VERSION = 1;
	private static final String DATABASE_NAME = "PopQuery.db";
	private static final String TABLE_PQ = "PopQuery";

	public static final String PQ_ID = "pl_id";
	public static final String PQ_TITLE = "pl_title";
	public static final String PQ_AREA1 = "pq_area1";
	public static final String PQ_AREA2 = "pq_area2";
	public static final String PQ_AREA3 = "pq_area3";
	public static final String PQ_AREA4 = "pq_area4";
	public static final String PQ_AREA5 = "pq_area5";
	
	/**
	 * Every column except the id accepts NULL, so insertDetails still succeeds when any of its six
	 * arguments is null.
	 */
	protected static final String DATABASE_CREATE = ""
			+ "CREATE TABLE "+TABLE_PQ+" ("
			+ ""+PQ_ID+" INTEGER PRIMARY KEY AUTOINCREMENT,"
			+ ""+PQ_TITLE+" TEXT NULL,"
			+ ""+PQ_AREA1+" TEXT NULL,"
			+ ""+PQ_AREA2+" TEXT NULL,"
			+ ""+PQ_AREA3+" TEXT NULL,"
			+ ""+PQ_AREA4+" TEXT NULL,"
			+ ""+PQ_AREA5+" TEXT NULL"
			+ ");";
			

	//Constructor
	public PopQueryDBHandler(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL(DATABASE_CREATE);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// The old table and its data are dropped, not migrated, and onCreate then builds an empty
		// table.
		db.execSQL("DROP TABLE IF EXISTS "+TABLE_PQ);
		onCreate(db);
	}
	
	/**
	 * Save record to database table [PopQuery].
	 * 
	 * @param title
	 * @param area1
	 * @param area2
	 * @param area3
	 * @param area4
	 * @param area5
	 * @return row ID of the inserted record, or -1 on error
	 */
	public long insertDetails ( String title, String area1, String area2, String area3, String area4, String area5 ) {
		SQLiteDatabase _db = this.getWritableDatabase();
		
		ContentValues dataValues = new ContentValues();
		dataValues.put(PQ_TITLE, title);
		dataValues.put(PQ_AREA1, area1);
		dataValues.put(PQ_AREA2, area2);
		dataValues.put(PQ_AREA3, area3);
		dataValues.put(PQ_AREA4, area4);
		dataValues.put(PQ_AREA5, area5);
		
		// insert gives back the new row id, or -1 when the insert fails. The handle is closed in
		// both cases.
		long result = _db.insert(TABLE_PQ, null, dataValues);
		_db.close();
		return result;
	}
	
	/**
	 * Remove record with specific ID from the database
	 * 
	 * @param id
	 */
	public void removeDetails ( String id ) {
		SQLiteDatabase _db = this.getWritableDatabase();
		// The id arrives as text. SQLite applies numeric affinity when comparing it with the
		// integer key, so "7" removes row 7. An id that matches nothing deletes nothing and gives
		// no signal.
		_db.delete(TABLE_PQ, PQ_ID+" = ?", new String[] { String.valueOf(id) });
		_db.close();
	}
	
	/**
	 * Return all records in the database table.
	 * 
	 * @return PopQueryData
	 */
	public ArrayList<PopQueryData> retrieveAllProperty ( ) {
		SQLiteDatabase _db = getReadableDatabase();
		ArrayList<PopQueryData> al = new ArrayList<PopQueryData>();
		try {
			Cursor c = _db.query(
					TABLE_PQ,
					new String[] { PQ_ID, PQ_TITLE, PQ_AREA1, PQ_AREA2, PQ_AREA3, PQ_AREA4, PQ_AREA5 },
					null, null, null, null, null
				);
			
			if ( c != null && c.moveToFirst() ) {
				do {
					
				} while ( c.moveToNext() );
			}
			if ( c != null ) {
				c.close();
			}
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
					TABLE_PQ,
					new String[] { PQ_ID, PQ_TITLE, PQ_AREA1, PQ_AREA2, PQ_AREA3, PQ_AREA4, PQ_AREA5 },
					null, null, null, null, null
				);
			
			// getCount runs the query to the end. A null cursor is also counted as an empty table.
			if ( c == null || c.getCount() == 0 ) {
				empty = true;
			}
			if ( c != null ) {
				c.close();
			}
		} catch ( SQLException sle ) {
			// If the query throws, the error is only printed and empty stays false, so the caller
			// sees "not empty".
			sle.printStackTrace();
		}
		_db.close();
		return empty;
	}
}
