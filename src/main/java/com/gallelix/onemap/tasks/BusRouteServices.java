/*
 * Queries bus-route web services in the background and turns the replies into BusRoute, Direction
 * and BusStop objects. Each public entry method records the kind of request and its inputs in
 * fields, then calls execute with query parameters. doInBackground appends those parameters to the
 * shared uParams list, builds the query string, fetches the reply and switches on the recorded
 * kind to parse it. A road lookup chains a second request for route geometry, and a stop lookup
 * chains an arrival-time request in the same call. Parsed routes and directions collect in lists
 * that no method clears, so successive calls on one instance add up.
 */
package com.gallelix.onemap.tasks;

import android.graphics.Color;
import android.util.Log;

import com.esri.core.geometry.Point;
import com.esri.core.geometry.Polyline;
import com.esri.core.map.Graphic;
import com.esri.core.symbol.SimpleLineSymbol;
import com.esri.core.symbol.SimpleMarkerSymbol;
import com.esri.core.symbol.SimpleMarkerSymbol.STYLE;
import com.gallelix.onemap.listeners.TaskListener;
import com.gallelix.onemap.objectmodel.BusRoute;
import com.gallelix.onemap.objectmodel.BusRouteStop;
import com.gallelix.onemap.objectmodel.BusStatus;
import com.gallelix.onemap.objectmodel.BusStop;
import com.gallelix.onemap.objectmodel.Direction;
import com.gallelix.onemap.utilities.ServerUtilities;
import com.gallelix.onemap.utilities.ServerUtilities.BusRouteServices.Method;

import java.io.IOException;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Random;

import org.apache.http.NameValuePair;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * doInBackground returns an Object whose type depends on the request kind: a BusRoute, a list of
 * Direction or BusRoute, a BusStop, or null after an error reply or any exception.
 */
public class BusRouteServices extends BaseTask<NameValuePair, Graphic, Object> {
	
	/**
	 * PARAM_ names are query parameter names sent to the server; the ATTR_ names below are JSON
	 * keys read from its replies.
	 */
	public static final String PARAM_BUSSERVICE = "svc";
	public static final String PARAM_BUSDIRECTION = "dir";
	public static final String PARAM_XYPOINT = "xypnt";
	public static final String PARAM_COORDINATES = "coordinates";
	public static final String ATTR_SHOWROUTES = "ShowRoutes";
	public static final String ATTR_CODE = "Code";
	public static final String ATTR_NAME = "Name";
	public static final String ATTR_PAGECOUNT = "PageCount";
	public static final String ATTR_VAL = "Val";
	public static final String ATTR_DST = "DST";
	public static final String ATTR_SQNO = "SQNO";
	public static final String ATTR_EBS = "EBS";
	public static final String ATTR_SEQNO = "SEQNO";
	public static final String ATTR_PATH = "PATH";
	public static final String ATTR_ROAD = "Road";
	public static final String ATTR_SBS = "SBS";
	public static final String ATTR_DISTANCE = "DIST";
	public static final String ATTR_SERVICE = "SERVICE";
	public static final String ATTR_SVCNO = "SVCNO";
	public static final String ATTR_DIRECTION = "DIRECTION";
	public static final String ATTR_DRCT = "DRCT";
	public static final String ATTR_ENDBUSSTOP = "ENDBUSSTOP";
	public static final String ATTR_STARTBUSSTOP = "STARTBUSSTOP";
	public static final String ATTR_BUSSERVICES = "BusServices";
	public static final String ATTR_SERVICENO = "SERVICENO";
	public static final String ATTR_BUSSTOP = "BusStop";
	public static final String ATTR_ERROR_MSG="ErrorMessage";
	public static final String ATTR_DRC = "DRC";

	/**
	 * Keys for the arrival-time reply: a Services array with one object per service, whose
	 * NextBus, SubsequentBus and SubsequentBus3 objects each hold EstimatedArrival, Load and
	 * Feature.
	 */
	public static final String ATTR_BA_SERVICES = "Services";
	public static final String ATTR_BA_SERVICENO = "ServiceNo";
	public static final String ATTR_BA_LATITUDE = "Latitude";
	public static final String ATTR_BA_LONGITUDE = "Longitude";
	public static final String ATTR_BA_VISITNUMBER = "VisitNumber";
	public static final String ATTR_BA_STATUS = "Status";
	public static final String ATTR_BA_OPERATOR = "Operator";
	public static final String ATTR_BA_ORIGINTAINGID = "OriginatingID";
	public static final String ATTR_BA_TERMINATINGID = "TerminatingID";
	public static final String ATTR_BA_NEXTBUS = "NextBus";
	public static final String ATTR_BA_SUBSEQUENTBUS = "SubsequentBus";
	public static final String ATTR_BA_SUBSEQUENTBUS3 = "SubsequentBus3";

	public static final String ATTR_BA_ESTIMATEDARRIVAL = "EstimatedArrival";
	public static final String ATTR_BA_LOAD = "Load";
	public static final String ATTR_BA_FEATURE = "Feature";

	public static final String tag = "BusRouteServices";
	/**
	 * Set by each entry method before execute and read in doInBackground to pick the URL and
	 * parser; the road lookup switches it to SHOW_ROUTE midway.
	 */
	private ServerUtilities.BusRouteServices.Method service;
	private ArrayList<BusRoute> busroutes = new ArrayList<BusRoute>();
	private ArrayList<Direction> directions = new ArrayList<Direction>();
	private String busService;
	private String busDirection;
	private BusRoute busroute;
	private BusStop busstop;
	private double x;
	private double y;
	private String coordinate;
	/**
	 * Scratch fields that successive parsing steps overwrite.
	 */
	JSONObject jObj;
	JSONObject jsonResponse;
	String[] tmp;
	public BusRouteServices() {
	}

	/**
	 * The token is added to uParams here even though its initializer appears later, because field
	 * initializers run before the constructor body; the no-argument constructor sends no token.
	 */
	public BusRouteServices(TaskListener mlistener) {
		setTaskListener(mlistener);
		uParams.add(new BasicNameValuePair("token", ServerUtilities.TOKEN));
	}
	
	String sParams;
	public static final String PARAM_BUSSTOP = "busstop";
	public static final String PARAM_BUSSTOPID = "BusStopID";
	/**
	 * Shared parameter list: doInBackground appends to it, while the private arrival lookup,
	 * getBusServices and the road lookup clear and rebuild it.
	 */
	private List<NameValuePair> uParams = new LinkedList<NameValuePair>();
	public ServerUtilities.BusRouteServices.Method getServiceType() {
		return service;
	}


	/**
	 * Keeps the service and direction so doInBackground can stamp them on the route parsed from
	 * the reply.
	 */
	public void getBusRoute(String busService, String busDirection) {
		service = Method.GET_BUS_ROUTE;
		this.busService = busService;
		this.busDirection = busDirection;
		NameValuePair paramBusService = new BasicNameValuePair(PARAM_BUSSERVICE,
				busService);

		NameValuePair paramDirectionMode = new BasicNameValuePair(
				PARAM_BUSDIRECTION, busDirection);

		execute(paramBusService, paramDirectionMode);
	}

	public void getAvailableDirection(String busService) {
		service = Method.GET_AVAILABLE_DIRECTION;
		this.busService = busService;

		NameValuePair paramBusService = new BasicNameValuePair(PARAM_BUSSERVICE,
				busService);

		execute(paramBusService);
	}
	
	public void getRouteOnRoad(double x, double y) {
		service = Method.SERVICE_AT_ROAD;
		this.x = x;
		this.y = y;
		// Uses default double formatting, e.g. x=30000.5 and y=40000.25 give "30000.5,40000.25".
		this.coordinate = x + "," + y;
		NameValuePair paramCoordinate = new BasicNameValuePair(PARAM_XYPOINT,
				coordinate);

		execute(paramCoordinate);
	}

	public void getBusStop(Point p) {
		service = Method.GET_BUS_STOP;
		busstop = new BusStop(p);
		// At most four decimals, no grouping, and Locale.US forces '.' as separator, e.g.
		// 30123.456789 becomes "30123.4568".
		DecimalFormat df = new DecimalFormat("#####.####", new DecimalFormatSymbols(Locale.US));
		x = p.getX();
		y = p.getY();
		this.coordinate = df.format(x) + "," + df.format(y);
		NameValuePair paramCoordinate = new BasicNameValuePair(PARAM_COORDINATES,
				coordinate);
		execute(paramCoordinate);
	}

	/**
	 * The stop must already carry its code; doInBackground returns this same stop with arrival
	 * data added.
	 */
	public void getBusArrivalTime(BusStop mBusStop ) {
		service = Method.LTA_BUS_ARRIVAL;
		busstop = mBusStop;
		NameValuePair paramBusStopID = new BasicNameValuePair(PARAM_BUSSTOPID,
				busstop.getCode());
		execute(paramBusStopID);
	}

	
	String response;
	/**
	 * Runs synchronously after a stop lookup; clearing uParams drops the token, so only BusStopID
	 * is sent to the LTA endpoint.
	 */
	private void getBusArrivalTime() throws IOException, JSONException {
		service = Method.LTA_BUS_ARRIVAL;
		uParams.clear();
		uParams.add(new BasicNameValuePair(PARAM_BUSSTOPID, busstop.getCode()));
		sParams = URLEncodedUtils.format(uParams, "utf-8");

		HttpGet request = ServerUtilities.getLTAHttpRequest(service.urlFromLTA(sParams));
		response = getRequest(request);

			getBusArrivalTime(response);
	}
	/**
	 * For each service entry, reuses the route already on the stop when findBusService matches its
	 * number, otherwise creates one and appends it to busroutes; it then sets status, operator and
	 * the three BusStatus records. A missing key makes getString or getJSONObject throw
	 * JSONException.
	 */
	private void getBusArrivalTime(String response) throws IOException, JSONException{
		
			jsonResponse = new JSONObject(response);
			Log.i(tag, "response:" + response);
			JSONArray jServices = jsonResponse.getJSONArray(ATTR_BA_SERVICES);
			BusRoute br;
			for (int i = 0; i < jServices.length(); i++) {
				JSONObject jService = jServices.getJSONObject(i);
				if ((br = busstop.findBusService(jService
						.getString(ATTR_BA_SERVICENO))) == null) {
					br = new BusRoute(jService.getString(ATTR_BA_SERVICENO));
					busroutes.add(br);
				}
				br.setStatus(jService
						.getString(ATTR_BA_STATUS));
				br.setOperator(jService
						.getString(ATTR_BA_OPERATOR));
				jObj = jService.getJSONObject(ATTR_BA_NEXTBUS);
				BusStatus bs = new BusStatus();
				bs.setEstArrivalTime(jObj
						.getString(ATTR_BA_ESTIMATEDARRIVAL));
				bs.setOccupancy(jObj.getString(ATTR_BA_LOAD));
				bs.setWheelAccessiable(jObj
						.getString(ATTR_BA_FEATURE));
				br.setNextBus(bs);

				jObj = jService
						.getJSONObject(ATTR_BA_SUBSEQUENTBUS);
				BusStatus bs1 = new BusStatus();
				bs1.setEstArrivalTime(jObj
						.getString(ATTR_BA_ESTIMATEDARRIVAL));
				bs1.setOccupancy(jObj.getString(ATTR_BA_LOAD));
				bs1.setWheelAccessiable(jObj
						.getString(ATTR_BA_FEATURE));
				br.setSubsequentBus(bs1);

				jObj = jService.getJSONObject(ATTR_BA_SUBSEQUENTBUS3);
				BusStatus bs2 = new BusStatus();
				bs2.setEstArrivalTime(jObj
						.getString(ATTR_BA_ESTIMATEDARRIVAL));
				bs2.setOccupancy(jObj.getString(ATTR_BA_LOAD));
				bs2.setWheelAccessiable(jObj
						.getString(ATTR_BA_FEATURE));
				br.setSubsequentBus3(bs2);
			}
			// Only routes created in this pass, plus any left in busroutes from earlier calls, are
			// handed to the stop; matched routes were updated in place.
			busstop.addBusServices(busroutes);
	
	}
	/**
	 * Runs synchronously on the caller's thread. Returns the ErrorMessage of the first entry if it
	 * has one, otherwise appends one BusRoute per entry to busroutes and returns null. An empty
	 * array makes getJSONObject(0) throw JSONException.
	 */
	public String getBusServices(String buscode) throws IOException, JSONException {
		service = Method.GET_BUS_SERVICES;
		uParams.clear();
		uParams.add(new BasicNameValuePair("token", ServerUtilities.TOKEN));
		uParams.add(new BasicNameValuePair(PARAM_BUSSTOP, buscode));
		sParams = URLEncodedUtils.format(uParams, "utf-8");

		response = getRequest(service.url(sParams));
		Log.i(tag, "response " + response);
		jsonResponse = new JSONObject(response);
		JSONArray jBusServices = jsonResponse.getJSONArray(ATTR_BUSSERVICES);

			if (jBusServices.getJSONObject(0).has(ATTR_ERROR_MSG))
				return jBusServices.getJSONObject(0).getString(ATTR_ERROR_MSG);
			else
				for (int i2 = 0; i2 < jBusServices.length(); i2++) {
					busroute = new BusRoute();
					JSONObject jBusService = jBusServices.getJSONObject(i2);
					busroute.setBusService(jBusService.getString(ATTR_SERVICE));
					busroute.setBusDirection(jBusService.getInt(ATTR_DRCT));

					busroutes.add(busroute);
				}
	return null;	
	
	}

	@Override
	protected Object doInBackground(NameValuePair... params) {
		// Parameters from execute go after whatever uParams already holds, which is the token when
		// the listener constructor was used.
		for (NameValuePair param : params) {
			uParams.add(param);
		}
		sParams = URLEncodedUtils.format(uParams, "utf-8");

		try {
			// Arrival requests go through a request prepared by ServerUtilities; every other kind
			// is a plain GET on the built URL.
			if (service == Method.LTA_BUS_ARRIVAL) 
			{
				response = this.getRequest(ServerUtilities.getLTAHttpRequest(service.urlFromLTA(sParams)));
			}
			else {
				response = this.getRequest(service.url(sParams));
			}
			switch (service) {

			case GET_BUS_ROUTE:
				jsonResponse = new JSONObject(response);
				busroute = BusRoute.fromBusRoute(jsonResponse);
				busroute.setBusService(busService);
				busroute.setBusDirection(busDirection);
				return busroute;
			case GET_AVAILABLE_DIRECTION:
				// The reply is split on '|' and element 0 is skipped; each later "from,to" element
				// becomes a Direction numbered by its position, e.g. "head|A,B|C,D" gives
				// Direction(1,"A","B") and Direction(2,"C","D").
				String[] results = response.split("\\|");
				for (int i = 1; i < results.length; i++) {
					String[] locations = results[i].split(",");
					Direction direction = new Direction(i, locations[0], locations[1]);
					directions.add(direction);
				}

				return directions;
			case SERVICE_AT_ROAD:
				jsonResponse = new JSONObject(response);
				 // Only the first ShowRoutes entry is read.
				 jsonResponse = jsonResponse
						.getJSONArray(ATTR_SHOWROUTES).getJSONObject(0);
				String sRoads = jsonResponse.getString(ATTR_ROAD);
				// Returns busroutes unchanged, which is empty unless earlier calls filled it.
				if (sRoads.equalsIgnoreCase("No routes found"))
					return busroutes;

				// Road holds ';'-separated "service|direction" entries, e.g. "12|1;45|2" yields
				// two routes.
				String[] roads = sRoads.split(";");
				int length = roads.length;
				for (int i = 0; i < length; i++) {
					tmp = roads[i].split("\\|");
					busroute = new BusRoute();
					busroute.setBusService(tmp[0]);
					busroute.setBusDirection(tmp[1]);
					busroutes.add(busroute);
				}
				
				// Second request: the whole Road string goes as svc with the token, and clearing
				// uParams drops the xypnt parameter.
				service = Method.SHOW_ROUTE;

				uParams.clear();
				uParams.add(new BasicNameValuePair("token", ServerUtilities.TOKEN));
				uParams.add(new BasicNameValuePair("svc", sRoads));
				sParams = URLEncodedUtils.format(uParams, "utf-8");

				response = getRequest(service.url(sParams));
				jsonResponse = new JSONObject(response);
				jsonResponse = jsonResponse.getJSONObject("BusRoute");
				JSONArray jDirections = jsonResponse.getJSONArray(ATTR_PAGECOUNT);

				// PageCount entry i holds key "Val"+i with "from,to", and the geometry for that
				// route sits under key i+1; entry i is paired with busroutes.get(i), so the order
				// of routes in Road and PageCount must match.
				for (int i = 0; i < jDirections.length(); i++) {
					busroute = busroutes.get(i);
					tmp = jDirections.getJSONObject(i)
							.getString(ATTR_VAL + i).split(
									"\\,");
					busroute.setBusDirectionFrom(tmp[0]);
					busroute.setBusDirectionTo(tmp[1]);
					JSONArray jRoutes = jsonResponse.getJSONArray(String
							.valueOf(i + 1));
					generateBusRoute(busroute, jRoutes);
				}
				return busroutes;
				
			case GET_BUS_STOP:
				jsonResponse = new JSONObject(response);
				 jsonResponse = jsonResponse
							.getJSONArray(ATTR_BUSSTOP).getJSONObject(0);
				// An ErrorMessage in the first BusStop entry ends the lookup with null.
				if (jsonResponse.has(ATTR_ERROR_MSG))
					return null;
				busstop.setName(jsonResponse.getString(ATTR_NAME));
				busstop.setCode(jsonResponse.getString(ATTR_CODE));
				// The arrival request runs in this same background call, so the returned stop
				// already carries its services.
				getBusArrivalTime();
				return busstop;

			case LTA_BUS_ARRIVAL:
				getBusArrivalTime(response);
				return this.busstop;	
			default:
				break;
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return null;
	}

	public String getRequest(String url) throws IOException {

		HttpGet request = new HttpGet(url);
		return getRequest(request);
	}

	/**
	 * A new client per call with 30-second connection, socket and connection-manager timeouts.
	 * BasicResponseHandler returns the body as a string and throws HttpResponseException for
	 * statuses of 300 and above; shutting down in finally frees the connection on success or
	 * failure.
	 */
	public String getRequest(HttpGet request) throws IOException {
		String response;
		ResponseHandler<String> handler = new BasicResponseHandler();
		DefaultHttpClient client = new DefaultHttpClient();
		HttpParams params = client.getParams();
		HttpConnectionParams.setConnectionTimeout(params, 30000);
		HttpConnectionParams.setSoTimeout(params, 30000);
		ConnManagerParams.setTimeout(params, 30000);
		try {
			response = client.execute(request, handler);
		} finally {
			client.getConnectionManager().shutdown();
		}
		return response;
	}

	/**
	 * Each element with a PATH of "x,y;x,y;..." becomes a BusRouteStop with its own polyline, and
	 * all its points are also appended to one overall polyline. The first point of the first
	 * element starts that line and the last point of the last element sets the path end; elements
	 * without PATH add no geometry.
	 */
	public void generateBusRoute(BusRoute busroute, JSONArray jRoutes)
			throws JSONException {
		Point pointForBusStop = null;
		Polyline overallRoute = new Polyline();
		Polyline individualRoute = new Polyline();

		for (int i = 0; i < jRoutes.length(); i++) {
			JSONObject jRoute = jRoutes.getJSONObject(i);
			if (jRoute.has(ATTR_PATH)) {
				BusRouteStop bustop = new BusRouteStop();
				individualRoute = new Polyline();
				String val = jRoute.getString(ATTR_PATH);
				String[] paths = val.split("\\;");
				for (int k = 0; k < paths.length; k++) {
					String[] path = paths[k].split(",");
					Double x = Double.parseDouble(path[0]);
					Double y = Double.parseDouble(path[1]);
					pointForBusStop = new Point(x, y);

					if (i == 0 && k == 0) {
						overallRoute.startPath(pointForBusStop);
						busroute.setPathStart(pointForBusStop);
					} else {
						if ((i == jRoutes.length() - 1)
								&& (k == paths.length - 1))
							busroute.setPathEnd(pointForBusStop);
						overallRoute.lineTo(pointForBusStop);
					}

					if (k != 0) {
						individualRoute.lineTo(pointForBusStop);
					} else {
						individualRoute.startPath(pointForBusStop);
					}
				}

				bustop.setPath(individualRoute);
				bustop.setRouteSeqNo(jRoute.getString(ATTR_SQNO));
				bustop.setRouteDist(jRoute.getString(ATTR_DST));
				bustop.setBusStopNoEnd(jRoute.getString(ATTR_EBS));
				bustop.setBusStopNoStart(jRoute.getString(ATTR_SBS));

				// Add marker at the last point of this segment
				SimpleMarkerSymbol sBusStopMarker = new SimpleMarkerSymbol(
						Color.parseColor("#880000FF"), 16, STYLE.CIRCLE);

				// After the inner loop, pointForBusStop is the segment's last point, so the marker
				// sits at the segment's end stop.
				Graphic gBusStopMarker = new Graphic(pointForBusStop,
						sBusStopMarker);
				busroute.addMarker(gBusStopMarker);
				busroute.addBustop(bustop);
			}
			// Add line for bus route
			int color = randomColor();
			SimpleLineSymbol sBusRouteLine = new SimpleLineSymbol(color,
					5);
			Graphic gBusRouteLine = new Graphic(overallRoute,
					sBusRouteLine);
			busroute.setColor(color);
			busroute.setPath(overallRoute);
			busroute.setOutline(gBusRouteLine);
		}

	}
	
	/**
	 * Inclusive range via a new Random per call, e.g. random(3,5) is nextInt(3)+3, so 3 to 5; when
	 * max-min+1 is not positive, nextInt throws IllegalArgumentException.
	 */
	public static int random(int min,int max){
		
			    Random rand=new Random();
			    int randomNum = rand.nextInt((max - min) + 1) + min;
			    return randomNum;
			}

	private static Random sRandom = new Random();

	/**
	 * Draws each channel from 0 to 255 using the shared sRandom; Color.rgb makes the color fully
	 * opaque.
	 */
	private static final int randomColor() {
		int r = sRandom.nextInt(256);
		int g = sRandom.nextInt(256);
		int b = sRandom.nextInt(256);
		return Color.rgb(r, g, b);
	}

	/**
	 * Shifts every channel by amount and clamps it, e.g. (250,10,128) plus 10 gives (255,20,138).
	 */
	private static int addRGB(int color, int amount) {
		int r = constrain(Color.red(color) + amount, 0, 255);
		int g = constrain(Color.green(color) + amount, 0, 255);
		int b = constrain(Color.blue(color) + amount, 0, 255);
		return Color.rgb(r, g, b);
	}

	/**
	 * Clamps into [low, high], e.g. constrain(300,0,255) is 255 and constrain(-5,0,255) is 0.
	 */
	public static int constrain(int amount, int low, int high) {
		return amount < low ? low : (amount > high ? high : amount);
	}

}
