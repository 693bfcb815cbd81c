/*
 * Looks up the place at a coordinate pair and returns it as a GeocodeInfo. doInBackground expects
 * x then y and sends them with a token as one "x,y" location parameter. It then lets
 * GeocodeInfo.fromJson try each entry of the GeocodeInfo array until one is accepted.
 */
package com.gallelix.onemap.tasks;

import com.gallelix.onemap.listeners.TaskListener;
import com.gallelix.onemap.objectmodel.GeocodeInfo;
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

public class ReverseGeocodeTask extends BaseTask<Double, Void, GeocodeInfo> {
	private static final String URL_REVGEOCODE = "http://www.onemap.sg/API/services.svc/revgeocode";

	public ReverseGeocodeTask(TaskListener callback) {
		setTaskListener(callback);
	}

	@Override
	protected GeocodeInfo doInBackground(Double... params) {
		GeocodeInfo gcInfo = null;
		// Empty input cancels the task and returns null; otherwise at least two values must be
		// supplied, since both are read below.
		if (params == null || params.length == 0) {
			cancel(true);
		} else {
			// Formulate the parameters to be sent to the server
			String location = params[0] + "," + params[1];
			List<NameValuePair> URLparams = new LinkedList<NameValuePair>();
			URLparams.add(new BasicNameValuePair("token", "YOUR_REVGEOCODE_TOKEN"));
			URLparams.add(new BasicNameValuePair("location", location));

			// Format the parameters to sent to server
			String paramString = URLEncodedUtils.format(URLparams, "utf-8");

			// Add the parameters to get request
			String URL = URL_REVGEOCODE + "?" + paramString;

			// Connect to the server for the response
			HttpClient httpClient = ServerUtilities.getDefaultClient();
			HttpGet httpGet = new HttpGet(URL);
			ResponseHandler<String> responseHandler = new BasicResponseHandler();
			gcInfo = new GeocodeInfo();
			gcInfo.setXCoord(params[0]);
			gcInfo.setYCoord(params[1]);
			try {
				// A status of 300 or more, or JSON without a GeocodeInfo array, is caught below
				// and leaves gcInfo holding only the coordinates.
				String response = httpClient.execute(httpGet, responseHandler);
				JSONObject responseObject = new JSONObject(response);
				JSONArray gcInfos = responseObject.getJSONArray("GeocodeInfo");

				for (int i = 0; i < gcInfos.length(); i++) {
					if (isCancelled()) {
						return null;
					}
					JSONObject turn = gcInfos.getJSONObject(i);
					// The first entry that fromJson accepts is returned; later entries are never
					// read.
					if (gcInfo.fromJson(turn)) {
						return gcInfo;
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// Without a match the result still carries the queried coordinates
		return gcInfo;
	}
}
