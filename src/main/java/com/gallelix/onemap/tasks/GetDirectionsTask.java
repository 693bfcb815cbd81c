/*
 * Requests a route between the given stops from the route solve service, publishes each direction
 * step as progress and returns the first route wrapped with its stops in a RouteGraphic. Callers
 * use the four-argument execute, which stores the route option and the ERP choice in fields that
 * doInBackground reads later.
 */
package com.gallelix.onemap.tasks;

import com.esri.core.geometry.Point;
import com.esri.core.tasks.na.Route;
import com.esri.core.tasks.na.RouteDirection;
import com.esri.core.tasks.na.RouteResult;
import com.gallelix.onemap.listeners.TaskListener;
import com.gallelix.onemap.objectmodel.RouteGraphic;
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
import org.codehaus.jackson.JsonFactory;
import org.codehaus.jackson.JsonParser;

public class GetDirectionsTask extends
		BaseTask<Point, RouteDirection, RouteGraphic> {

	private String option; // used as the routeOption parameter of the route request
	private String avoidERP;

	public GetDirectionsTask(TaskListener listener) {
		setTaskListener(listener);
	}

	/**
	 * Stores option and avoidERP for the query, then passes the two points on; the stops are sent
	 * in the order given.
	 */
	public void execute(Point startPoint, Point endPoint, String option,
			String avoidERP) {
		this.option = option;
		this.avoidERP = avoidERP;
		execute(new Point[] { startPoint, endPoint });
	}

	/* (non-Javadoc)
	 * @see android.os.AsyncTask#doInBackground(Params[])
	 */
	@Override
	protected RouteGraphic doInBackground(Point... params) {

		// With no points the task cancels itself and returns null.
		if (params != null && params.length != 0) {

			StringBuilder sb = new StringBuilder();
			for (Point stop : params) {
				sb.append(stop.getX() + "," + stop.getY() + ";");
			}
			// Drops the trailing separator, so stops (1,2) and (3,4) give "1.0,2.0;3.0,4.0;" and
			// then "1.0,2.0;3.0,4.0".
			sb.deleteCharAt(sb.lastIndexOf(";"));

			List<NameValuePair> URLparams = new LinkedList<NameValuePair>();
			URLparams.add(new BasicNameValuePair("token",
					"YOUR_ONEMAP_TOKEN"));
			URLparams.add(new BasicNameValuePair("routeStops", sb.toString()));
			URLparams.add(new BasicNameValuePair("routeOption", option));
			URLparams.add(new BasicNameValuePair("avoidERP", avoidERP));
			String paramString = URLEncodedUtils.format(URLparams, "utf-8");
			String getRoutesURL = "http://www.onemap.sg/API/services.svc/route/solve?"
					+ paramString;

			HttpClient client = ServerUtilities.getDefaultClient();
			HttpGet getRequest = new HttpGet(getRoutesURL);

			ResponseHandler<String> responseHandler = new BasicResponseHandler();
			String response = null;
			try {
				response = client.execute(getRequest, responseHandler);
				System.out.println("GetDirectionsTask - Response: " + response);
				JsonFactory factory = new JsonFactory();
				JsonParser parser = factory.createJsonParser(response);

				// The body is read as a routing result; an empty route list makes get(0) throw,
				// which the catch turns into a null result.
				RouteResult mResult = RouteResult.fromJson(parser);
				Route currRoute = mResult.getRoutes().get(0);
				// Direction steps are published in order, and a cancel between steps returns null.
				for (RouteDirection direction : currRoute.getRoutingDirections()) {
					if (isCancelled()) {
						return null;
					}
					publishProgress(direction);
				}
				System.out.println("GetDirectionsTask - Route Class(getTotalKilometer):" + currRoute.getTotalMiles());
				// Pairs the first route with the stop points that were passed in.
				return new RouteGraphic(currRoute, params);
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			this.cancel(true);
		}
		return null;
	}

}
