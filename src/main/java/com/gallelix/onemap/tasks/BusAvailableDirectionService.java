/*
 * Fetches the available travel directions of one bus service. execute records the service number
 * and sends it as the "svc" parameter. doInBackground adds the token, sends a GET to getAvDir and
 * treats the body as plain text, not JSON. Each "|"-separated segment after the first is split on
 * commas, and its first two fields become a Direction numbered by its position. getDoubleFromJSON
 * strips brackets and quotes from a one-value JSON fragment and parses what remains as a double.
 */
package com.gallelix.onemap.tasks;

import com.esri.core.geometry.Point;
import com.esri.core.map.Graphic;
import com.gallelix.onemap.listeners.TaskListener;
import com.gallelix.onemap.objectmodel.BusQueryResult;
import com.gallelix.onemap.objectmodel.Direction;
import com.gallelix.onemap.objectmodel.PublicRouteDetails;
import com.gallelix.onemap.utilities.ServerUtilities;

import java.util.ArrayList;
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

/**
 * This class retrieves the available directions of a bus service from OneMap
 */
public class BusAvailableDirectionService extends
		BaseTask<NameValuePair, Graphic, ArrayList<Direction>> {

	/**
	 * represents the url of the available direction search
	 */
	public static final String PT_URL = "https://www.onemap.sg/BusServiceAPI/Service1.svc/getAvDir";
	public static final String ATTR_SEQNO = "SEQNO";
	public static final String ATTR_STARTBUSSTOP = "STARTBUSSTOP";
	public static final String ATTR_ENDBUSSTOP = "ENDBUSSTOP";
	public static final String ATTR_SERVICENO = "SERVICENO";
	public static final String ATTR_DIRECTION = "DIRECTION";
	public static final String ATTR_DISTANCE = "DIST";

	public static final String ATTR_PATH = "PATH";

	public static final String PT_SEARCH_RESULTS = "BusRoute";

	/**
	 * represents the svc parameter in the web service
	 */
	public static final String PARAM_BUSSERVICE = "svc";

	/**
	 * represents the dir parameter in the web service
	 */
	public static final String PARAM_DIRECTIONMODE = "dir";

	private Point startPoint = null;
	private Point endPoint = null;
	private int countLoop = 0;
	private int counter = 0;

	private String busService, directionMode;
	private String value;
	private String[] pathArr;

	private JSONArray searchResults = null;
	private BusQueryResult busObject;
	private PublicRouteDetails prd;

	public BusAvailableDirectionService() {
		// no need to implement
	}

	public BusAvailableDirectionService(TaskListener callback) {

		setTaskListener(callback);
	}

	public void execute(String busService) {

		// The service number is kept in a field as well as sent as the svc parameter.
		this.busService = busService;

		BasicNameValuePair paramBusService = new BasicNameValuePair(
				PARAM_BUSSERVICE, busService);

		execute(paramBusService);
	}

	@Override
	protected ArrayList<Direction> doInBackground(NameValuePair... params) {

		if (params != null && params.length != 0) {
			// Always returned when parameters are given, so a failed request yields an empty or
			// partly filled list rather than null.
			ArrayList<Direction> directions = new ArrayList<Direction>();
			List<NameValuePair> URLparams = new LinkedList<NameValuePair>();
			URLparams.add(new BasicNameValuePair("token", ServerUtilities.TOKEN));
			for (NameValuePair param : params) {
				URLparams.add(param);
			}

			String paramString = URLEncodedUtils.format(URLparams, "utf-8");
			String url = PT_URL + "?" + paramString;
			ResponseHandler<String> handler = new BasicResponseHandler();

			HttpGet get = new HttpGet(url);
			HttpParams httpParameters = new BasicHttpParams();
			DefaultHttpClient client = new DefaultHttpClient(httpParameters);

			try {
				String response = client.execute(get, handler);
				// The raw response body is written to standard output before parsing.
				System.out.println("response " + response);
				// the first part of the response is skipped; each later part is one direction
				String[] results = response.split("\\|");
				// Starting at 1 means the number each Direction gets equals its segment position;
				// "A|x,y|p,q" gives Direction(1,"x","y") and Direction(2,"p","q").
				for (int i = 1; i < results.length; i++) {
					// A segment with no comma makes locations[1] throw; the catch prints the
					// error, and the directions built before it are kept.
					String[] locations = results[i].split(",");
					Direction direction = new Direction(i, locations[0],
							locations[1]);
					directions.add(direction);
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			} finally {
				// Runs whether the parse succeeded or failed, before the list is returned.
				client.getConnectionManager().shutdown();
			}

			return directions;
		} else {
			// Empty or null parameters cancel the task and return null.
			this.cancel(true);
			return null;
		}
	}

	/**
	 * Removes every "[", "]" and double quote before parsing, so "[\"1.5\"]" gives 1.5; any other
	 * leftover character makes parseDouble throw NumberFormatException.
	 */
	public double getDoubleFromJSON(String json) {
		return Double.parseDouble(json.replace("[", "").replace("]", "")
				.replace("\"", ""));
	}
}
