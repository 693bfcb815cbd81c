/*
 * Stores favourite places as title, subtitle and coordinate text in a Favourites table, with the
 * title as primary key. Each method opens a database through the parent helper, runs one statement
 * and closes it. onCreate runs no SQL. The table is built by onUpgrade, which drops any existing
 * Favourites table and executes DATABASE_CREATE.
 */
package com.gallelix.onemap.sqlite;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.gallelix.onemap.objectmodel.Favourite;

import java.util.ArrayList;

public class FavouritesDBHandler extends SQLiteHelper{		

    /**
     * Because fav_title is the primary key, at most one favourite exists per title, and a second
     * insert with a stored title fails.
     */
    protected static final String DATABASE_CREATE = "CREATE TABLE Favourites (" + 
													"fav_title TEXT PRIMARY KEY," +
													"fav_subtitle TEXT NOT NULL," +
													"fav_xy TEXT NOT NULL" + ");";
	
	private static final String TABLE_FAV = "Favourites";
	public static final String FAV_TITLE = "fav_title";
	public static final String FAV_SUBTITLE = "fav_subtitle";
	public static final String FAV_XY = "fav_xy";
	
	public FavouritesDBHandler(Context context){
		super(context);
	}
	
	@Override
	public void onCreate(SQLiteDatabase db) {
		// The table is not created here.
	}
	
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_FAV);
		db.execSQL(DATABASE_CREATE);
		onCreate(db);		
	}
	
	/**
	 * Returns the row id, or -1 when the insert fails, such as for a title already stored or a
	 * null subtitle or coordinate.
	 */
	public long insertFavourite(String fav, String fav_sub, String xy){
		SQLiteDatabase _db = getWritableDatabase();
		ContentValues dataValues = new ContentValues();

		dataValues.put(FAV_TITLE, fav);
		dataValues.put(FAV_SUBTITLE, fav_sub);
		dataValues.put(FAV_XY, xy);
		long result = _db.insert(TABLE_FAV, null, dataValues);	
		_db.close();
		return result;
	}
	
	/**
	 * Matches title and subtitle only; coordinates are ignored. The finally block closes the
	 * cursor even when the query throws.
	 */
	public boolean checkIfExist(String fav, String fav_sub) {
		SQLiteDatabase _db = getReadableDatabase();
		boolean exist = false;
		Cursor c = null;
		try{
			String query = FAV_TITLE + " = ? AND " + FAV_SUBTITLE + " = ?";
			c = _db.query(TABLE_FAV,
					new String[]{FAV_TITLE, FAV_SUBTITLE, FAV_XY},
					query,
					new String[]{String.valueOf(fav), String.valueOf(fav_sub)}, null, null, null);
			if((c!=null) && (c.moveToFirst()))
				exist = true;
		}
		catch (SQLException sle){
			sle.printStackTrace();
		}
		finally{
			if(c != null)
				c.close();
		}
		_db.close();
		
		return exist;
	}
	
	public void removeFavouriteByName(String fav, String fav_sub, String xy){
		SQLiteDatabase _db = getWritableDatabase();
		
		// A row is removed only when its title, subtitle and coordinate text all match exactly.
		_db.delete(TABLE_FAV, FAV_TITLE + " = ? AND " + FAV_SUBTITLE + " = ? AND " + FAV_XY + " = ?",
				new String[]{String.valueOf(fav), String.valueOf(fav_sub), String.valueOf(xy)});
		
		_db.close();		
	}
	
	public ArrayList<Favourite> retrieveAllFavourites(){
		SQLiteDatabase _db = getReadableDatabase();
		ArrayList<Favourite> al = new ArrayList<Favourite>();
		Cursor c = null;
		try{
			c = _db.query(TABLE_FAV,
					new String[]{FAV_TITLE, FAV_SUBTITLE, FAV_XY},
					null,
					null, null, null, null);
			if((c!=null) && (c.moveToFirst())){
				do{
					// Indices 0, 1 and 2 follow the projection order: title, subtitle, xy.
					Favourite f = new Favourite(c.getString(0), c.getString(1), c.getString(2));
					al.add(f);
				} while(c.moveToNext());
			}
		}
		catch (SQLException sle){
			sle.printStackTrace();
		}
		finally{
			if(c != null)
				c.close();
		}
		_db.close();
		return al;
	}
}
