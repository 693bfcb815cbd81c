/*
 * Queries the OneMap rental-transaction service and converts each returned record, whether a
 * private-market or an HDB rental, into a PropertyData record. The nine-argument execute wraps the
 * criteria under this service's parameter names and adds a PNFlag chosen from the name and type.
 * It then hands the pairs to the varargs execute. doInBackground prepends the rental token and
 * callback, issues one GET and reads the Data array. Each element is matched first against the
 * private field set and then against the HDB field set, and is published through publishProgress
 * as soon as it is built.
 */
package com.gallelix.onemap.tasks;

import com.gallelix.onemap.fragments.PropertyResult;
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

public class PropertyRentalDataQueryTask extends BaseTask<NameValuePair, PropertyData, PropertyData> 
{

	// Property Search URL from OneMap
	public static final String URL_PROPERTY = "http://www.onemap.sg/RQAPI/Service1.svc/RetrieveTransactionDetails";
		
	
	// JSONObject Tags
	public static final String PROPERTY_SEARCH_RESULTS 	= "Data";
	
	// Token from OneMap 	
	public static final String RENTAL_TOKEN = "YOUR_ONEMAP_RENTAL_TOKEN";
	
	// Parameters for the REST API 
	public static final String PARAM_CALLBACK 	= "callback";
	public static final String VALUE_CALLBACK 	= "{callback}";	
	public static final String PARAM_PNFLAG 	= "PNFlag";
	
	// Query parameters
	public static final String PARAM_POSTAL 	= "PostalCode";		// Postal code 
	public static final String PARAM_NAME		= "ProjName";		// Name of property
	public static final String PARAM_STREET		= "StrtName";		// Street name
	public static final String PARAM_TYPE 		= "PropType";		// Property type
	public static final String PARAM_FROMDATE 	= "FromDate";		// From date
	public static final String PARAM_TODATE 	= "ToDate";			// To date 
	public static final String PARAM_LOWPRICE  	= "MinPrice";		// Minimum price
	public static final String PARAM_HIGHPRICE 	= "MaxPrice";		// Maximum price
	public static final String PARAM_SOURCE		= "PropSrc";			// Property source 
																// "H" = HDB
																// "U" = URA
	
	// Fields from HDB Result
	public static final String ATTR_HDB_TYPE 	= "FLAT_TYPE";
	/**
	 * The HDB set has no area or room field, so records built from it carry "-" as area and use
	 * the queryType constructor.
	 */
	public static final String ATTR_HDB_DATE 	= "COMMENCEMENT_MONTH";
	public static final String ATTR_HDB_PRICE	= "RENTAL_AMOUNT";
	
	// Fields from Private Result
	public static final String ATTR_PRIVATE_TYPE 	= "PropType";
	public static final String ATTR_PRIVATE_DATE 	= "DtOpt";
	public static final String ATTR_PRIVATE_AREA 	= "Area";
	public static final String ATTR_PRIVATE_PRICE	= "Price";
	/**
	 * Rooms is optional; it is not needed for a private record to be recognised.
	 */
	public static final String ATTR_PRIVATE_ROOM	= "Rooms";
	
	public static final String HDBTYPE			= "H";
	public static final String PRIVATETYPE 		= "U";		
	public static final String HDB_PNFLAG 		= "";
	public static final String PRIVATE_PNFLAG 	= "P";
	public PropertyRentalDataQueryTask(TaskListener callback) 
	{
		setTaskListener(callback);
	}	
	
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
		BasicNameValuePair flag;
		// The case-insensitive name check comes first, so this project name gets the HDB flag even
		// when its type would map to the private group.
		if(name.equalsIgnoreCase("Non-Landed Housing Development"))
		{
			flag = new BasicNameValuePair(PARAM_PNFLAG, HDB_PNFLAG);
		}
		else if(PropertyResult.getGroupString(type).equals("Private"))
		{
			flag = new BasicNameValuePair(PARAM_PNFLAG, PRIVATE_PNFLAG);
		}
		else
		{
			flag = new BasicNameValuePair(PARAM_PNFLAG, HDB_PNFLAG);
		}
		// The flag pair goes last, after the source pair, in the query string.
		execute(quePostal,queName,queStreet,queType,queFrom,queTo,queLow,queHigh,source, flag);
	}
	
	@Override
	protected PropertyData doInBackground(NameValuePair... params) 
	{
		if (params == null || params.length == 0) 
		{
			cancel(true);
			return null;
		}

		List<NameValuePair> URLparams = new LinkedList<NameValuePair>();

		// Include standard parameters
		URLparams.add(new BasicNameValuePair("token", 		RENTAL_TOKEN));
		URLparams.add(new BasicNameValuePair(PARAM_CALLBACK, VALUE_CALLBACK));

		// Include the list of attributes
		for (NameValuePair param : params)
			URLparams.add(param);

		// Construct search URL
		String paramString 	= URLEncodedUtils.format(URLparams, "utf-8");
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

			// If the Data key is missing, getJSONArray throws and the task returns null.
			JSONArray searchResults = jsonResp.getJSONArray(PROPERTY_SEARCH_RESULTS);

			// Parse each JSONObject and pass it on via publishProgress()
			for (int i = 0; i < searchResults.length(); ++i) 
			{
				if (isCancelled()) 
					return null;
	
				// Retrieved each result from JSON Array
				JSONObject result = searchResults.getJSONObject(i);
				
				if(!result.has("PageCount"))
				{
					// The private field set is tested first, so an element holding both sets is
					// read as a private rental.
					if (result.has(ATTR_PRIVATE_AREA) && result.has(ATTR_PRIVATE_PRICE) && 
							result.has(ATTR_PRIVATE_TYPE) && result.has(ATTR_PRIVATE_DATE))
					{
						// Rental records have no floor or lease, so both are left empty.
						String floor	=	"";
	
						String type		= 	result.getString(ATTR_PRIVATE_TYPE);
	
						String date		=	result.getString(ATTR_PRIVATE_DATE);
						String area		= 	result.getString(ATTR_PRIVATE_AREA);
						String price	=	result.getString(ATTR_PRIVATE_PRICE);
						String lease 	= 	"";
						
						int room;
						// A missing Rooms key or a "-" value gives 0, and "3" gives 3. Non-integer
						// text throws NumberFormatException, which the outer catch turns into a
						// null result for the whole query.
						if(result.optString(ATTR_PRIVATE_ROOM, "-").equals("-"))
						{
							room = 0;
						}
						else
						{
							room = Integer.parseInt(result.getString(ATTR_PRIVATE_ROOM));
						}
						// This constructor takes the room count and no queryType, unlike the HDB
						// branch below.
						PropertyData pd 	= new PropertyData(floor, type, date, area, price, lease, room);
						publishProgress(pd);
					}
					else if (result.has(ATTR_HDB_DATE) && result.has(ATTR_HDB_PRICE) && 
							result.has(ATTR_HDB_TYPE))
					{
						String floor	=	"";
	
						// Flat types reuse the property-task labels, e.g. "4" gives "4-rm " and
						// unrecognised text gives "".
						String type		= 	PropertyDataQueryTask.getRoomType(result.getString(ATTR_HDB_TYPE));
	
						String date		=	result.getString(ATTR_HDB_DATE);
						String area		= 	"-";
						String price	=	result.getString(ATTR_HDB_PRICE);
						String lease 	= 	"";
						// Marks the record as a rental, in contrast to "Property" in
						// PropertyDataQueryTask.
						String queryType = "Rental";
						PropertyData pd 	= new PropertyData(floor, type, date, area, price, lease, queryType);
						publishProgress(pd);
					}
				}
			}
		} 
		catch (Exception e) 
		{
			// Records already published stay with the listener; the null return only reports that
			// the run did not finish.
			e.printStackTrace();
			return null;
		}
		// An empty PropertyData marks normal completion, because each record was delivered through
		// publishProgress.
		return new PropertyData();
	}
}
