package com.gallelix.onemap.utilities;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import com.gallelix.onemap.activities.SplashScreen;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

public final class ServerUtilities {

	/** Declaring the constants */
	public static final String ACCESS_KEY = "YOUR_ONEMAP_ACCESS_KEY";
	public static final String TOKEN_1 = "YOUR_ONEMAP_TOKEN";
	public static final String TOKEN = createToken();
	public static final String URL_SCH = "http://www.onemap.sg/SchoolDataApi/Services.svc/searchSchools?token="+ TOKEN;
	public static final String URL_BUS = "http://www.onemap.sg/BusServiceAPI/Service1.svc/getBusSvcNos?token="+TOKEN;

	/** Creating the shared preferences */
	Context mContext = SplashScreen.getContextOfApplication();
	SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mContext);
	
	/** Private constructor; instances are only created internally to access the non static methods */
	private ServerUtilities(){};
	
	/**
	 * Method is used to create the instance of token depending on the proper validity and returns the same
	 * 
	 * @return token value which is either existing or newly generated
	 */
	public static String createToken(){
		
		String tokenVal = "";
		/** Creating the instance of the object to access the non static methods */		
		ServerUtilities su = new ServerUtilities();
		/** Initialising the variables required to compare the date */
		SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
		String strExistDate = su.getExistingTokenDate();
		try{
			Date currentDate = sdf.parse(sdf.format(new Date()));
			Date existingDate = sdf.parse(strExistDate);
			
			if((su.getExistingTokenValue().equals("null")) || su.getExistingTokenValue().contains("Invalid")){
				tokenVal = su.getNewToken();
			}else{
				if(currentDate.after(existingDate)){
					/** If current date is after the validity of existing token request token service for new token */
					tokenVal = su.getNewToken();
				}else{
					tokenVal = su.getExistingTokenValue();
				}
			}
		}catch(Exception ex){
			ex.printStackTrace();
		}
		return tokenVal;
	}

	/**
	 * Method is used to set the shared preferences
	 * 
	 */
	public void setSharedPreferences(String tokenValue, String tokenDate){
		SharedPreferences preferences = mContext.getApplicationContext().getSharedPreferences("MyToken", 0);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putString("token", tokenValue );
		editor.putString("tokenStrDate", tokenDate);
		editor.commit();
	}

	/**
	 * Method is used to get the existing token value from the value which is last saved to the preference
	 * Will return the string "null" in-case the token is not present
	 *
	 * @return The token value which is last saved along with the date
	 */
	public String getExistingTokenValue(){
		SharedPreferences preferences = mContext.getApplicationContext().getSharedPreferences("MyToken", 0);
		String tokenValue = preferences.getString("token","null");
		return tokenValue;
	}
	
	/**
	 * Method is used to get the existing token save date from the value which is last saved to the preference
	 * Will return 01/01/2000 as the value if the token is not present
	 * 
	 * @return The token save date along with the date
	 */	
	public String getExistingTokenDate(){
		SharedPreferences preferences = mContext.getApplicationContext().getSharedPreferences("MyToken", 0);
		String tokenDate = preferences.getString("tokenStrDate","01/01/2000");
		return tokenDate;
	}
	
	/**
	 * Method is use to get the new token using the token service if the existing token has expired or if not present
	 * The new token is sent to the preference to be saved along with the current date for further update and return of the same
	 * 
	 *  @return The token of the newly generated token which is saved to the preference
	 */
	public String getNewToken(){
		
	    int TIMEOUT_MILLISEC = 30000;
	    HttpParams httpParams = new BasicHttpParams();
	    HttpConnectionParams.setConnectionTimeout(httpParams, TIMEOUT_MILLISEC);
	    HttpConnectionParams.setSoTimeout(httpParams, TIMEOUT_MILLISEC);  
		String subRes = "";
		boolean status = true;
		DefaultHttpClient httpclient = new DefaultHttpClient(httpParams);
		try{
			HttpPost httppost = new HttpPost("https://www.onemap.sg/AuthServices/TokenService.svc/GetNewToken");
			/** Set headers to JSON */
	        httppost.setHeader("Accept", "application/json");
	        httppost.setHeader("Content-type", "application/json");
	        JSONObject json = new JSONObject();
	        /** Pass the access key with post to generate the new token code */
	        json.put("AccessKey", ServerUtilities.ACCESS_KEY);
			httppost.setEntity(new StringEntity(json.toString(), "UTF-8"));
			HttpResponse response = httpclient.execute(httppost);
			/** Get the response to parse and get the token value and write it into the preference */
	        String responseStr = EntityUtils.toString(response.getEntity());
	        /** Check for the response code which should be either 200(OK) or 201(CREATED) if the response is success */
	        if (response.getStatusLine().getStatusCode() != 200 && response.getStatusLine().getStatusCode() != 201) {
	            throw new RuntimeException("Failed: HTTP error code: " + response.getStatusLine().getStatusCode());
	        }
	        subRes = responseStr.substring(10, responseStr.length()-2);
		}catch(Exception e){
			e.printStackTrace();
			Log.d("Error", "Cannot Estabilish Connection");
			status = false;
		}finally{
			httpclient.getConnectionManager().shutdown();
		}
		if(status){
			SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
			String existDate = sdf.format(new Date());
			setSharedPreferences(subRes, existDate);
		}
		return subRes;
	}
	

    
    /**
     * Helper method to create HTTP request for LTA Developer Backed Requests
     */
    public static final HttpGet getLTAHttpRequest(String url){
        
    	HttpGet request = new HttpGet(url);
        
    	request.setHeader("AccountKey", "YOUR_LTA_ACCOUNT_KEY");
        request.setHeader("UniqueUserID", "YOUR_LTA_UNIQUE_USER_ID");
        request.setHeader("accept", "application/json");
        
        return request;
    }
    
	private static HttpClient mClient;

	/**
	 * Gets the default client for connections, implementing timeout if
	 * devices takes too long to send a response
	 * 
	 * @return the {@link HttpClient} with default settings set in place
	 */
	public static final HttpClient getDefaultClient() {
		if (mClient == null) {
			mClient = new DefaultHttpClient();
			ClientConnectionManager mgr = mClient.getConnectionManager();

			HttpParams hparams = mClient.getParams();
			ClientConnectionManager conman
			= new ThreadSafeClientConnManager(hparams,
					mgr.getSchemeRegistry());

			mClient = new DefaultHttpClient(conman, hparams);
			HttpConnectionParams.setConnectionTimeout(
					hparams, CONN_TIMEOUT);
			HttpConnectionParams.setSoTimeout(hparams, CONN_TIMEOUT);
			ConnManagerParams.setTimeout(hparams, CONN_TIMEOUT);
		}

		return mClient;
	}

	private static final int CONN_TIMEOUT = 30 * 1000;

	public static String getRequest(String url) throws IOException {
		HttpGet request = new HttpGet(url);

		return getRequest(request);
	}

	public static String getRequest(HttpGet request) throws IOException {

		ResponseHandler<String> handler =
				new BasicResponseHandler();

		final DefaultHttpClient client = new DefaultHttpClient();
		final HttpParams params = client.getParams();
		HttpConnectionParams.setConnectionTimeout(params, 10000);
		HttpConnectionParams.setSoTimeout(params, 10000);
		ConnManagerParams.setTimeout(params, 10000L);

		try {
			return client.execute(request, handler);
		} finally {
			client.getConnectionManager().shutdown();
		}
	}

	/**
	 * Abstract class containing base constants used for all API calls
	 */
	public static abstract class API {

		private API() { throw new UnsupportedOperationException(); }

		/**
		 * QUERY for TOKEN from user during requests
		 */
		public static final String PARAM_TOKEN = "token";

		protected static final String BASE_URL
		= "http://www.onemap.sg/API/services.svc";
	}

	/**
	 * Constants for the basic search request (geocode)
	 */
	public static final class AddressSearch extends ServerUtilities.API {

		private AddressSearch() { throw new UnsupportedOperationException(); }

		public static final String URL = BASE_URL + "/basicSearch";

		public static final String
		PARAM_SEARCHVAL = "searchVal";

		public static final String
		PARAM_GEOM = "returnGeom";

		public static final String
		PARAM_OTPTFLDS = "otptFlds";

		public static final String
		PARAM_RSET = "rset";

		/**
		 * QUERY of keyword within an address.
		 */
		public static final String
		PARAM_WC = "wc";
	}

	/**
	 * API GEOCODE using basic address service
	 */
	public static final class ReverseGeocode extends ServerUtilities.API {

		private ReverseGeocode() { throw new UnsupportedOperationException(); }

		/**
		 * Reverse geocode endpoint of the basic service
		 */
		public static final String URL = BASE_URL + "/revgeocode";

		public static final String PARAM_LOCATION = "location";
	}

	/**
	 * API search for directions
	 */
	public static final class GetDirections extends ServerUtilities.API {

		private GetDirections() { throw new UnsupportedOperationException(); }

		public static final String URL = BASE_URL + "/route/solve";

        public static final String PARAM_ROUTESTOPS = "routeStops";

        /**
		 * Route type to request directions for base on speed (fastest) or distance (shortest)
		 */
		public static final String PARAM_ROUTEOPTION = "routeOption";

		public static final String PARAM_ROUTEMODE = "routemode";

		/**
		 * Flag whether to avoid ERP or not
		 */
		public static final String PARAM_AVOIDERP = "avoidERP";

		public static final String PARAM_BARRIERS = "barriers";
		
	}
	
    /**
	 * Constants for the bus route services
	 */
	public static final class BusRouteServices extends ServerUtilities.API {

		private BusRouteServices() { throw new UnsupportedOperationException(); }

		public enum Method {
			LTA_BUS_ARRIVAL("BusArrival"),
			GET_BUS_ROUTE("getBR"),
			GET_AVAILABLE_DIRECTION("getAvDir"),
			SERVICE_AT_ROAD("routeOnRoad"),
			SHOW_ROUTE("showRoute"),
			GET_BUS_STOP("GetBS"),
			GET_BUS_SERVICES("GetBusServices"),
			ERP_RATES("ERPRateSet");

			private final String method;
			
			Method(String method) {
				this.method = method;
			}

			public String method() {
				return method;
			}

			public String url(String params) {
				return BASE_URL + method + "?" + params;
			}
			
			public String urlFromLTA() {
				return LTA_BASE_URL + method;
			}
			
			public String urlFromLTA(String params) {
				return LTA_BASE_URL + method + "?" + params;
			}
		}

		private static final String BASE_URL
		= "http://www.onemap.sg/BusServiceAPI/Service1.svc/";

		private static final String LTA_BASE_URL 
		= "http://datamall2.mytransport.sg/ltaodataservice/";

	}
	
	public static final class TrafficQueryServices extends ServerUtilities.API {

		private TrafficQueryServices() { throw new UnsupportedOperationException(); }

		public enum Method {
			ERP("ERP"),
			ERPRATE("ERPRATES"),
			INCIDENT("IncidentSet"),
			LIVE_CAMS("CameraImageSet"),
			PARKING_LOTS("CarParkSet");


			private final String method;


			Method(String method) {
				this.method = method;
			}

			public String method() {
				return method;
			}

			public String url() {
				return BASE_URL + method;
			}
			
			public String url(String params) {
				return url() + "?" + params;
			}
			
	
		}
		
		private static final String BASE_URL
		= "http://datamall.mytransport.sg/ltaodataservice.svc/";
		
	}
	
	
	/**
	 * API to get schools info
	 */
	public static final class SchoolQuery extends ServerUtilities.API{

		private SchoolQuery() { throw new UnsupportedOperationException(); }

		private static final String BASE_URL
		= "http://www.onemap.sg/schooldataAPI/Services.svc";

		public static final String URL_GETSCHOOLS = BASE_URL  + "/getSchools";

		public static final String URL_GETIMAGE = BASE_URL  + "/getImage";

		public static final String
		PARAM_SCHOOLNAME = "schoolname";

		public static final String
		PARAM_HBN = "hbn";

		public static final String PARAM_LOCATION = "location";

		public static final String PARAM_POSTAL_CODE = "postalCode";
	}

	/**
	 * API to get bus arrival time
	 */
	public static final class GetBusArrivalTime extends ServerUtilities.API{

		private GetBusArrivalTime() { throw new UnsupportedOperationException(); }

		/** Built on the bus service base URL below */
		public static final String URL = GetBusArrivalTime.Base_URL + "/GetBusArrivalTime";

		private static final String Base_URL
		= "http://www.onemap.sg/BusServiceAPI/Service1.svc";

		public static final String
		PARAM_STOPNO = "stopno";

		public static final String
		PARAM_SERVICE ="svc";

	}

	public static final class LandQuery extends ServerUtilities.API{
		
		private LandQuery() { throw new UnsupportedOperationException(); }
		
		private static final String BASE_URL
		= "http://www.onemap.sg/SystemServices/Services.svc";
		
		public static final String URL = BASE_URL + "/querytask";
		
		public static final String PARAM_TYPE = "queryType";
		public static final String PARAM_POINT = "queryPoint";
		
		public enum QUERY_TYPE{
			
			LANDLOT("LANDLOT"),
			LOTSEARCH("LOTSEARCH"),
			LANDOWNER("LANDOWNER");
			
			
			private final String text;
			
			QUERY_TYPE(String text){
				this.text = text;
			}
			
			@Override
			public String toString()
			{
				return text;
			}
		}
		
		public static final String TYPE_LANDLOT = "LANDLOT";
		public static final String TYPE_LOTSEARCH = "LOTSEARCH";
		public static final String TYPE_LANDOWNER = "LANDOWNER";
		
	}

}
