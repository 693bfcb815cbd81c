/*
 * Fetches traffic data from the OneMap TrafficQuery service and turns the JSON replies into
 * object-model lists: ERP gantries grouped by zone, ERP rates per zone, incidents, camera images
 * and parking lots. Each retrieve method appends a query string to the base URL, issues a GET
 * through ServerUtilities, then reads the first element of SERVICESINFO and the info array inside
 * it, skipping that array's entry 0. The ERP methods also rewrite the ERPDBHandler's stored data
 * as they parse. Parsing state lives in instance fields shared by every method, so calls on one
 * instance overwrite each other's working values.
 */
package com.gallelix.onemap.tasks;

import com.esri.core.geometry.Point;
import com.gallelix.onemap.objectmodel.ERPGantry;
import com.gallelix.onemap.objectmodel.ERPRate;
import com.gallelix.onemap.objectmodel.ERPType;
import com.gallelix.onemap.objectmodel.ERPZone;
import com.gallelix.onemap.objectmodel.ParkingLot;
import com.gallelix.onemap.objectmodel.TrafficImage;
import com.gallelix.onemap.objectmodel.TrafficIncident;
import com.gallelix.onemap.sqlite.ERPDBHandler;
import com.gallelix.onemap.utilities.ServerUtilities;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OneMapTrafficServices {

	/**
	 * Keys looked up in the JSON objects of the service replies.
	 */
	private static final String ATTR_ZONEID = "ZONEID";
	private static final String ATTR_TYPE = "Type";
	private static final String ATTR_MESSAGE = "Message";
	private static final String ATTR_TIME = "Time";
	private static final String ATTR_XCOOR = "XCoor";
	private static final String ATTR_YCOOR = "YCoor";
	private static final String ATTR_YADDR = "Y_ADDR";
	private static final String ATTR_XADDR = "X_ADDR";
	private static final String ATTR_LASTACESSTIME = "LASTACESSTIME";
	private static final String ATTR_CAMERA_ID = "CAMERA_ID";
	private static final String ATTR_CAMERAINFO = "CAMERAINFO";
	private static final String ATTR_INCIDENTSINFO = "INCIDENTSINFO";
	private static final String ATTR_VEHICLETYPE = "VEHICLETYPE";
	private static final String ATTR_DAYTYPE = "DAYTYPE";
	private static final String ATTR_CHARGEAMOUNT = "CHARGEAMOUNT";
	private static final String ATTR_STARTTIME = "STARTTIME";
	private static final String ATTR_ENDTIME = "ENDTIME";
	private static final String ATTR_ERPRATEINFO = "ERPRATEINFO";
	private static final String ATTR_ERPINFO = "ERPINFO";
	private static final String ATTR_SERVICESINFO = "SERVICESINFO";
	private static final String ATTR_IMAGEID = "IMAGEID";
	private static final String ATTR_TIMESTAMP = "TIMESTAMP";
	private static final String ATTR_PGSINFO = "PGSINFO";
	private static final String ATTR_CARPARK = "CARPARK";
	private static final String ATTR_LOTS = "LOTS";
	private static final String ATTR_CMS_ID = "CMS_ID";
	private static final String ATTR_AREA = "AREA";
	/**
	 * Query strings appended to TRAFFIC_QUERY_URL; QSTR_ERP is sent bare for the gantry list or
	 * followed by an encoded zone query for rates.
	 */
	private static final String QSTR_PARKINGLOTS = "?&pinfo=PLAI";
	private static final String QSTR_LIVECAM = "?&camera=LTCI";
	private static final String QSTR_INCIDENT = "?&incidents=II";
	private static final String QSTR_ERP = "?&erp=";
	private static final String TRAFFIC_QUERY_URL = "http://www.onemap.sg/TrafficQuery/Service1.svc/SERVICEINFO";
	private static final String CAMERA_IMAGE_URL = "http://www.onemap.sg/LTACameraImages/";
	
	/**
	 * Working fields reused by every retrieve method; only mERPZones, mapping and mERPTypes carry
	 * meaning from one call to the next.
	 */
	private String zoneID, vtype;
	private String dtype;
	private String url, response;
	private JSONObject jObj;
	private JSONObject result;
	private ERPGantry mGantry;
	private ERPZone mERPZone;
	private ArrayList<ERPZone> mERPZones;
	private ERPRate mERPRate;
	private JSONArray jsonArray;
	private JSONArray results;
	private ERPType mERPType;
	private ArrayList<ERPType> mERPTypes;
	private ArrayList<ERPGantry> mGantries;
	/**
	 * Zone ID to gantry list; it is never cleared, so gantries accumulate across fetches.
	 */
	private HashMap<String, ArrayList<ERPGantry>> mapping;
	
	private ERPDBHandler dbHandler;
	
	public OneMapTrafficServices(ERPDBHandler dbHandler) {
		mERPZones = new ArrayList<ERPZone>();
		mapping = new HashMap<String, ArrayList<ERPGantry>>();
		mERPTypes = new ArrayList<ERPType>();
		mGantries = new ArrayList<ERPGantry>();
		this.dbHandler = dbHandler;
	}
	
	/**
	 * Returns the cached zone list when it is non-empty; otherwise fetches, groups gantries by
	 * ZONEID, stores each gantry and builds one ERPZone per zone. A reply with no data entries
	 * leaves the cache empty, so the next call fetches again.
	 */
	public ArrayList<ERPZone> retrieveERPGantries() throws IOException, JSONException {
		if(!mERPZones.isEmpty()) {
			return mERPZones;
		} else {
			// Stored ERP data is cleared before the request, so if the request or parsing throws,
			// the store stays empty until a later call succeeds.
			dbHandler.removeAllERP();
			url = TRAFFIC_QUERY_URL + QSTR_ERP;
			response = ServerUtilities.getRequest(url);
			jObj = new JSONObject(response);
			results = jObj.getJSONArray(ATTR_SERVICESINFO);
			result = results.getJSONObject(0);
			jsonArray = result.getJSONArray(ATTR_ERPINFO);
			// Entry 0 of each info array is a header; data entries start at 1
			for (int i = 1; i < jsonArray.length(); i++) {
				mGantry = new ERPGantry();
				jObj = jsonArray.getJSONObject(i);
				zoneID = jObj.getString(ATTR_ZONEID);
				// Rows with zone IDs A, B, A give mapping A to [g1, g3] and B to [g2]; the zone's
				// list is shared, so adding to mGantries adds to the map entry.
				if(mapping.containsKey(zoneID))
					mGantries = mapping.get(zoneID);
				else {
					mGantries = new ArrayList<ERPGantry>();
					mapping.put(zoneID, mGantries);
				}
				mGantry.setCoordinate(jObj.getString(ATTR_XADDR), jObj.getString(ATTR_YADDR));
		   		mGantries.add(mGantry);
		   		dbHandler.insertERPGantry(zoneID, mGantry);
			}
			
			// Zone order follows HashMap iteration, not the order in the reply.
			for (String key : mapping.keySet()) {
				mERPZone = new ERPZone();
				mERPZone.setZoneID(key);
				mERPZone.setGantries(mapping.get(key));
				mERPZones.add(mERPZone);
			}
			
			return mERPZones;
		}
	}
	
	/**
	 * Fetches rates for one zone, with qstr URL-encoded as UTF-8, replaces that zone's stored
	 * rates, and groups rate rows into ERPType entries attached to the zone.
	 */
	public ArrayList<ERPType> retrieveERPRates(ERPZone zone, final String qstr) throws IOException, JSONException {
		dbHandler.removeERPRates(zone.getZoneID());
		// The zone first gets the type list from the previous call; it is replaced at the end only
		// if this fetch and parse complete, so a failure leaves the earlier list on the zone.
		if(!mERPTypes.isEmpty()) {
			zone.setTypes(mERPTypes);
		}
		url = TRAFFIC_QUERY_URL + QSTR_ERP + URLEncoder.encode(qstr, "utf-8");
		response = ServerUtilities.getRequest(url);
		jObj = new JSONObject(response);
		results = jObj.getJSONArray(ATTR_SERVICESINFO);
		result = results.getJSONObject(0);
		jsonArray = result.getJSONArray(ATTR_ERPRATEINFO);
		
		mERPTypes = new ArrayList<ERPType>();
		mERPType = null;
		for (int i = 1; i < jsonArray.length(); i++) {
			jObj = (JSONObject) jsonArray.getJSONObject(i);
			vtype = jObj.getString(ATTR_VEHICLETYPE);
			// Only rows whose vehicle type contains one of these four category strings are kept;
			// the rest are skipped and not stored.
			if(vtype.contains("Motorcycles") || vtype.contains("Cars/Light Goods Vehicles/Taxis") || vtype.contains("Heavy Goods Vehicles/Small Buses") || vtype.contains("Very Heavy Goods Vehicles/Big Buses")) {
				dtype = jObj.getString(ATTR_DAYTYPE);
				
				// A new ERPType starts whenever the current one does not match this row's vehicle
				// and day type by its contains check, so a row joins only the group of the kept
				// row before it; a pair that reappears after a different pair gets a second
				// ERPType.
				if(mERPType == null || !mERPType.contains(vtype, dtype)) {
					mERPType = new ERPType();
					mERPType.setDayType(dtype);
					mERPType.setVehicleType(vtype);
					mERPTypes.add(mERPType);
				}
				mERPRate = new ERPRate();
				Double amt = jObj.getDouble(ATTR_CHARGEAMOUNT);
				// Formats to two decimals, so 1.5 becomes "1.50"; String.format uses the default
				// locale, which sets the decimal separator.
				mERPRate.setChargeAmt(String.format("%.2f", amt));
				mERPRate.setStartTime(jObj.getString(ATTR_STARTTIME));
				mERPRate.setEndTime(jObj.getString(ATTR_ENDTIME));
				mERPType.addERPRate(mERPRate);
				// Each kept row is stored under the zone ID with its vehicle and day type.
				dbHandler.insertERPRate(zone.getZoneID(), vtype, dtype, mERPRate);
			}
		}
		zone.setTypes(mERPTypes);
		
		return mERPTypes;
	}

	/**
	 * Not cached: each call fetches again and returns a new list of incidents with time, type,
	 * message and location.
	 */
	public ArrayList<TrafficIncident> retrieveIncidents() throws IOException, JSONException {
		url = TRAFFIC_QUERY_URL + QSTR_INCIDENT;
		response = ServerUtilities.getRequest(url);
		jObj = new JSONObject(response);
		results = jObj.getJSONArray(ATTR_SERVICESINFO);
		result = results.getJSONObject(0);
		jsonArray = result.getJSONArray(ATTR_INCIDENTSINFO);
		
		ArrayList<TrafficIncident> incidents = new ArrayList<TrafficIncident>();
		
		for (int i = 1; i < jsonArray.length(); i++) {
			jObj = jsonArray.getJSONObject(i);
			TrafficIncident incident = new TrafficIncident();
			incident.setCreatedDate(jObj.getString(ATTR_TIME));
			// getInt throws JSONException when the Type value cannot be read as a number.
			incident.setType(jObj.getInt(ATTR_TYPE));
			incident.setMessage(jObj.getString(ATTR_MESSAGE));
			incident.setCoordinate(new Point(jObj.getDouble(ATTR_XCOOR), jObj.getDouble(ATTR_YCOOR)));
			incidents.add(incident);
		}
		return incidents;
	}
	
	/**
	 * Builds one TrafficImage per camera row, not cached between calls.
	 */
	public ArrayList<TrafficImage> retrieveTrafficImages() throws IOException, JSONException {
		url = TRAFFIC_QUERY_URL + QSTR_LIVECAM;
		response = ServerUtilities.getRequest(url);
		jObj = new JSONObject(response);
		results = jObj.getJSONArray(ATTR_SERVICESINFO);
		result = results.getJSONObject(0);
		jsonArray = result.getJSONArray(ATTR_CAMERAINFO);
		
		ArrayList<TrafficImage> timages = new ArrayList<TrafficImage>();
		
		for (int i = 1; i < jsonArray.length(); i++) {
			jObj = jsonArray.getJSONObject(i);
			TrafficImage timage = new TrafficImage();
			timage.setCameraID(jObj.getString(ATTR_CAMERA_ID));
			timage.setCreatedDate(jObj.getString(ATTR_LASTACESSTIME));
			// The image URL is CAMERA_IMAGE_URL with the row's IMAGEID appended.
			timage.setUrl(CAMERA_IMAGE_URL + jObj.getString(ATTR_IMAGEID));
			timage.setCoordinate(new Point(jObj.getDouble(ATTR_XADDR), jObj.getDouble(ATTR_YADDR)));
			timages.add(timage);
		}
		return timages;
	}
	
	/**
	 * Builds one ParkingLot per data row, each stamped with the header timestamp.
	 */
	public ArrayList<ParkingLot> retrieveParkingLots() throws IOException, JSONException {
		url = TRAFFIC_QUERY_URL + QSTR_PARKINGLOTS;
		response = ServerUtilities.getRequest(url);
		jObj = new JSONObject(response);
		results = jObj.getJSONArray(ATTR_SERVICESINFO);
		result = results.getJSONObject(0);
		jsonArray = result.getJSONArray(ATTR_PGSINFO);
		
		ArrayList<ParkingLot> lots = new ArrayList<ParkingLot>();

		// The header entry carries the timestamp shared by all lots
		String timestamp = jsonArray.getJSONObject(0).getString(ATTR_TIMESTAMP);
		
		for (int i = 1; i < jsonArray.length(); i++) {
			jObj = jsonArray.getJSONObject(i);
			ParkingLot lot = new ParkingLot();
			lot.setCreatedDate(timestamp);
			lot.setId(jObj.getString(ATTR_CMS_ID));
			lot.setDevelopment(jObj.getString(ATTR_CARPARK));
			// The constants are already upper case, so toUpperCase leaves the keys unchanged.
			lot.setLots(jObj.getInt(ATTR_LOTS.toUpperCase()));
			lot.setArea(jObj.getString(ATTR_AREA.toUpperCase()));
			lot.setCoordinate(new Point(jObj.getDouble(ATTR_XADDR), jObj.getDouble(ATTR_YADDR)));
			lots.add(lot);
		}
		return lots;
	}
}
