/*
 * Fetches traffic data on a background task: incidents, camera images, parking lots, road-pricing
 * gantries grouped by zone, and the rate tables for one zone. A public get* method stores the
 * request kind in service (and, for rates, the zone and a query string), then starts the task, and
 * doInBackground dispatches on service. Incidents, images and lots are read page by page from a
 * JSON feed, while gantries and rates are scraped from HTML pages. OneMapTrafficServices, built on
 * the same database handler, is the second source: an exception switches to it for incidents,
 * images and lots, an empty scrape does for gantries, and for rates the zone's first gantry id
 * decides.
 */
package com.gallelix.onemap.tasks;

import android.util.Log;

import com.gallelix.onemap.listeners.TaskListener;
import com.gallelix.onemap.objectmodel.ERPGantry;
import com.gallelix.onemap.objectmodel.ERPRate;
import com.gallelix.onemap.objectmodel.ERPType;
import com.gallelix.onemap.objectmodel.ERPZone;
import com.gallelix.onemap.objectmodel.ParkingLot;
import com.gallelix.onemap.objectmodel.TrafficImage;
import com.gallelix.onemap.objectmodel.TrafficIncident;
import com.gallelix.onemap.sqlite.ERPDBHandler;
import com.gallelix.onemap.utilities.AppUtilities;
import com.gallelix.onemap.utilities.ServerUtilities;

import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.NameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class TrafficServices extends BaseTask<NameValuePair, Object, Object> {

   private static final String tag = "TrafficServices";

   public static final String ATTR_LATITUDE = "Latitude";
   public static final String ATTR_LONGITUDE = "Longitude";
   public static final String ATTR_TYPE = "Type";
   public static final String ATTR_MESSAGE = "Message";
   public static final String ATTR_IMAGEURL = "ImageURL";
   public static final String ATTR_CAMERAID = "CameraID";
   public static final String ATTR_CAMERAIMAGEID = "CameraImageID";
   public static final String ATTR_CREATEDATE = "CreateDate";
   public static final String ATTR_CARPARKID = "CarParkID";
   public static final String ATTR_AREA = "Area";
   public static final String ATTR_DEVELOPMENT = "Development";
   public static final String ATTR_LOTS = "Lots";

   /**
    * Key of the top-level JSON array that holds each page's records.
    */
   public static final String TRAFFIC_RESULTS = "d";

   private static final String MYTRANSPORT_URL_ERP = "http://www.mytransport.sg/content/mytransport/home/myconcierge/erprates.html";
   private static final String INTERACTIVEMAP_URL_ERPRATE = "http://interactivemap.onemotoring.com.sg/mapapp/pages/tables/";

   /**
    * Scratch JSON holders reused while parsing, first for the whole page and then for each record.
    */
   private JSONObject result;
   private JSONArray results;

   private ServerUtilities.TrafficQueryServices.Method service;
   private String qstr;
   /**
    * Count of records read so far by a paging method; every later page is requested with $skip set
    * to it.
    */
   private int skip;
   private String url;
   private String response;
   private ERPDBHandler dbHandler;
   private String zoneID;
   private String[] erpInfo;
   private double lat, lon;
   private ERPZone mERPZone;
   private ERPType mERPType;
   private ERPRate mERPRate;
   private ERPGantry mGantry;

   /**
    * Filled by retrieveERPGantries and returned as the ERP result; new zones are appended to it.
    */
   private ArrayList<ERPZone> mERPZones = new ArrayList<ERPZone>();
   private ArrayList<ERPType> mERPTypes = new ArrayList<ERPType>();
   private ArrayList<ERPGantry> mGantries = new ArrayList<ERPGantry>();
   /**
    * Zone id to the gantries found for it, so records sharing a zone end up in one list.
    */
   private HashMap<String, ArrayList<ERPGantry>> mapping = new HashMap<String, ArrayList<ERPGantry>>();

   private OneMapTrafficServices mOneMapTrafficServices;

   /**
    * AppUtilities.init must already have run, because the database handler is built from
    * AppUtilities.getContext().
    */
   public TrafficServices(TaskListener callback) {
      setTaskListener(callback);
      dbHandler = new ERPDBHandler(AppUtilities.getContext());
      mOneMapTrafficServices = new OneMapTrafficServices(dbHandler);
   }

   public void getERPGantries() {
      service = ServerUtilities.TrafficQueryServices.Method.ERP;
      execute();
   }

   /**
    * Keeps the zone for doInBackground and builds qstr as the method name, a pipe and the zone id,
    * for example "M|Z1"; only the OneMap path reads qstr.
    */
   public void getERPRates(ERPZone z) {
      this.mERPZone = z;
      service = ServerUtilities.TrafficQueryServices.Method.ERPRATE;

      qstr = service.method() + "|" + z.getZoneID();
      execute();
   }

   public void getIncidents() {
      service = ServerUtilities.TrafficQueryServices.Method.INCIDENT;
      execute();
   }

   public void getTrafficCamera() {
      service = ServerUtilities.TrafficQueryServices.Method.LIVE_CAMS;
      execute();
   }

   public void getParkingLots() {
      service = ServerUtilities.TrafficQueryServices.Method.PARKING_LOTS;
      execute();
   }

   public ServerUtilities.TrafficQueryServices.Method getServiceType() {
      return service;
   }

   @Override
   protected Object doInBackground(NameValuePair... params) {
      // Without a prior get* call service is null and the task returns null.
      if (service == null)
         return null;

      Object object = null;
      Log.i(tag, "DataMall");
      try {

         switch (service) {

            case INCIDENT:
            object = retrieveIncidents();
            break;
            case LIVE_CAMS:
            object = retrieveTrafficImages();
            break;
            case PARKING_LOTS:
            object = retrieveParkingLots();
            break;
            case ERP:
            retrieveERPGantries();
            // An empty scrape falls back to the OneMap gantry list.
            if (mERPZones.isEmpty())
            mERPZones = mOneMapTrafficServices.retrieveERPGantries();
            object = mERPZones;
            break;
            case ERPRATE:
            // The scrape path needs an id on the zone's first gantry; otherwise the OneMap service
            // gets the zone and qstr. A zone with no gantries makes get(0) throw, which lands in
            // the catch.
            if (mERPZone.getGantries().get(0).getId() != null)
            object = retrieveERPRates();
            else
            object = mOneMapTrafficServices.retrieveERPRates(mERPZone, qstr);
            break;
         }

      } catch (Exception err) {
         // Only incidents, cameras and parking lots have a second source; an ERP or ERPRATE
         // failure leaves object null.
         Log.i(tag, "OneMap");

         try {
            switch (service) {

               case INCIDENT:
               object = mOneMapTrafficServices.retrieveIncidents();
               break;
               case LIVE_CAMS:
               object = mOneMapTrafficServices.retrieveTrafficImages();
               break;
               case PARKING_LOTS:
               object = mOneMapTrafficServices.retrieveParkingLots();
               break;
            }
         } catch (Exception e) {
            // fallback failed as well, nothing to return
         }

      }
      return object;
   }

   private ArrayList<TrafficIncident> retrieveIncidents() throws IOException, JSONException {
      ArrayList<TrafficIncident> incidents = new ArrayList<TrafficIncident>();

      // Pages are read until one holds fewer than 50 records: with 120 records the requests use
      // skip 0, 50 and 100, and the loop stops after the page of 20. A total that is an exact
      // multiple of 50 costs one more request, which returns an empty page.
      do {
         if (skip != 0)
            url = service.url("$skip=" + skip);
         else
            url = service.url();

         response = ServerUtilities.getRequest(ServerUtilities.getLTAHttpRequest(url));
         result = new JSONObject(response);
         results = result.getJSONArray(TRAFFIC_RESULTS);

         for (int i = 0; i < results.length(); i++) {
            result = results.getJSONObject(i);

            TrafficIncident incident = new TrafficIncident();
            incident.setType(result.getString(ATTR_TYPE));
            incident.setMessage(result.getString(ATTR_MESSAGE));
            incident.setCoordinate(result.getDouble(ATTR_LATITUDE),
                  result.getDouble(ATTR_LONGITUDE));

            incidents.add(incident);
         }

         skip = skip + results.length();
      } while (results.length() == 50);

      return incidents;
   }

   private ArrayList<TrafficImage> retrieveTrafficImages() throws IOException, JSONException {
      ArrayList<TrafficImage> timages = new ArrayList<TrafficImage>();

      // Paged exactly like retrieveIncidents.
      do {

         if (skip != 0)
            url = service.url("$skip=" + skip);
         else
            url = service.url();

         response = ServerUtilities.getRequest(ServerUtilities.getLTAHttpRequest(url));
         Log.i(tag, response);
         result = new JSONObject(response);
         results = result.getJSONArray(TRAFFIC_RESULTS);

         for (int i = 0; i < results.length(); i++) {
            result = results.getJSONObject(i);

            TrafficImage timage = new TrafficImage();
            timage.setUrl(result.getString(ATTR_IMAGEURL));
            timage.setId(result.getString(ATTR_CAMERAIMAGEID));
            timage.setCameraID(result.getString(ATTR_CAMERAID));
            timage.setCreatedDate(result.getString(ATTR_CREATEDATE));
            timage.setCoordinate(result.getDouble(ATTR_LATITUDE),
                  result.getDouble(ATTR_LONGITUDE));

            timages.add(timage);
         }

         skip = skip + results.length();
      } while (results.length() == 50);

      return timages;
   }

   private ArrayList<ParkingLot> retrieveParkingLots() throws IOException, JSONException {
      ArrayList<ParkingLot> lots = new ArrayList<ParkingLot>();

      // Paged exactly like retrieveIncidents.
      do {
         if (skip != 0)
            url = service.url("$skip=" + skip);
         else
            url = service.url();

         response = ServerUtilities.getRequest(ServerUtilities.getLTAHttpRequest(url));
         result = new JSONObject(response);
         results = result.getJSONArray(TRAFFIC_RESULTS);

         for (int i = 0; i < results.length(); i++) {
            result = results.getJSONObject(i);

            ParkingLot lot = new ParkingLot();
            // getInt throws JSONException when Lots is missing or not numeric, which ends the
            // whole listing.
            lot.setLots(result.getInt(ATTR_LOTS));
            lot.setArea(result.getString(ATTR_AREA));
            lot.setId(result.getString(ATTR_CARPARKID));
            lot.setCreatedDate(result.getString(ATTR_CREATEDATE));
            lot.setDevelopment(result.getString(ATTR_DEVELOPMENT));
            lot.setCoordinate(result.getDouble(ATTR_LATITUDE),
                  result.getDouble(ATTR_LONGITUDE));

            lots.add(lot);
         }

         skip = skip + results.length();
      } while (results.length() == 50);

      return lots;
   }

   /**
    * Downloads the page, cuts out the value attribute that follows the "erp_list" marker, and
    * parses it as records separated by ';' with comma-separated fields.
    */
   public ArrayList<ERPZone> retrieveERPGantries() throws IOException {

      String resString = ServerUtilities.getRequest(MYTRANSPORT_URL_ERP);
      int index = resString.indexOf("erp_list");
      resString = resString.substring(index);

      int erpValue = resString.indexOf("value");
      // Adding 7 skips the seven characters of value=" so the text starts at the first record.
      resString = resString.substring(erpValue + 7);

      // Keeps the text up to the closing "/> and also drops the one character just before that
      // quote.
      String strCutLast = resString.substring(0, resString.indexOf("\"/>") - 1);
      String[] erps = strCutLast.split(";");

      for (String erp : erps) {
         // Field 0 is the gantry id, 1 the zone id, 2 the name, 6 the latitude and 5 the
         // longitude; a record with fewer than seven fields throws ArrayIndexOutOfBoundsException.
         erpInfo = erp.split(",");
         zoneID = erpInfo[1];

         if (mapping.containsKey(zoneID))
            mGantries = mapping.get(zoneID);
         else {
            mGantries = new ArrayList<ERPGantry>();
            mapping.put(zoneID, mGantries);
         }

         lat = Double.parseDouble(erpInfo[6]);
         lon = Double.parseDouble(erpInfo[5]);

         mGantry = new ERPGantry();
         mGantry.setId(erpInfo[0]);
         mGantry.setName(erpInfo[2]);
         mGantry.setCoordinate(lat, lon);
         mGantries.add(mGantry);
      }

      // Builds one zone per distinct zone id; HashMap iteration gives no fixed zone order.
      for (String key : mapping.keySet()) {
         mERPZone = new ERPZone();
         mERPZone.setZoneID(key);
         mERPZone.setGantries(mapping.get(key));
         mERPZones.add(mERPZone);
      }

      return mERPZones;
   }

   /**
    * Scrapes up to eight rate tables for the zone's first gantry, builds one ERPType per non-empty
    * table, stores the list on the zone and returns it.
    */
   public ArrayList<ERPType> retrieveERPRates() throws IOException {

      ERPGantry g = mERPZone.getGantries().get(0);
      mERPTypes = new ArrayList<ERPType>();

      for (int i = 0; i < 8; i++) {
         // Table index i runs from 0 to 7: i / 2 picks the vehicle class and i % 2 the day type,
         // so i = 5 gives class 2, heavy goods vehicles or small buses, on Saturday.
         String cdsURL = new String(INTERACTIVEMAP_URL_ERPRATE + g.getId() + "_table_" + i + ".html");
         // Waits at most 5000 ms; a network or HTTP failure throws IOException out of the method.
         org.jsoup.nodes.Document doc = Jsoup.parse(new URL(cdsURL), 5000);
         Elements trs = doc.getElementsByTag("tr");

         // if empty, move on to next iteration
         if (trs.size() == 1)
            continue;

         mERPType = new ERPType();
         switch (i / 2) {
            case 0:
            mERPType.setVehicleType("Passenger Cars/Light Goods Vehicles/Taxis");
            break;
            case 1:
            mERPType.setVehicleType("Motorcycles");
            break;
            case 2:
            mERPType.setVehicleType("Heavy Goods Vehicles/Small Buses");
            break;
            case 3:
            mERPType.setVehicleType("Very Heavy Goods Vehicles/Big Buses");
            break;
         }

         switch (i % 2) {
            case 0:
            mERPType.setDayType("Weekdays");
            break;
            case 1:
            mERPType.setDayType("Saturday");
            break;
         }

         for (Element tr : trs) {
            mERPRate = new ERPRate();
            Elements td = tr.getElementsByTag("td");
            // Rows with no td cells are skipped.
            if (td.isEmpty())
               continue;

            // Each data row needs at least two td cells: a "start - end" time range and a dollar
            // amount.
            String[] time = td.get(0).text().split(" - ");
            mERPRate.setStartTime(time[0]);
            mERPRate.setEndTime(time[1]);

            // Strips the dollar sign and reformats to two decimals, so "$1.5" becomes "1.50";
            // non-numeric text throws NumberFormatException, which reaches doInBackground's catch.
            Double amt = Double.parseDouble(td.get(1).text().replace("$", ""));
            mERPRate.setChargeAmt(String.format("%.2f", amt));

            mERPType.addERPRate(mERPRate);
         }

         mERPTypes.add(mERPType);
      }

      mERPZone.setTypes(mERPTypes);
      return mERPTypes;
   }

}
