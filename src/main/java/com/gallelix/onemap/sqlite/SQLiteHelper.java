/*
 * Fixes one shared database file and version for its subclasses, so their tables live in that same
 * database.
 */
package com.gallelix.onemap.sqlite;

import android.content.Context;
import android.database.sqlite.SQLiteOpenHelper;

public abstract class SQLiteHelper extends SQLiteOpenHelper {
	
	protected static final int DATABASE_VERSION = 1;
	protected static final String DATABASE_NAME = "com.gallelix.onemap";
	
	public SQLiteHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}
}
