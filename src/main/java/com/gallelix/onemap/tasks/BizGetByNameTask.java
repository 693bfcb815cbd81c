/*
 * Searches OneMap businesses by name, one page at a time. The four-string execute builds name,
 * code, status and rsetNo parameters and fixes the page size at 20 records. doInBackground puts
 * the token and callback "mr" first, sends a GET to getbyname and reads the "List" array. A row
 * with PageCount sets totalUnit, and each complete business row is copied into a string map. It
 * returns a new BizGetByName holding the gathered list and totalUnit. Errors are printed and the
 * result is still built from whatever was gathered.
 */
package com.gallelix.onemap.tasks;

import android.util.Log;

import com.gallelix.onemap.listeners.TaskListener;
import com.gallelix.onemap.objectmodel.BizGetByName;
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
	public class BizGetByNameTask extends BaseTask<NameValuePair, BizGetByName, BizGetByName>
	{
		
		/**
		 * The URL ends in "?", so the encoded query string follows it directly.
		 */
		public static final String URL_BizGetByName = "https://www.onemap.sg/bizQuery/Service1.svc/getbyname?";
		public static final String PARAM_NAME = "name";
		public static final String PARAM_CODE = "code";
		public static final String PARAM_STATUS = "status";
		/**
		 * Sent with the fixed value "20" by execute; rsetNo picks which result set is requested.
		 */
		public static final String PARAM_NUM_OF_RECORD = "nor";
		public static final String	PARAM_RSET_NO	= "rsetNo";
		public static final String ATTR_PAGECOUNT = "PageCount";
		
		public static final String ATTR_NM = "NM";
		public static final String ATTR_RNO = "RNO";
		public static final String ATTR_PC = "PC";
		public static final String ATTR_X = "X";
		public static final String ATTR_Y = "Y";
		public static final String ATTR_CTG = "CTG";
		public static final String ATTR_INDCD = "INDCD";
		public static final String ATTR_STD = "STD";
		public static final String ATTR_ADR = "ADR";
		public static final String ATTR_ST = "ST";
		public static final String VALUE_CALLBACK = "mr";
		public static final String PARAM_CALLBACK = "callback";
		private JSONArray list;
		/**
		 * Kept on the task and only appended to, so repeated calls on one instance add new rows
		 * after the earlier ones.
		 */
		ArrayList<HashMap<String, String>> bizByNameList = new ArrayList<HashMap<String, String>>();
		
		/**
		 * Stays null when no row carries PageCount, and that null is passed into the returned
		 * BizGetByName.
		 */
		String totalUnit;
		
		public BizGetByNameTask(TaskListener callback)
		{
			setTaskListener(callback);
		}

		public void execute(String name, String code, String status, String rset_no)
		{

		
			BasicNameValuePair paramName = new BasicNameValuePair(PARAM_NAME, name);
			BasicNameValuePair paramCode = new BasicNameValuePair(PARAM_CODE, code);
			BasicNameValuePair paramStatus = new BasicNameValuePair(PARAM_STATUS, status);
			BasicNameValuePair paramNumOfRecord = new BasicNameValuePair(PARAM_NUM_OF_RECORD, "20");
			BasicNameValuePair paramRsetNo = new BasicNameValuePair(PARAM_RSET_NO, rset_no);
			// Query order after the fixed pairs: name, code, status, nor, rsetNo; e.g.
			// ("cafe","All","Live","1") gives
			// "...&name=cafe&code=All&status=Live&nor=20&rsetNo=1".
			execute(paramName, paramCode, paramStatus, paramNumOfRecord, paramRsetNo);
		}

		@Override
		protected BizGetByName doInBackground(NameValuePair... params)
		{
			
			if (params != null && params.length != 0)
			{
				
				List<NameValuePair> URLparams = new LinkedList<NameValuePair>();
				// The token is first so that the log line can drop index 0 with subList.
				URLparams.add(new BasicNameValuePair("token", ServerUtilities.TOKEN));
				URLparams.add(new BasicNameValuePair(PARAM_CALLBACK, VALUE_CALLBACK));
				for (NameValuePair param : params)
				{
					URLparams.add(param);
				}

				String paramString = URLEncodedUtils.format(URLparams, "utf-8");
				String url = URL_BizGetByName + paramString;
				ResponseHandler<String> handler = new BasicResponseHandler();
				// the token is kept out of the log
				Log.i("BizGetByNameTask", "url:" + URL_BizGetByName
						+ URLEncodedUtils.format(URLparams.subList(1, URLparams.size()), "utf-8"));

				HttpGet get = new HttpGet(url);
				HttpParams httpParameters = new BasicHttpParams();
				// A new client is made for every call and shut down in the finally block.
				DefaultHttpClient client = new DefaultHttpClient(httpParameters);

				try
				{
					String response = client.execute(get, handler);
					JSONObject jsonResponse = new JSONObject(response);

					// A missing "List" key throws, goes to the catch, and the method still returns
					// a result with the rows gathered so far.
					list = jsonResponse.getJSONArray("List");
					// looping through All companys listing
					for (int i = 0; i < list.length(); i++)
					{
					
						JSONObject obj = list.getJSONObject(i);
						// If more than one row carries PageCount, the last one wins.
						if (obj.has(ATTR_PAGECOUNT))
							totalUnit = obj.getString(ATTR_PAGECOUNT);

						// All ten attributes, including X, Y and STD, must be present; a row
						// lacking any one is dropped without notice.
						if (!obj.has(ATTR_PAGECOUNT) && obj.has(ATTR_NM) && obj.has(ATTR_RNO) && obj.has(ATTR_ADR) && obj.has(ATTR_PC)
								&& obj.has(ATTR_CTG) && obj.has(ATTR_INDCD) && obj.has(ATTR_ST) && obj.has(ATTR_X)
								&& obj.has(ATTR_Y) && obj.has(ATTR_STD))
						{

							String name = obj.getString(ATTR_NM);
							String registrationNo = obj.getString(ATTR_RNO);
							String address = obj.getString(ATTR_ADR);
							String postalCode = obj.getString(ATTR_PC);
							String catDescription = obj.getString(ATTR_CTG);
							String catCodeDescription = obj.getString(ATTR_INDCD);
							String bizStatus = obj.getString(ATTR_ST);
							String x = obj.getString(ATTR_X);
							String y = obj.getString(ATTR_Y);
							String bizStatusD = obj.getString(ATTR_STD);

							// tmp hashmap for single marker info
							HashMap<String, String> bizGetByName = new HashMap<String, String>();

							// Keys match the JSON attribute names, so consumers read values back
							// with the same ATTR_ constants.
							bizGetByName.put(ATTR_NM, name);
							bizGetByName.put(ATTR_RNO, registrationNo);
							bizGetByName.put(ATTR_PC, postalCode);
							bizGetByName.put(ATTR_X, x);
							bizGetByName.put(ATTR_Y, y);
							bizGetByName.put(ATTR_CTG, catDescription);
							bizGetByName.put(ATTR_INDCD, catCodeDescription);
							bizGetByName.put(ATTR_STD, bizStatusD);
							bizGetByName.put(ATTR_ADR, address);
							bizGetByName.put(ATTR_ST, bizStatus);
							bizByNameList.add(bizGetByName);
						}

					}

				}
				catch (Exception ex)
				{
					ex.printStackTrace();

				}
				finally
				{
					client.getConnectionManager().shutdown();
				}
				// Built after the finally block, so it is also returned when the request or the
				// parsing failed.
				return new BizGetByName(bizByNameList, totalUnit);
			}
			else
			{
				Log.i("BizGetByNameTask", "PARAM NULL");
				// Empty or null parameters cancel the task and no request is sent.
				this.cancel(true);

				return null;
			}

		}

		
	}
