/*
 * Keeps school records in a SCHOOLS table inside the shared database named by SQLiteHelper. The
 * postal code is the integer primary key, so each code holds at most one school. insertSchool
 * refuses a code that is already stored, and updateSchool rewrites every other column for an
 * existing code. The three retrieve methods build SchoolQueryResult objects from rows, reading
 * columns by name. The postal code is stored as an int and read back as a six-digit zero-padded
 * string, so leading zeros survive the round trip.
 */
package com.gallelix.onemap.sqlite;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.gallelix.onemap.objectmodel.SchoolQueryResult;

import java.util.ArrayList;
import java.util.List;

public class SchoolsDBHandler extends SQLiteHelper {
	
	public static final String TABLE_SCHOOLS = "SCHOOLS";
	
	public static final String COLUMN_ID = "LAYERID";
	public static final String COLUMN_NAME = "SCHOOLNAME";
	public static final String COLUMN_BLK = "SCH_HSE_BLK_NUM";
	public static final String COLUMN_POSTAL = "SCH_POSTAL_CODE";
	public static final String COLUMN_ROAD = "SCH_ROAD_NAME";
	public static final String COLUMN_URL = "HYPERLINK";
	public static final String COLUMN_MORE = "MOREINFO";
	public static final String COLUMN_X = "SCH_X_ADDR";
	public static final String COLUMN_Y = "SCH_Y_ADDR";
	
	/**
	 * An INTEGER PRIMARY KEY column becomes SQLite's rowid alias, so the postal code itself is the
	 * row key. The X and Y coordinates are the only columns that accept NULL.
	 */
	protected static final String DATABASE_CREATE = ""
			+ "CREATE TABLE "+TABLE_SCHOOLS+"("
			+ ""+COLUMN_ID+" INTEGER NOT NULL, "
			+ ""+COLUMN_NAME+" TEXT NOT NULL, "
			+ ""+COLUMN_BLK+" TEXT NOT NULL, "
			+ ""+COLUMN_POSTAL+" INTEGER PRIMARY KEY, "
			+ ""+COLUMN_ROAD+" TEXT NOT NULL, "
			+ ""+COLUMN_URL+" TEXT NOT NULL, "
			+ ""+COLUMN_MORE+" TEXT NOT NULL, "
			+ ""+COLUMN_X+" INTEGER, "
			+ ""+COLUMN_Y+" INTEGER"
			+ ");";
	
	public SchoolsDBHandler(Context context) {
		super(context);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL(DATABASE_CREATE);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// The table and its rows are dropped rather than migrated, and onCreate recreates it
		// empty.
		db.execSQL("DROP TABLE IF EXISTS "+TABLE_SCHOOLS);
		onCreate(db);
	}
	
	/**
	 * 
	 * @param school The SchoolQueryResult object containing the school details.
	 * @return The row ID of the newly inserted row, or -1 if the school already exists or an error occurred.
	 */
	public long insertSchool(SchoolQueryResult school) {
		SQLiteDatabase _db = this.getWritableDatabase();
		String where = COLUMN_POSTAL+"=?";
		String[] whereArgs = { school.getPostalCode() };
		String[] returnColumn = { COLUMN_POSTAL };
		
		// Checks whether a row with this postal code is already stored before inserting. A
		// duplicate key would fail anyway, and returning -1 here gives the caller one result for
		// both "already present" and "error".
		Cursor cursor = _db.query(TABLE_SCHOOLS, returnColumn, where, whereArgs, null, null, null);
		
		//CHECK IF RECORDS EXIST
		if ( cursor.moveToFirst() ) {
			cursor.close();
			_db.close();
			//INDICATE ERROR
			return -1;
		} else {
			cursor.close();
			ContentValues values = new ContentValues();
			values.put(COLUMN_ID, school.getUid());
			values.put(COLUMN_NAME, school.getSchoolName());
			values.put(COLUMN_BLK, school.getBlock());
			// The code is trimmed and parsed, so " 054321 " is stored as 54321. Text that is not a
			// whole number throws NumberFormatException instead of returning -1.
			values.put(COLUMN_POSTAL, Integer.parseInt(school.getPostalCode().trim()));
			values.put(COLUMN_ROAD, school.getRoad());
			values.put(COLUMN_URL, school.getHyperlink());
			values.put(COLUMN_MORE, school.getMoreInfo());
			values.put(COLUMN_X, school.getxCoord());
			values.put(COLUMN_Y, school.getyCoord());
			// Because the postal code is the rowid alias, a successful insert returns the postal
			// code as a number, for example 54321. A failed insert returns -1.
			long result = _db.insert(TABLE_SCHOOLS, null, values);
			_db.close();
			return result;
		}
	}
	
	/**
	 * 
	 * @param school The SchoolQueryResult object containing the school details.
	 * @return number of rows updated
	 */
	public int updateSchool(SchoolQueryResult school) {
		SQLiteDatabase _db = this.getWritableDatabase();
		
		// The postal code is left out of the values, so an update never changes the row key. It
		// only rewrites the other eight columns.
		ContentValues values = new ContentValues();
		values.put(COLUMN_ID, school.getUid());
		values.put(COLUMN_NAME, school.getSchoolName());
		values.put(COLUMN_BLK, school.getBlock());
		values.put(COLUMN_ROAD, school.getRoad());
		values.put(COLUMN_URL, school.getHyperlink());
		values.put(COLUMN_MORE, school.getMoreInfo());
		values.put(COLUMN_X, school.getxCoord());
		values.put(COLUMN_Y, school.getyCoord());
		
		// Returns 1 when a school with this code exists and 0 when none does. No row is created
		// when nothing matches.
		int result = _db.update(
				TABLE_SCHOOLS, 
				values, 
				COLUMN_POSTAL+"=?", 
				new String[] { school.getPostalCode() }
			);
		_db.close();
		return result;
	}
	
	/**
	 * 
	 * @param postalCode search specific school in database table "SCHOOLS"
	 * @return SchoolQueryResult object containing all attributes in the database table.
	 */
	public SchoolQueryResult retrieveSchool(String postalCode) {
		SQLiteDatabase _db = this.getReadableDatabase();
		
		SchoolQueryResult sch = null;

		String selection =  COLUMN_POSTAL + "= ?";
		String[] selectionArgs = new String[] { postalCode };

		// A null projection returns every column, and each column is read by name through
		// getColumnIndex, so table column order does not matter. Ordering by name has no effect
		// because the key allows at most one row.
		Cursor cursor = _db.query(
			TABLE_SCHOOLS,
			null,
			selection,
			selectionArgs,
			null,
			null,
			COLUMN_NAME
		);

		// When no row matches, sch stays null and the method returns null.
		if ( cursor.moveToFirst() ) {
			sch = new SchoolQueryResult();
			sch.setUid(cursor.getInt(cursor.getColumnIndex(COLUMN_ID)));
			sch.setSchoolName(cursor.getString(cursor.getColumnIndex(COLUMN_NAME)));
			sch.setBlock(cursor.getString(cursor.getColumnIndex(COLUMN_BLK)));
			// The code is read back as an int and padded to six digits, so the stored 18956 comes
			// back as "018956".
			sch.setPostalCode(String.format("%06d", cursor.getInt(cursor.getColumnIndex(COLUMN_POSTAL))));
			sch.setRoad(cursor.getString(cursor.getColumnIndex(COLUMN_ROAD)));
			sch.setHyperlink(cursor.getString(cursor.getColumnIndex(COLUMN_URL)));
			sch.setMoreInfo(cursor.getString(cursor.getColumnIndex(COLUMN_MORE)));
			sch.setxCoord(cursor.getDouble(cursor.getColumnIndex(COLUMN_X)));
			sch.setyCoord(cursor.getDouble(cursor.getColumnIndex(COLUMN_Y)));
		}
		
		cursor.close();
		_db.close();
		
		return sch;
	}
	
	/**
	 * 
	 * @param where search schools in database table "SCHOOLS" whose name contains this string
	 * @return List of SchoolQueryResult containing all attributes in the database table.
	 */
	public List<SchoolQueryResult> retrieveSchools(String where) {
		SQLiteDatabase _db = this.getReadableDatabase();
		
		List<SchoolQueryResult> schools = new ArrayList<SchoolQueryResult>();

		// Wrapping the text in % matches it anywhere in the name. SQLite's LIKE ignores ASCII case
		// by default, so "primary" finds "North Primary". A % or _ inside where acts as a
		// wildcard, and an empty string matches every school.
		String selection =  COLUMN_NAME + " LIKE ?";
		
		String[] selectionArgs = new String[] { "%"+where+"%" };

		Cursor cursor = _db.query(
				TABLE_SCHOOLS,
				null,
				selection,
				selectionArgs,
				null,
				null,
				COLUMN_NAME
			);
		// moveToNext starts from before the first row and visits each row once, so no match gives
		// an empty list, never null.
		while (cursor.moveToNext()) {
			SchoolQueryResult sch = new SchoolQueryResult();
			sch.setUid(cursor.getInt(cursor.getColumnIndex(COLUMN_ID)));
			sch.setSchoolName(cursor.getString(cursor.getColumnIndex(COLUMN_NAME)));
			sch.setBlock(cursor.getString(cursor.getColumnIndex(COLUMN_BLK)));
			sch.setPostalCode(String.format("%06d", cursor.getInt(cursor.getColumnIndex(COLUMN_POSTAL))));
			sch.setRoad(cursor.getString(cursor.getColumnIndex(COLUMN_ROAD)));
			sch.setHyperlink(cursor.getString(cursor.getColumnIndex(COLUMN_URL)));
			sch.setMoreInfo(cursor.getString(cursor.getColumnIndex(COLUMN_MORE)));
			sch.setxCoord(cursor.getDouble(cursor.getColumnIndex(COLUMN_X)));
			sch.setyCoord(cursor.getDouble(cursor.getColumnIndex(COLUMN_Y)));
			schools.add(sch);
		}
		
		cursor.close();
		_db.close();
		
		return schools;
	}
	
	/**
	 * 
	 * @return List of SchoolQueryResult containing all attributes in the database table.
	 */
	public List<SchoolQueryResult> retrieveAllSchools() {
		SQLiteDatabase _db = this.getReadableDatabase();
		List<SchoolQueryResult> schools = new ArrayList<SchoolQueryResult>();
		
		// The query has no selection, so every school is read, sorted by name.
		Cursor cursor = _db.query(
			TABLE_SCHOOLS,
			null, null, null, null, null,
			COLUMN_NAME
		);

		while (cursor.moveToNext()) {
			SchoolQueryResult sch = new SchoolQueryResult();
			sch.setUid(cursor.getInt(cursor.getColumnIndex(COLUMN_ID)));
			sch.setSchoolName(cursor.getString(cursor.getColumnIndex(COLUMN_NAME)));
			sch.setBlock(cursor.getString(cursor.getColumnIndex(COLUMN_BLK)));
			sch.setPostalCode(String.format("%06d", cursor.getInt(cursor.getColumnIndex(COLUMN_POSTAL))));
			sch.setRoad(cursor.getString(cursor.getColumnIndex(COLUMN_ROAD)));
			sch.setHyperlink(cursor.getString(cursor.getColumnIndex(COLUMN_URL)));
			sch.setMoreInfo(cursor.getString(cursor.getColumnIndex(COLUMN_MORE)));
			sch.setxCoord(cursor.getDouble(cursor.getColumnIndex(COLUMN_X)));
			sch.setyCoord(cursor.getDouble(cursor.getColumnIndex(COLUMN_Y)));
			schools.add(sch);
		}
		// The guard keeps get(0) from running on an empty list. The first school's name is printed
		// to standard output.
		if (!schools.isEmpty()) {
			System.out.println("SCHOOL VALUE IS " +schools.get(0).getSchoolName().toString());
		}
		cursor.close();
		_db.close();
		
		return schools;
	}
	
	
}
