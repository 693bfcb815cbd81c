/*
 * Looks up business details for one map coordinate from the OneMap business query service. The
 * single-string execute wraps the coordinate as the "coord" parameter and passes it to the
 * inherited execute. doInBackground then adds a fixed token, status "Live", code "All" and page
 * "1", sends a GET to getdetail and reads the "SearchResults" array. It copies each complete
 * business row into a string map, adds that map to a list held in the shared BizDetails object,
 * and returns that object. Calling without parameters cancels the task and returns null.
 */
package com.gallelix.onemap.tasks;

import android.util.Log;

import com.gallelix.onemap.listeners.TaskListener;
import com.gallelix.onemap.objectmodel.BizDetails;
import com.gallelix.onemap.utilities.ServerUtilities;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpParams;
import org.json.JSONArray;
import org.json.JSONObject;

	/**
	 * This class handles the POI info search services provided by OneMap
	 *
	 */
	public class BizDisplayDetailsTask extends BaseTask<NameValuePair, BizDetails, BizDetails>
	{
		
		/**
		 * The URL already ends in "?", so the encoded query string is appended straight after it.
		 */
		public static final String URL_BizDisplayInfo = "https://www.onemap.sg/bizQuery/Service1.svc/getdetail?";
		public static final String	PARAM_CODE		= "code";
		public static final String	PARAM_PNO	= "pno";
		public static final String ATTR_NM = "NM";
		public static final String ATTR_RNO = "RNO";
		public static final String ATTR_CODE = "CODE";
		public static final String ATTR_ADR = "ADR";
		public static final String ATTR_PC = "PC";
		public static final String ATTR_CTG = "CTG";
		public static final String ATTR_INDCD = "INDCD";
		public static final String ATTR_ST = "ST";
		public static final String ATTR_SEARCHRESULTS = "SearchResults";
		
		
		
		/**
		 * represents the coord parameter in the web service
		 */
		public static final String	PARAM_COORDINATE		= "coord";
		public static final String	PARAM_CTGCODE		= "ctgCode";
		public static final String	PARAM_STATUS		= "status";
		
		public static final String ATTR_INDUSTRYCODE = "IndustryCode";
		public static final String ATTR_CRD = "Crd";
		public static final String ATTR_NO = "No";
		public static final String ATTR_PAC = "PAC";
		public static final String ATTR_PAGECOUNT = "PageCount";
		public static final String PARAM_DISTANCE		= "dist";
		
		
		
		/**
		 * One result object per task instance; doInBackground returns it even when the request or
		 * the parsing throws, so a failed call yields a BizDetails with no rows added.
		 */
		BizDetails bd = new BizDetails();
		/**
		 * Lives as long as the task and is only ever appended to, so each call on the same
		 * instance adds its rows after those already collected.
		 */
		ArrayList<HashMap<String, String>> bizDetailsList = new ArrayList<HashMap<String, String>>();
		
		private JSONArray searchResults = null;

		public BizDisplayDetailsTask(TaskListener callback)
		{
			setTaskListener(callback);
		}

		/**
		 * The coordinate string is sent unchanged apart from URL encoding, so it must already be
		 * in the form the service expects.
		 */
		public void execute(String xy)
		{

			BasicNameValuePair paramCoord = new BasicNameValuePair(PARAM_COORDINATE, xy);
			execute(paramCoord);
		}

		@Override
		protected BizDetails doInBackground(NameValuePair... params)
		{
			if (params != null && params.length != 0)
			{
				// The token is added first because the log line below skips index 0 to keep it out
				// of the log; the caller's parameters follow the four fixed ones.
				List<NameValuePair> URLparams = new LinkedList<NameValuePair>();
				URLparams.add(new BasicNameValuePair("token", ServerUtilities.TOKEN));
				URLparams.add(new BasicNameValuePair(PARAM_STATUS, "Live"));
				URLparams.add(new BasicNameValuePair(PARAM_CODE, "All"));
				URLparams.add(new BasicNameValuePair(PARAM_PNO, "1"));
				for (NameValuePair param : params)
				{
					URLparams.add(param);
				}

				// Joins the pairs as name=value separated by "&", form-encoded in UTF-8; a
				// coordinate "30000,30000" becomes "coord=30000%2C30000".
				String paramString = URLEncodedUtils.format(URLparams, "utf-8");
				
				String url = URL_BizDisplayInfo + paramString;
				
				ResponseHandler<String> handler = new BasicResponseHandler();
				HttpGet get = new HttpGet(url);
				
				HttpParams httpParameters = new BasicHttpParams();
				
				// A new client is made for every call and its connection manager is shut down in
				// the finally block.
				DefaultHttpClient client = new DefaultHttpClient(httpParameters);

				// the token is kept out of the log
				Log.i("BizDisplayDetailsTask", "url:" + URL_BizDisplayInfo
						+ URLEncodedUtils.format(URLparams.subList(1, URLparams.size()), "utf-8"));

				try
				{
					String response = client.execute(get, handler);
					JSONObject jsonResponse = new JSONObject(response);

					// getJSONArray throws when "SearchResults" is missing; the catch below prints
					// the error and the method still returns bd.
					searchResults = jsonResponse.getJSONArray(ATTR_SEARCHRESULTS);
					// looping through All companys listing
					for (int i = 0; i < searchResults.length(); i++)
					{
					
						JSONObject obj = searchResults.getJSONObject(i);
						// A row that carries PageCount is skipped, as is any row lacking even one
						// of the eight business attributes, so only complete business records
						// reach the list.
						if (!obj.has(ATTR_PAGECOUNT) && obj.has(ATTR_NM) && obj.has(ATTR_RNO) && obj.has(ATTR_CODE)
								&& obj.has(ATTR_ADR) && obj.has(ATTR_PC) && obj.has(ATTR_CTG) && obj.has(ATTR_INDCD)
								&& obj.has(ATTR_ST))
						{

							String name = obj.getString(ATTR_NM);
							String registrationNo = obj.getString(ATTR_RNO);
							String bizCatCode = obj.getString(ATTR_CODE);
							String address = obj.getString(ATTR_ADR);
							String postalCode = obj.getString(ATTR_PC);
							String catDescription = obj.getString(ATTR_CTG);
							String catCodeDescription = obj.getString(ATTR_INDCD);
							String bizStatus = obj.getString(ATTR_ST);
							// tmp hashmap for single marker info
							HashMap<String, String> bizDetails = new HashMap<String, String>();

							// The map keys are the JSON attribute names, so readers of the list
							// look up values with the same ATTR_ constants.
							bizDetails.put(ATTR_NM, name);
							bizDetails.put(ATTR_RNO, registrationNo);
							bizDetails.put(ATTR_CODE, bizCatCode);
							bizDetails.put(ATTR_ADR, address);
							bizDetails.put(ATTR_PC, postalCode);
							bizDetails.put(ATTR_CTG, catDescription);
							bizDetails.put(ATTR_INDCD, catCodeDescription);
							bizDetails.put(ATTR_ST, bizStatus);
							bizDetailsList.add(bizDetails);
							// The same list instance is set again after each row, so bd holds
							// every row gathered so far, and the task type is only set once at
							// least one row matched.
							bd.setBizDetails(bizDetailsList);
							bd.setTypeOfTask(bd.GET_DETAILS);
						}

					}

					
				}catch (Exception ex)
				{
					ex.printStackTrace();

				}finally
				{
					// Runs after success or failure, before the result is returned.
					client.getConnectionManager().shutdown();
				}
				return bd;
			}
			else
			{
				Log.i("BizQueryTask", "PARAM NULL");
				// Empty or null parameters end the task as cancelled with no request sent.
				this.cancel(true);

				return null;
			}

		}

	}
