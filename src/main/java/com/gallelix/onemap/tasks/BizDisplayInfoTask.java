/*
 * Finds business locations near a coordinate, optionally filtered by business category, in up to
 * two HTTP requests. The four-argument execute stores the category code in a field and passes
 * coordinate, distance and status as parameters. When the category is not "All", doInBackground
 * first calls getCategory to turn it into a PAC code. It then calls disp with that code. Each
 * result row that has both a coordinate and a count becomes a new BizDetails, which is published
 * as progress, and the last one is returned. A failed request returns null, and a cancelled task
 * stops between rows.
 */
package com.gallelix.onemap.tasks;

import android.util.Log;

import com.gallelix.onemap.listeners.TaskListener;
import com.gallelix.onemap.objectmodel.BizDetails;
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

	/**
	 * This class handles the POI info search services provided by OneMap
	 * 这个类处理由OneMap提供的POI信息搜索服务
	 */
	public class BizDisplayInfoTask extends
			BaseTask<NameValuePair, BizDetails, BizDetails> {

		/**
		 * Neither URL ends in "?", so doInBackground adds "?" before the encoded query string.
		 */
		public static final String URL_BizDisplayInfo = "https://www.onemap.sg/bizQuery/Service1.svc/disp";
		public static final String URL_BizGetCategory = "https://www.onemap.sg/bizQuery/Service1.svc/getCategory";

		public static final String PARAM_CALLBACK = "callback";
		/**
		 * Sent as the literal text "{callback}", percent-encoded like any other value.
		 */
		public static final String VALUE_CALLBACK = "{callback}";

		public static final String PARAM_CODE = "code";
		public static final String PARAM_STATUS = "status";

		/**
		 * represents the coord parameter in the web service
		 */
		public static final String PARAM_COORDINATE = "coord";

		public static final String ATTR_CRD = "Crd";
		public static final String ATTR_NO = "No";
		public static final String PARAM_CTGCODE = "ctgCode";
		public static final String ATTR_PAC = "PAC";
		/**
		 * represents the dist parameter in the web service
		 */
		public static final String PARAM_DISTANCE = "dist";

		public static final String GET_CATEGORY_SEARCH_RESULTS = "IndustryCode";
		public static final String DISPLAY_INFO_SEARCH_RESULTS = "SearchResults";
		/**
		 * Starts empty and is replaced by each published row, so the returned value is the last
		 * published row, or the initial empty object if no row qualified.
		 */
		BizDetails bd = new BizDetails();

		/**
		 * ctgCode comes from the four-argument execute and must be set before doInBackground reads
		 * it; pac is filled by the category lookup, or is "All" when no category filter is used.
		 */
		private String ctgCode, pac;

		public BizDisplayInfoTask(TaskListener callback) {
			setTaskListener(callback);
		}

		/**
		 * Only coordinate, distance and status travel as parameters, in that order; the category
		 * takes the separate lookup path.
		 */
		public void execute(String coord, String dis, String ctgCode,
				String status) {

			BasicNameValuePair paramCoord = new BasicNameValuePair(
					PARAM_COORDINATE, coord);

			BasicNameValuePair paramDIS = new BasicNameValuePair(PARAM_DISTANCE,
					dis);

			BasicNameValuePair paramStatus = new BasicNameValuePair(
					PARAM_STATUS, status);

			this.ctgCode = ctgCode;

			execute(paramCoord, paramDIS, paramStatus);

		}

		@Override
		protected BizDetails doInBackground(NameValuePair... params) {
			//将参数传入get category to retrieve pac
			if (params != null && params.length != 0) {


				// get category code first
				if (!ctgCode.equals("All")) {
					// Category request: the token comes first so that the log line can drop index
					// 0.
					List<NameValuePair> URLparams = new LinkedList<NameValuePair>();
					URLparams.add(new BasicNameValuePair("token",
							ServerUtilities.TOKEN));
					URLparams.add(new BasicNameValuePair(PARAM_CALLBACK,
							VALUE_CALLBACK));
					URLparams.add(new BasicNameValuePair(PARAM_CTGCODE, ctgCode));

					String paramString = URLEncodedUtils.format(URLparams,
							"utf-8");
					String url = URL_BizGetCategory + "?" + paramString;
					// the token is kept out of the log
					Log.i("BizDisplayInfoTask", "url:" + URL_BizGetCategory + "?"
							+ URLEncodedUtils.format(URLparams.subList(1, URLparams.size()), "utf-8"));

					HttpClient client = ServerUtilities.getDefaultClient();
					HttpGet httpGet = new HttpGet(url);
					ResponseHandler<String> handler = new BasicResponseHandler();
					try {
						String response = client.execute(httpGet, handler);
						JSONObject jsonResponse = new JSONObject(response);

						JSONArray searchResults = jsonResponse
								.getJSONArray(GET_CATEGORY_SEARCH_RESULTS);

						// Each row overwrites pac, so the last row's PAC is used. If the array is
						// empty, pac stays null and the empty bd is returned without a disp request.
						for (int i = 0; i < searchResults.length(); i++) {
							if (this.isCancelled() == true)
								return null;
							else {

								JSONObject result = searchResults
										.getJSONObject(i);
								// PAC is read with getString, so a row without it throws and goes
								// to the catch below, which returns null.
								pac = result.getString(ATTR_PAC);

								
							}
							
						}
						if (pac == null)
							return bd;
					} catch (Exception e) {
						// A failed category lookup is printed and ends the task with null.
						e.printStackTrace();
						return null;
					}

				} else
					pac = "All";

					// second step: call /disp to get coord, finally.
					List<NameValuePair> URLparams = new LinkedList<NameValuePair>();
					// Display request parameters in order: token, callback, the caller's coord,
					// dist and status, then code set to the resolved PAC.
					URLparams.add(new BasicNameValuePair("token",
							ServerUtilities.TOKEN));
					URLparams.add(new BasicNameValuePair(PARAM_CALLBACK,
							VALUE_CALLBACK));
					for (NameValuePair param : params) {
						URLparams.add(param);
					}
					URLparams.add(new BasicNameValuePair(PARAM_CODE, pac));

					String paramString = URLEncodedUtils.format(URLparams,
							"utf-8");
					String url = URL_BizDisplayInfo + "?" + paramString;
					// the token is kept out of the log
					Log.i("BizDisplayInfoTask", "url:" + URL_BizDisplayInfo + "?"
							+ URLEncodedUtils.format(URLparams.subList(1, URLparams.size()), "utf-8"));

					HttpClient client = ServerUtilities.getDefaultClient();
					HttpGet get = new HttpGet(url);
					ResponseHandler<String> handler = new BasicResponseHandler();
					try {
						String response = client.execute(get, handler);
						JSONObject jsonResponse = new JSONObject(response);

						JSONArray searchResults = jsonResponse
								.getJSONArray(DISPLAY_INFO_SEARCH_RESULTS);

						for (int i = 0; i < searchResults.length(); i++) {
							// Cancellation is checked before each row, so a cancelled task returns
							// null and publishes no further rows.
							if (this.isCancelled() == true)
								return null;
							else {

								JSONObject result = searchResults
										.getJSONObject(i);

								// Rows that carry PageCount, named by the same key as in
								// BizGetByNameTask, are skipped.
								if (!result
										.has(BizGetByNameTask.ATTR_PAGECOUNT)) {
									String coord = "", noOfBiz = "";

									// Crd is only taken when No is also present, and the row is
									// published only if both are non-empty; a row
									// {"Crd":"x,y","No":"3"} becomes new BizDetails("x,y","3").
									if (result.has(ATTR_CRD)
											&& result.has(ATTR_NO)) {
										coord = result.getString(ATTR_CRD);
									}

									if (result.has(ATTR_NO)) {
										noOfBiz = result.getString(ATTR_NO);
									}
									//将传进来的结果add to bd
									if (!coord.equals("") && !noOfBiz.equals("")) {
										bd = new BizDetails(coord, noOfBiz);


										// Each qualifying row goes out through publishProgress as
										// soon as it is parsed, before the final return.
										publishProgress(bd);

									}
								}

							}

						}

						return bd;

					} catch (Exception e) {
						e.printStackTrace();

						// Unlike the no-match case, a request or parse error returns null rather
						// than bd.
						return null;
					}


			} else {
				// Empty or null parameters cancel the task before either request is made.
				this.cancel(true);

				return null;
			}

		}

	}
