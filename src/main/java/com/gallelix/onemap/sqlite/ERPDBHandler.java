/*
 * Keeps road-pricing data in two tables of one database: gantry positions per zone, and charge
 * bands per zone, vehicle type and day type. The insert methods query first and return -1 instead
 * of writing when a matching row exists, so replacing rates needs removeERPRates for the zone
 * before inserting again. retrieveERPRates groups one zone's bands into ERPType objects, and
 * retrieveAllERP groups every gantry into ERPZone objects by zone id. Each method opens and closes
 * its own handle, and onUpgrade drops both tables along with their rows.
 */
package com.gallelix.onemap.sqlite;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.gallelix.onemap.objectmodel.ERPGantry;
import com.gallelix.onemap.objectmodel.ERPRate;
import com.gallelix.onemap.objectmodel.ERPType;
import com.gallelix.onemap.objectmodel.ERPZone;

import java.util.ArrayList;
import java.util.HashMap;

public class ERPDBHandler extends SQLiteOpenHelper {
	
	 protected static final int DATABASE_VERSION = 1;
	 protected static final String DATABASE_NAME = "ERP.db";
	 
	 public static final String TABLE_ERP_GANTRY = "ERPGANTRY";

		public static final String COLUMN_ZONEID = "ZONEID";
		public static final String COLUMN_GANTRYID = "GANTRYID";
		public static final String COLUMN_XADDR = "XADDR";
		public static final String COLUMN_YADDR = "YADDR";
		
	 public static final String TABLE_ERP_RATE = "ERPRATE";
	 
		public static final String COLUMN_VEHICLETYPE = "VEHICLETYPE";
		public static final String COLUMN_CHARGEAMOUNT = "CHARGEAMOUNT";
		public static final String COLUMN_STARTTIME = "STARTTIME";
		public static final String COLUMN_ENDTIME = "ENDTIME";
		public static final String COLUMN_DAYTYPE = "DAYTYPE";
	  
	 /**
	  * The gantry id is the only nullable column; insertERPGantry writes it only when the gantry
	  * has one.
	  */
	 protected static final String DATABASE_CREATE_ERP_GANTRY = "CREATE TABLE " + TABLE_ERP_GANTRY
				+ "(" + COLUMN_ZONEID + " TEXT NOT NULL, "
				+ COLUMN_GANTRYID + " TEXT NULL, "
				+ COLUMN_XADDR +  " TEXT NOT NULL, " 
				+ COLUMN_YADDR +  " TEXT NOT NULL);";
	 
	 protected static final String DATABASE_CREATE_ERP_RATE = "CREATE TABLE " + TABLE_ERP_RATE
				+ "(" + COLUMN_ZONEID + " TEXT NOT NULL, "
				+ COLUMN_VEHICLETYPE + " TEXT NOT NULL, "
				+ COLUMN_CHARGEAMOUNT +  " TEXT NOT NULL, " 
				+ COLUMN_STARTTIME +  " TEXT NOT NULL, "
				+ COLUMN_ENDTIME +  " TEXT NOT NULL, "
				+ COLUMN_DAYTYPE +  " TEXT NOT NULL" + ");";
	 
	 public ERPDBHandler(Context context) {
	  super(context, DATABASE_NAME, null, DATABASE_VERSION);
	 }

	 @Override
	 public void onCreate(SQLiteDatabase db) {
		 db.execSQL(DATABASE_CREATE_ERP_GANTRY);
		 db.execSQL(DATABASE_CREATE_ERP_RATE);
	 }

	 @Override
	 public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	  db.execSQL("DROP TABLE IF EXISTS " + TABLE_ERP_GANTRY);
	  db.execSQL("DROP TABLE IF EXISTS " + TABLE_ERP_RATE);
	  onCreate(db);
	 }
	 
	 public long insertERPGantry(String zoneID, ERPGantry gantry) {
		  long l = 0;

		  SQLiteDatabase _db = this.getWritableDatabase();
		  // Duplicates are judged by X and Y alone, so a gantry at a stored position is rejected
		  // even when zoneID differs.
		  Cursor cursor = _db.query(TABLE_ERP_GANTRY, 
				  new String[] { COLUMN_XADDR, COLUMN_YADDR},
				  COLUMN_XADDR + "=? and " + COLUMN_YADDR + "=?",
				  new String[] { String.valueOf(gantry.getX()), 
						  		 String.valueOf(gantry.getY()) }, 
				  null, null, null );
		  
		  // -1 means a gantry with these coordinates is already stored; otherwise l holds the
		  // insert's row id, or -1 if the insert itself fails.
		  if (cursor.moveToFirst()) {
		   l = -1;
		  } else {
		   ContentValues values = new ContentValues();

		   values.put(COLUMN_ZONEID, zoneID);
		   values.put(COLUMN_XADDR, gantry.getX());
		   values.put(COLUMN_YADDR, gantry.getY());
		   
		   if ( gantry.getId() != null) {
			   values.put(COLUMN_GANTRYID, gantry.getId());
		   }

		   l = _db.insert(TABLE_ERP_GANTRY, null, values);
		  }
		  cursor.close();
		  _db.close();

		  return l;
		 }
	 
	 /**
	  * At most one row is kept per zone, vehicle type, day type and start time, so each time band
	  * of a type is stored. A second call for the same band returns -1 and leaves the stored charge
	  * unchanged, so a zone's rates must be removed with removeERPRates before they can be replaced.
	  */
	 public long insertERPRate(String zoneID, String vehicleType, String dayType, ERPRate erpType) {
		  long l = 0;

		  SQLiteDatabase _db = this.getWritableDatabase();
		  Cursor cursor = _db.query(TABLE_ERP_RATE, 
				  null,
				  COLUMN_ZONEID + "=? and " + COLUMN_VEHICLETYPE + "=? and " + COLUMN_DAYTYPE + "=? and " + COLUMN_STARTTIME + "=?",
				  new String[] {  zoneID,
						  		  vehicleType,
						  		  dayType,
						  		  erpType.getStartTime()
						  		}, 
				  null, null, null );
		  
		  if (cursor.moveToFirst()) {
		   l = -1;
		  } else {
		   ContentValues values = new ContentValues();
		   values.put(COLUMN_ZONEID, zoneID);
		   values.put(COLUMN_DAYTYPE, dayType);
		   values.put(COLUMN_VEHICLETYPE, vehicleType);
		   values.put(COLUMN_CHARGEAMOUNT, erpType.getChargeAmt());
		   values.put(COLUMN_STARTTIME, erpType.getStartTime());
		   values.put(COLUMN_ENDTIME, erpType.getEndTime());
		   
		   l = _db.insert(TABLE_ERP_RATE, null, values);
		  }
		  cursor.close();
		  _db.close();

		  return l;
		 }
	

	 public ArrayList<ERPType> retrieveERPRates(String zoneID) {
		  ERPType erpType = null;
		  SQLiteDatabase _db = this.getReadableDatabase();
		  ArrayList<ERPType> erpTypes = new ArrayList<ERPType>();
		  Cursor cursor =    _db.query(TABLE_ERP_RATE, 
				  				null,
				  				COLUMN_ZONEID + "=?", 
				  				new String[] {zoneID},
				  				null, null, null);
		  
		  // No ORDER BY is given, so grouping follows the cursor's row order, and only the most
		  // recent group is checked. Rows (Car, Weekday), (Bus, Weekday), (Car, Weekday) therefore
		  // produce three groups, two of them Car/Weekday.
		  while(cursor.moveToNext()){
			  String dayType = cursor.getString(cursor.getColumnIndex(COLUMN_DAYTYPE));
			  String vehicleType = cursor.getString(cursor.getColumnIndex(COLUMN_VEHICLETYPE));
			  // Start a new group whenever the vehicle/day type changes from the previous row
			  if (erpType == null || ! erpType.contains(vehicleType, dayType)) {
				  erpType = new ERPType();
				  erpType.setDayType( dayType );
				  erpType.setVehicleType( vehicleType );
				  erpTypes.add( erpType );
			  }
			  ERPRate erp = new ERPRate();
			  erp.setChargeAmt( cursor.getString(cursor.getColumnIndex(COLUMN_CHARGEAMOUNT)));
			  erp.setStartTime( cursor.getString(cursor.getColumnIndex(COLUMN_STARTTIME)));
			  erp.setEndTime ( cursor.getString(cursor.getColumnIndex(COLUMN_ENDTIME)));	
			  // Each rate row adds one ERPRate to the current group, keeping cursor order within
			  // the group.
			  erpType.addERPRate(erp);
		  }
		  cursor.close();
		  _db.close();
		  return erpTypes;
	 }


	 public ArrayList<ERPZone> retrieveAllERP() {
		  SQLiteDatabase _db = this.getReadableDatabase();
		  // Gantries are bucketed by zone id in cursor order. The zone list built afterwards
		  // follows HashMap key order, which need not match insertion order.
		  HashMap<String, ArrayList<ERPGantry>> mapping = new HashMap<String, ArrayList<ERPGantry>>();
		  Cursor cursor = _db.query(TABLE_ERP_GANTRY, null, null, null, null, null, null);
		  while(cursor.moveToNext()){
			  ERPGantry gantry = new ERPGantry();
			  ArrayList<ERPGantry> gantries;
			  String zoneid = cursor.getString(cursor.getColumnIndex(COLUMN_ZONEID));
			  if ( mapping.containsKey(zoneid) ) {
				  gantries = mapping.get(zoneid);
			  }
			  else {
				  gantries = new ArrayList<ERPGantry>();
				  mapping.put(zoneid, gantries);
			  }
			  
			  // The id is null for gantries stored without one.
			  gantry.setId(cursor.getString(cursor.getColumnIndex(COLUMN_GANTRYID)));
			  gantry.setCoordinate(cursor.getString(cursor.getColumnIndex(COLUMN_XADDR)),
					  			  cursor.getString(cursor.getColumnIndex(COLUMN_YADDR)));
			  
			  gantries.add(gantry);
		  }
		  cursor.close();
		  _db.close();

		  ArrayList<ERPZone> mERPZones = new ArrayList<ERPZone>();
		  for ( String key : mapping.keySet() ) {
			  ERPZone mERPZone = new ERPZone();
			  mERPZone.setZoneID(key);
			  mERPZone.setGantries(mapping.get(key));
			  mERPZones.add( mERPZone );
		  }
		  return mERPZones;
	 }
	 
	 /**
	  * Removes every rate band of one zone and leaves its gantries in place.
	  */
	 public void removeERPRates(String zoneID) {
		 SQLiteDatabase _db = this.getWritableDatabase();
		 _db.delete(TABLE_ERP_RATE, COLUMN_ZONEID + "=?", new String[] { zoneID });
		 _db.close();
	 }
	 
	 /**
	  * Clears the gantry table only; rate rows remain until removeERPRates is called for each
	  * zone.
	  */
	 public void removeAllERP() {
		 SQLiteDatabase _db = this.getWritableDatabase();
		 _db.delete(TABLE_ERP_GANTRY, null, null);
		 _db.close();
	 }
}
