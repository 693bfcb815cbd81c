/*
 * Queries the OneMap property-details service with search criteria and turns each returned
 * transaction into a PropertyData record. The nine-argument execute wraps each criterion in a
 * name-value pair under its query key and passes the pairs to the varargs execute. doInBackground
 * then prepends the token, callback and pnFlag pairs, URL-encodes everything as UTF-8 and issues
 * one GET. Each complete element of the PQResults array is converted and handed to publishProgress
 * as soon as it is built, so results arrive one at a time. The return value is an empty
 * PropertyData when the loop finishes, and null on empty input, cancellation or any exception.
 */
package com.gallelix.onemap.tasks;

import com.gallelix.onemap.listeners.TaskListener;
import com.gallelix.onemap.objectmodel.PropertyData;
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

public class PropertyDataQueryTask extends BaseTask<NameValuePair, PropertyData, PropertyData> 
{

	// Property Search URL from OneMap
	public static final String URL_PROPERTY = "http://www.onemap.sg/PPAPI/Services.svc/propDetails";

	// JSONObject Tags
	public static final String PROPERTY_SEARCH_RESULTS 	= "PQResults";
	
	// Token from OneMap 	
	public static final String PROPERTY_TOKEN = 
			"YOUR_ONEMAP_PROPERTY_TOKEN";
	
	public static final String RENTAL_TOKEN = 
			"YOUR_ONEMAP_RENTAL_TOKEN";
	
	// Parameters for the REST API 
	public static final String PARAM_CALLBACK 	= "callback";
	public static final String VALUE_CALLBACK 	= "{callback}";	
	public static final String PARAM_PNFLAG 	= "pnFlag";
	public static final String VALUE_PNFLAG 	= "P";
	
	// Query parameters
	public static final String PARAM_POSTAL 	= "pc";			// Postal code 
	public static final String PARAM_NAME		= "pn";			// Name of property
	public static final String PARAM_STREET		= "sn";			// Street name
	public static final String PARAM_TYPE 		= "pt";			// Property type
	public static final String PARAM_FROMDATE 	= "stp";		// From date
	public static final String PARAM_TODATE 	= "etp";		// To date 
	public static final String PARAM_LOWPRICE  	= "sprice";		// Minimum price
	public static final String PARAM_HIGHPRICE 	= "eprice";		// Maximum price
	public static final String PARAM_SOURCE		= "HU";			// Property source 
																// "H" = HDB
																// "U" = URA
	
	// Fields from result from OneMap 
	public static final String ATTR_M 			= "M";
	public static final String ATTR_AREA 		= "FA_SQM";
	public static final String ATTR_DATE 		= "PROPCREDT";
	public static final String ATTR_FLOOR 		= "FL";
	public static final String ATTR_PRICE 		= "PRI";
	public static final String ATTR_TYPE 		= "PTYP";
	public static final String ATTR_LEASE		= "TEN";
	public static final String ATTR_SOURCE 		= "SRC";
	
	/**
	 * Compared against the SRC field of each result to choose how the TEN field is split into
	 * tenure and lease.
	 */
	public static final String HDBTYPE			= "H";
	public static final String PRIVATETYPE 		= "U";		
	public PropertyDataQueryTask(TaskListener callback) 
	{
		setTaskListener(callback);
	}	
	
	/**
	 * Each argument is placed under the key in the same position, so sp and ep become stp and etp,
	 * and group becomes the value of the HU key; the arguments are not checked or trimmed.
	 */
	public void execute(String postal, String name, String street, 
			String type, String sp, String ep, String sPrice, String ePrice, String group) 
	{
		BasicNameValuePair quePostal	= new BasicNameValuePair(PARAM_POSTAL, postal);
		BasicNameValuePair queName 		= new BasicNameValuePair(PARAM_NAME, name);
		BasicNameValuePair queStreet 	= new BasicNameValuePair(PARAM_STREET, street);
		BasicNameValuePair queType 		= new BasicNameValuePair(PARAM_TYPE, type);
		BasicNameValuePair queFrom 		= new BasicNameValuePair(PARAM_FROMDATE, sp);
		BasicNameValuePair queTo 		= new BasicNameValuePair(PARAM_TODATE, ep);
		BasicNameValuePair queLow 		= new BasicNameValuePair(PARAM_LOWPRICE, sPrice);
		BasicNameValuePair queHigh 		= new BasicNameValuePair(PARAM_HIGHPRICE, ePrice);
		BasicNameValuePair source 		= new BasicNameValuePair(PARAM_SOURCE, group);


		
		// After the standard pairs, the query string lists the pairs in this order.
		execute(quePostal,queName,queStreet,queType,queFrom,queTo,queLow,queHigh,source);
	}

	@Override
	protected PropertyData doInBackground(NameValuePair... params) 
	{
		// With no criteria there is nothing to search, so the task cancels itself instead of
		// sending a bare request.
		if (params == null || params.length == 0) 
		{
			cancel(true);
			return null;
		}

		List<NameValuePair> URLparams = new LinkedList<NameValuePair>();

		// Include standard parameters
		URLparams.add(new BasicNameValuePair("token", 		PROPERTY_TOKEN));
		// The standard pairs are placed ahead of the caller's criteria, so they lead the query
		// string.
		URLparams.add(new BasicNameValuePair(PARAM_CALLBACK, VALUE_CALLBACK));
		URLparams.add(new BasicNameValuePair(PARAM_PNFLAG, 	VALUE_PNFLAG));
		
		// Include the list of attributes
		for (NameValuePair param : params)
			URLparams.add(param);

		// Construct search URL
		String paramString 	= URLEncodedUtils.format(URLparams, "utf-8");
		// URLEncodedUtils form-encodes each value, so a street such as "Ang Mo Kio" is sent as
		// Ang+Mo+Kio.
		String url 			= URL_PROPERTY + "?" + paramString;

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
				
				// Elements carrying a PageCount key are skipped; only the remaining elements are
				// read as transactions.
				if(!result.has("PageCount"))
				{
					if (result.has(ATTR_FLOOR) && result.has(ATTR_AREA) && 
							result.has(ATTR_DATE) && result.has(ATTR_PRICE) && 
							result.has(ATTR_TYPE) && result.has(ATTR_M) && 
							result.has(ATTR_SOURCE) && result.has(ATTR_LEASE))
					{
					String floor	=	result.getString(ATTR_FLOOR);
	
					String type;
					// Room-code labels from getRoomType end in a space so that a suffix can be
					// appended, e.g. PTYP "4" with M "A" gives "4-rm A", while M "NA" leaves "4-rm
					// ".
					if(result.getString(ATTR_M).equals("NA"))
					{
						type 		= getRoomType(result.getString(ATTR_TYPE));
					}
					else
					{
						type 		= getRoomType(result.getString(ATTR_TYPE)) + result.getString(ATTR_M);
					}
					// Only an unsuffixed "N" type (M equal to "NA") matches here, because any
					// appended suffix breaks the equality.
					if(type.equalsIgnoreCase("Apartments/Condominiums"))
					{
						type = "Aptmt/Condo";
					}			
					String date		=	result.getString(ATTR_DATE);
					String area		= 	result.getString(ATTR_AREA);
					String price	=	result.getString(ATTR_PRICE);
					String queryType = "Property";
					
					String tenure;
					String lease 	 = "-";
					// For source H the whole TEN text becomes the lease and the tenure is fixed at
					// "99 years"; for other sources TEN is parsed below.
					if (result.getString(ATTR_SOURCE).equals(HDBTYPE))
					{
						lease 	= result.getString(ATTR_LEASE);
						tenure	= "99 years";
					}
					else // private 
					{
						// Each private branch keeps lease at "-" unless TEN can be split, e.g. "99
						// yrs-2010" gives tenure "99 yrs" and lease "2010".
						if(result.getString(ATTR_LEASE).equals("Freehold"))
						{
							tenure = "Freehold";
						}
						else if(result.getString(ATTR_LEASE).contains("-"))
						{
							String[] strArray = result.getString(ATTR_LEASE).split("-");
							tenure = strArray[0];
							lease = strArray[1];
						}
						else if(result.getString(ATTR_LEASE).contains(" lease commencing from "))
						{
							// For example, "99 yrs lease commencing from 1995" gives tenure "99
							// yrs" and lease "1995".
							String[] strArray = result.getString(ATTR_LEASE).split(" lease commencing from ");
							tenure = strArray[0];
							lease = strArray[1];
						}
						else
						{
							// Unrecognised text is kept whole as the tenure, with the lease left
							// at "-".
							tenure = result.getString(ATTR_LEASE);
						}
					}
					// queryType "Property" marks these records apart from the "Rental" records
					// built elsewhere.
					PropertyData pd 	= new PropertyData(floor, type, date, area, price, lease, queryType, tenure);
					publishProgress(pd);
					}
				}
			}
		} 
		catch (Exception e) 
		{
			// Network, HTTP, JSON and missing-key errors all end here; records already published
			// stay published, but the result is null.
			e.printStackTrace();
			return null;
		}
		// An empty PropertyData signals normal completion, because the actual data went out
		// through publishProgress.
		return new PropertyData();
	}

	/**
	 * Maps a type code to a display label: L, N and E give named categories, and codes 1 to 7,
	 * with or without a leading zero, give room labels; any other code, such as "08", gives "".
	 * The rental task also calls this for HDB flat types.
	 */
	public static String getRoomType(String type)
	{
		String typeString = "";
		if(type.equals("L"))
		{
			typeString = "Landed Property";
		}
		else if(type.equals("N"))
		{
			typeString = "Apartments/Condominiums";
		}
		else if(type.equals("E"))
		{
			typeString = "Exec Condominium";
		}
		else if(type.equals("01") || type.equals("1"))
		{
			typeString = "1-rm ";
		}
		else if(type.equals("02") || type.equals("2"))
		{
			typeString = "2-rm ";
		}
		else if(type.equals("03") || type.equals("3"))
		{
			typeString = "3-rm ";
		}		
		else if(type.equals("04") || type.equals("4"))
		{
			typeString = "4-rm ";
		}
		else if(type.equals("05") || type.equals("5"))
		{
			typeString = "5-rm ";
		}
		else if(type.equals("06") || type.equals("6"))
		{
			typeString = "Executive ";
		}
		else if(type.equals("07") || type.equals("7"))
		{
			typeString = "Multi Generation ";
		}
		return typeString;
	}
}
