/*
 * Queries a school service for a location or postal code, publishes each parsed school as a
 * progress update, and sorts school names into two shared static lists by distance code. The
 * execute overloads only build parameters: a Point or an x,y pair becomes one "x,y" location pair,
 * and a postal code lookup may add hbn. doInBackground puts the token first, sends a GET, clears
 * both lists and walks SearchResults. On any failure it publishes one result with distance code -1
 * and a no-school message.
 */
package com.gallelix.onemap.tasks;

import com.esri.core.geometry.Point;
import com.gallelix.onemap.listeners.TaskListener;
import com.gallelix.onemap.objectmodel.SchoolQueryResult;
import com.gallelix.onemap.utilities.ServerUtilities;

import java.util.ArrayList;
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

public class SchoolQueryTask extends
		BaseTask<NameValuePair, SchoolQueryResult, Void> {
	// URL of the services API
	private static final String URL = "http://www.onemap.sg/schooldataAPI/Services.svc/getSchools";

	/**
	 * Static, so every instance shares these lists and each query that parses its response clears
	 * and refills them.
	 */
	public static ArrayList<String> schlistOne = new ArrayList<String>();
	public static ArrayList<String> schlistTwo = new ArrayList<String>();
	/**
	 * Name of the most recent school added to the matching list.
	 */
	public static String schNameWithinOne;
	public static String schNameWithinTwo;

	public SchoolQueryTask(TaskListener callback) {
		setTaskListener(callback);
	}

	public void execute(Point queryPoint) {
		// The point's x and y become the location, e.g. 103.8 and 1.3 give "103.8,1.3".
		execute(queryPoint.getX(), queryPoint.getY());
	}

	public void execute(double x, double y) {
		execute(new BasicNameValuePair("location", x + "," + y));
	}

	public void execute(String postalCode) {
		execute(new BasicNameValuePair("postalCode", postalCode));
	}

	public void execute(String postalCode, String HomeBuildingNumber) {
		NameValuePair paramPostalCode = new BasicNameValuePair("postalCode",
				postalCode);
		NameValuePair paramHBN = new BasicNameValuePair("hbn",
				HomeBuildingNumber);
		execute(paramPostalCode, paramHBN);
	}

	@Override
	protected Void doInBackground(NameValuePair... params) {
		// Empty input cancels the task and returns without a request or any progress update.
		if (params == null || params.length == 0) {
			cancel(true);
		} else {
			List<NameValuePair> URLparams = new LinkedList<NameValuePair>();
			URLparams.add(new BasicNameValuePair("token", ServerUtilities.TOKEN));

			for (NameValuePair param : params) {
				URLparams.add(param);
			}

			// Format the parameters to sent to server
			String paramString = URLEncodedUtils.format(URLparams, "utf-8");

			// Add the parameters to get request
			String url = URL + "?" + paramString;
			System.out
					.println("SchoolQueryTask - do background - URL sent : "
							+ URL);

			// Connect to the server for the response
			HttpClient httpClient = ServerUtilities.getDefaultClient();
			final HttpGet httpGet = new HttpGet(url);
			ResponseHandler<String> responseHandler = new BasicResponseHandler();
			try {
				// A status of 300 or more or a missing SearchResults array throws here and goes to
				// the catch, before the lists are touched.
				String response = httpClient.execute(httpGet, responseHandler);
				JSONObject responseObject = new JSONObject(response);
				System.out.println(responseObject);
				JSONArray results = responseObject
						.getJSONArray("SearchResults");

				// Cleared only after the response parses, so a failed request leaves the previous
				// names in place.
				if (schlistOne.size() > 0) {
					schlistOne.removeAll(schlistOne);
				}
				if (schlistTwo.size() > 0) {
					schlistTwo.removeAll(schlistTwo);
				}

				for (int i = 0; i < results.length(); i++) {
					if (isCancelled()) {
						return null;
					}

					JSONObject turn = results.getJSONObject(i);

					// Skip the object carrying page result info
					if (!turn.has("PageCount")) {
						SchoolQueryResult sqResult = new SchoolQueryResult();
						// Publishing depends on fromJson, but the name lists below are filled for
						// every non-page row either way.
						if (sqResult.fromJson(turn)) {
							publishProgress(sqResult);
						}
						// getString throws when DIST_CODE or SCHOOLNAME is missing, which ends the
						// loop and publishes the no-result message, even if earlier rows were
						// already published.
						String disCode = turn.getString("DIST_CODE");
						// The check for "1" comes first, so a code such as "12" goes to list one;
						// a code containing neither digit is not listed.
						if (disCode.contains("1")) {
							schNameWithinOne = turn.getString("SCHOOLNAME");
							schlistOne.add(schNameWithinOne);

						} else if (disCode.contains("2")) {
							schNameWithinTwo = turn.getString("SCHOOLNAME");
							schlistTwo.add(schNameWithinTwo);
						}
					}
				}

			} catch (Exception e) {
				e.printStackTrace();
				// The -1 distance code marks this entry as a no-result message rather than a
				// school.
				SchoolQueryResult sqResult = new SchoolQueryResult();
				sqResult.setDistCode(-1);
				sqResult.setNoResult("No school is found for the selected building.");
				publishProgress(sqResult);
			}
		}
		// The task has no result value; all of its output goes through progress updates and the
		// static lists.
		return null;
	}
}
