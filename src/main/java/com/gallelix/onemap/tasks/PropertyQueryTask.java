/*
 * Searches OneMap for properties either around a map point or within a postal district, and turns
 * each located building into a Property record. The nine-argument execute converts the group into
 * a source code. It then sends either a point-and-radius pair set or a district pair set to the
 * varargs execute, depending on searchOption. doInBackground adds the token and callback and picks
 * the getPropsR or getProps endpoint according to whether a district was recorded. It issues the
 * GET and publishes each complete result as it is parsed, and the public counters tally the
 * published records by type code.
 */
package com.gallelix.onemap.tasks;

import android.util.Log;

import com.gallelix.onemap.listeners.TaskListener;
import com.gallelix.onemap.objectmodel.Property;
import com.gallelix.onemap.utilities.ServerUtilities;

import java.util.LinkedList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class PropertyQueryTask extends BaseTask<NameValuePair, Property, Property> 
{
	/**
	 * Incremented once per published record in doInBackground and not reset there, so after a run
	 * they hold the HDB and private totals for the response.
	 */
	public int counthdb = 0;
	public int countprivate = 0;
	
	/**
	 * getPropsR serves point searches and getProps serves district searches; postalDistrictValue
	 * decides which one is used.
	 */
	public static final String URL_PROPERTY = "http://www.onemap.sg/PPAPI/Services.svc/getPropsR";
	public static final String URL_PROPERTY_AREA = "http://www.onemap.sg/PPAPI/Services.svc/getProps";

	// JSONObject Tags
	public static final String PROPERTY_SEARCH_RESULTS 	= "PQResults";

	// Token from OneMap 	
	public static final String PROPERTY_TOKEN = "YOUR_ONEMAP_PROPERTY_TOKEN";

	// Parameters for the REST API 
	public static final String PARAM_CALLBACK 	= "callback";
	public static final String VALUE_CALLBACK 	= "{callback}";	
	
	// Query parameters
	public static final String PARAM_POINT 		= "cp";			// Coordinate
	/**
	 * Key for the search radius; its value comes from optionValue in a map search.
	 */
	public static final String PARAM_BUFFER 	= "r";		
	public static final String VALUE_BUFFER 	= "1";
	public static final String PARAM_TYPE 		= "pt";			// Property type
	public static final String PARAM_FROMDATE 	= "stp";		// From date
	public static final String PARAM_TODATE 	= "etp";		// To date 
	public static final String PARAM_LOWPRICE  	= "sprice";		// Minimum price
	public static final String PARAM_HIGHPRICE 	= "eprice";		// Maximum price
	public static final String PARAM_SOURCE		= "HU";			// Property source 
	// "H" = HDB
	// "U" = URA

	// Fields from result from OneMap 
	public static final String ATTR_X			= "X_ADDR";	
	public static final String ATTR_Y			= "Y_ADDR";	
	public static final String ATTR_ROADNAME	= "RN";	
	public static final String ATTR_BLOCKNAME	= "BN";	
	public static final String ATTR_PD			= "PD";	
	public static final String ATTR_BLOCKNUM	= "H_B_N";
	public static final String ATTR_POSTAL		= "PC";	
	public static final String ATTR_TYPE		= "PTYP";	

	public static final String OPTIONVALUE 	= "optionValue";
	public static final String SEARCHOPTION = "searchOption";
	public static final String PARAM_PDVALUE = "pdc";			
	
	public static final String HDBTYPE			= "H";
	public static final String PRIVATETYPE 		= "U";		
	public PropertyQueryTask(TaskListener callback) 
	{

		setTaskListener(callback);
	}	
	/**
	 * Set only by the area branch of execute, before the request starts, so that doInBackground
	 * can switch to the district endpoint.
	 */
	private String postalDistrictValue = null;
	
	public void execute(String point, String type, String sp, String ep, String sPrice, String ePrice, String group, String searchOption, String optionValue) 
	{
		BasicNameValuePair type1 	= new BasicNameValuePair(PARAM_TYPE, type);
		BasicNameValuePair from 	= new BasicNameValuePair(PARAM_FROMDATE, sp);
		BasicNameValuePair to 		= new BasicNameValuePair(PARAM_TODATE, ep);
		BasicNameValuePair low 		= new BasicNameValuePair(PARAM_LOWPRICE, sPrice);
		BasicNameValuePair high 	= new BasicNameValuePair(PARAM_HIGHPRICE, ePrice);
		BasicNameValuePair source;
		// Only the exact string "Private" selects source U; any other group, including differently
		// cased text, selects H.
		if(group.equals("Private"))
		{
			source = new BasicNameValuePair(PARAM_SOURCE, PRIVATETYPE);
		}
		else
		{
			source = new BasicNameValuePair(PARAM_SOURCE, HDBTYPE);
		}
		// A searchOption other than "map" or "area" starts no request, so the listener gets no
		// result at all.
		if(searchOption.equals("map"))
		{
			BasicNameValuePair quePoint 	= new BasicNameValuePair(PARAM_POINT, point);
			// In a map search optionValue is the radius, e.g. "1" gives r=1 next to cp=<point>.
			BasicNameValuePair bufferVariable	= new BasicNameValuePair(PARAM_BUFFER, optionValue);
			execute(quePoint, type1, from, to, low, high, source, bufferVariable);
		}
		else if(searchOption.equals("area"))
		{
			BasicNameValuePair pd = new BasicNameValuePair(PARAM_PDVALUE, optionValue);
			// This must be assigned before the execute call below, because doInBackground reads it
			// to choose the endpoint.
			postalDistrictValue = optionValue;
			execute(type1, from, to, low, high, source, pd);
		}
	}

	@Override
	protected Property doInBackground(NameValuePair... params) 
	{
		if (params == null || params.length == 0) 
		{
			Log.i("PropertyQueryTask", "PARAM NULL");
			cancel(true);
			return null;
		}
		// The count tells the two modes apart: 8 pairs for a map search and 7 for an area search.
		Log.i("PropertyQueryTask", "params length: " + params.length);

		List<NameValuePair> URLparams = new LinkedList<NameValuePair>();

		// Include standard parameters
		URLparams.add(new BasicNameValuePair("token", 		PROPERTY_TOKEN));
		URLparams.add(new BasicNameValuePair(PARAM_CALLBACK, VALUE_CALLBACK));

		// Include the list of attributes
		for (NameValuePair param : params)
			URLparams.add(param);

		// Construct search URL
		String paramString 	= URLEncodedUtils.format(URLparams, "utf-8");
		String url;
		// A null value means no district was recorded, so the point endpoint is used.
		if(postalDistrictValue==null)
		{
			url 			= URL_PROPERTY + "?" + paramString;
		}
		else
		{
			url 			= URL_PROPERTY_AREA + "?" + paramString;
		}

		// Get HTTP Client and Response Handler
		HttpClient client 				= ServerUtilities.getDefaultClient();
		HttpGet get 					= new HttpGet(url);
		ResponseHandler<String> handler = new BasicResponseHandler();

		try 
		{
			// Submit request, and get result
			String response 	= client.execute(get, handler);
			JSONObject jsonResp = new JSONObject(response);

			JSONArray searchResults = jsonResp.getJSONArray(PROPERTY_SEARCH_RESULTS);

			// Parse each JSONObject and pass it on via publishProgress()
			for (int i = 0; i < searchResults.length(); ++i) 
			{
				if (isCancelled()) 
					return null;
				
				// Retrieved each result from JSON Array
				JSONObject result = searchResults.getJSONObject(i);
				
				// PageCount elements are skipped; the rest are checked for the six required keys
				// before use.
				if(!result.has("PageCount"))
				{
					if (result.has(ATTR_X) && result.has(ATTR_Y) && result.has(ATTR_ROADNAME)
							&&
							result.has(ATTR_BLOCKNUM) && result.has(ATTR_TYPE) && result.has(ATTR_POSTAL))
					{
						String road		=	result.getString(ATTR_ROADNAME);

						// Coordinates are joined as "x,y", e.g. X_ADDR "28983.8" and Y_ADDR
						// "33554.2" give "28983.8,33554.2".
						String xy		=	result.getString(ATTR_X) 
								+ "," 
								+ result.getString(ATTR_Y);

						String pc		= 	result.getString(ATTR_POSTAL);
						String block	=	result.getString(ATTR_BLOCKNUM);
						String type		= 	result.getString(ATTR_TYPE);

						Property pd 	= new Property(road, xy, type, pc, block);
						publishProgress(pd);
						// L, N and E count as private, matching the non-room categories in
						// PropertyDataQueryTask.getRoomType; every other code counts as HDB.
						if(type.equals("L") || type.equals("N") || type.equals("E"))
							countprivate++;
						else
							counthdb++;
					}
				}
			}
		} 
		catch (Exception e) 
		{
			// Records published before the failure remain with the listener, but the task result
			// is null.
			e.printStackTrace();
			return null;
		}
		// An empty Property marks normal completion; the real results went out through
		// publishProgress.
		return new Property();
	}
}
