/*
 * Builds a public-transport route query from a start and end point, sends it as an HTTP GET, and
 * turns the JSON answer into map line graphics plus one PublicRouteDetails object per solution.
 * The execute overload packs the coordinates, travel mode and route option into name-value pairs.
 * doInBackground then adds the fixed query parameters, fetches and parses the response, and builds
 * text instructions and polylines for each solution in the result array. Graphics go into four
 * static lists and per-solution counters that every instance shares; these are reset once a
 * response has been parsed. While this instance's counter is still 0, each graphic is also
 * published as progress as soon as it is built.
 */
package com.gallelix.onemap.tasks;

import android.graphics.Color;

import com.esri.core.geometry.Point;
import com.esri.core.geometry.Polyline;
import com.esri.core.map.Graphic;
import com.esri.core.symbol.SimpleLineSymbol;
import com.gallelix.onemap.fragments.DirectionSearchOnItemSelectedListener;
import com.gallelix.onemap.listeners.TaskListener;
import com.gallelix.onemap.objectmodel.PublicRouteDetails;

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
import org.json.JSONObject;

/**
 * Asynchronous task to get public directions results (json) from
 * the public transport routing web service.
 */
public class GetPublicDirectionsTask extends BaseTask<NameValuePair, Graphic, PublicRouteDetails> {
	
	/**
	 * Request URL is this base, then "?", then the URL-encoded parameter list built in
	 * doInBackground.
	 */
	public static final String PT_URL = "http://www.onemap.sg/publictransportation/service1.svc/routesolns";

	/**
	 * Query parameter names: start, end, mode and route option are filled in by execute; walk
	 * distance, geometry flag and maximum solutions are added in doInBackground.
	 */
	public final static String PARAM_START = "sl";
	public final static String PARAM_END = "el";
	public final static String PARAM_ROUTEOPTION = "routeopt";
	public final static String PARAM_MODE = "mode";
	public final static String PARAM_WALKDIST = "WalkDist";
	public final static String PARAM_RETURNGEO = "retgeo";
	public final static String PARAM_MAXROUTE = "maxsolns";

	/**
	 * Key of the JSON array holding the route solutions; it has the same text as ATTR_BUSROUTE.
	 */
	public static final String PT_SEARCH_RESULTS = "BusRoute";

	public static final String AMENITIES_TOKEN = "YOUR_ONEMAP_TOKEN";

	/**
	 * Keys read from each solution object and from each entry of its STEPS array.
	 */
	public static final String ATTR_TYPE = "type";
	public static final String ATTR_BOARD = "BoardDesc";
	public static final String ATTR_ALIGHT = "AlightDesc";
	public static final String ATTR_BUSNO = "ServiceID";
	public static final String ATTR_SOLUTION = "Solution";
	public static final String ATTR_PATH = "PATH";
	public static final String ATTR_STEPS = "STEPS";
	public static final String ATTR_DISTANCE = "TotalDistance";
	public static final String ATTR_CARD = "TotalCard";
	public static final String ATTR_DURATION = "Duration";
	public static final String ATTR_BUSROUTE = "BusRoute";
	public static final String ATTR_STOPS = "NumberOfStop";
	public static final String ATTR_BOARDDIST = "BoardDist";
	public static final String ATTR_ALIGHTDIST = "AlightDist";
	
	/**
	 * numOfSolReturned is set to the solution array length once a solution passes the key check.
	 * mainSolN and chgSolN count the main-leg and change-walk graphics added for solutions 0, 1
	 * and 2; solutions past index 2 are counted in none of them.
	 */
	public static int numOfSolReturned = 0;
	public static int mainSol1 = 0;
	public static int mainSol2 = 0;
	public static int mainSol3 = 0;
	public static int chgSol1 = 0;
	public static int chgSol2 = 0;
	public static int chgSol3 = 0;
	
	private Point startPoint;
	private Point endPoint;
	private String startName;
	/**
	 * Path segments of the solution currently being processed, overwritten for each solution.
	 */
	private String[] pathArr;
	private PublicRouteDetails prd;
	/**
	 * Incremented after each finished solution; graphics are published as progress only while it
	 * is 0, so only the first solution of this instance is drawn live.
	 */
	private int counter = 0;
	/**
	 * Index into listofPRD of the details that are returned; nothing here changes it from 0.
	 */
	private int selectedSolutionIndex = 0;
	// Path colours; the last one is used for walking and change lines
	private String[] colorArray = {"#0000FF", "#00FF00", "#FF9900", "#000000"};
	
	/**
	 * Shared by all instances and cleared before each new response is processed. listofMainRoute
	 * holds the segments of every solution in order, and the mainSol counters tell how many of
	 * them belong to each solution.
	 */
	public static ArrayList<Graphic> listofWalkingStartRoute = new ArrayList<Graphic>();
	public static ArrayList<Graphic> listofWalkingEndRoute = new ArrayList<Graphic>();
	public static ArrayList<Graphic> listofMainRoute = new ArrayList<Graphic>();
	public static ArrayList<Graphic> listofChgBusRoute = new ArrayList<Graphic>();
	
	/**
	 * One PublicRouteDetails per processed solution, in response order.
	 */
	public static ArrayList<PublicRouteDetails> listofPRD = new ArrayList<PublicRouteDetails>();
	
	public GetPublicDirectionsTask(){}
	/**
	 * 
	 * @param callback
	 */
	public GetPublicDirectionsTask(TaskListener callback){
		setTaskListener(callback);
	}
	
	/**
	 * Executes a public routing query for a start point and end point.
	 * @param startPoint
	 * @param endPoint
	 */
	public void execute(Point startPoint, Point endPoint, String mode, String startName, String option){
		
		// Kept for doInBackground. The upper-cased start name becomes the "Start at" instruction;
		// a null startName throws here before anything is sent.
		this.startPoint = startPoint;
		this.endPoint = endPoint;
		this.startName = startName.toUpperCase();

		// Coordinates travel as "x,y" built by double-to-string concatenation, e.g. "103.8,1.3".
		BasicNameValuePair paramStart = new BasicNameValuePair(PARAM_START,
				startPoint.getX() + "," + startPoint.getY());
		BasicNameValuePair paramEnd = new BasicNameValuePair(PARAM_END, endPoint.getX()
				+ "," + endPoint.getY());
		BasicNameValuePair paramOption = new BasicNameValuePair(PARAM_ROUTEOPTION, option);
		
		BasicNameValuePair paramMode;
		// Only the exact string "By Bus" selects "bus"; any other text, including a different
		// case, sends "both". A null mode throws.
		if(mode.equals("By Bus")){
			paramMode = new BasicNameValuePair(PARAM_MODE, "bus");
		} else {
			paramMode = new BasicNameValuePair(PARAM_MODE, "both");
		}
	
		// Pairs go to the inherited varargs execute in the order start, end, mode, option.
		execute(new NameValuePair[]{paramStart, paramEnd, paramMode, paramOption});
	}

	/**
	 * Makes the query and builds the route graphics and details.
	 * @param params - staring point, end point of the route
	 */
	@Override
	protected PublicRouteDetails doInBackground(NameValuePair... params) {
		
		// With no parameters the task cancels itself and returns null before any network call.
		if(params==null || params.length==0){
			cancel(true); return null;
		}
		
		List<NameValuePair> URLparams = new LinkedList<NameValuePair>();
		
		// Fixed parameters come first. The walk distance is read from the listener's static field
		// at run time, and the maximum is fixed at one solution, although the loop below handles
		// any count.
		URLparams.add(new BasicNameValuePair("token", AMENITIES_TOKEN));
		URLparams.add(new BasicNameValuePair(PARAM_WALKDIST, DirectionSearchOnItemSelectedListener.selectedWalkDist));
		URLparams.add(new BasicNameValuePair(PARAM_RETURNGEO, "true"));
		URLparams.add(new BasicNameValuePair(PARAM_MAXROUTE, "1"));
		
		for(NameValuePair param : params){
			URLparams.add(param);
			System.out.println("param in for loop = " + param);
		}
		
		// Encodes name=value pairs in UTF-8 form, so for example the comma in "1.0,2.0" becomes
		// %2C.
		String URLparamString = URLEncodedUtils.format(URLparams, "utf-8");
		String URL = PT_URL + "?" + URLparamString;
		
		System.out.println("URL is = " + PT_URL);
		ResponseHandler<String> responseHandler = new BasicResponseHandler();
		
		HttpGet httpGet = new HttpGet(URL);
		HttpParams httpParameters = new BasicHttpParams();
		// A new client is created for each run; its connection manager is shut down in the finally
		// block.
		DefaultHttpClient client = new DefaultHttpClient(httpParameters);
        try{

            // BasicResponseHandler returns the body as a string and throws for a status of 300 or
            // above, which lands in the catch.
            String response = client.execute(httpGet, responseHandler);
            System.out.println("response from client.execute = " + response);
            JSONObject jsonResponse = new JSONObject(response);
            System.out.println("jsonResponse " +  jsonResponse);
            JSONArray searchResults = jsonResponse.getJSONArray(PT_SEARCH_RESULTS);
            
            // Counters and lists are reset only after the response parsed and its result array was
            // found, so a failed request leaves the previous results in place.
            mainSol1 = 0;
    		mainSol2 = 0;
    		mainSol3 = 0;
    		chgSol1 = 0;
    		chgSol2 = 0;
    		chgSol3 = 0;
            
            if(!listofWalkingStartRoute.isEmpty()){
            	listofWalkingStartRoute.clear();
            }
            if(!listofWalkingEndRoute.isEmpty()){
            	listofWalkingEndRoute.clear();
            }
            if(!listofMainRoute.isEmpty()){
            	listofMainRoute.clear();
            }
            if(!listofChgBusRoute.isEmpty()){
            	listofChgBusRoute.clear();
            }
            if(!listofPRD.isEmpty()){
            	listofPRD.clear();
            }
            
            for (int i = 0; i < searchResults.length(); i++) {
            	
            	// Cancellation is checked once per solution, not inside the geometry loops.
            	if(this.isCancelled()) return null;
            	
            	JSONObject sol = searchResults.getJSONObject(i);
            	
            	// A solution missing any of these four keys ends the run with null while keeping
            	// whatever earlier solutions added. Duration is not checked here; if it is
            	// missing, getString throws and the catch returns null.
            	if (!sol.has(ATTR_STEPS) || !sol.has(ATTR_PATH) || !sol.has(ATTR_CARD) || !sol.has(ATTR_DISTANCE)) return null;

            	// Get turn by turn instructions; the result should cater to both maxroutes=1 or 3
            	
            	numOfSolReturned = searchResults.length();
            	 
            	JSONArray steps = sol.getJSONArray(ATTR_STEPS);
            	ArrayList<String> instructions = new ArrayList<String>();
            	
            	for (int j = 0; j < steps.length(); j++) {
            		
                    JSONObject step = steps.getJSONObject(j);
                    // A START step adds the start line and its boarding stop; other steps add a
                    // boarding line only when BoardDesc is non-empty. Every step adds a bus line,
                    // and an END step adds the final walk. For example, steps START then END give:
                    // start, board A, bus, board B, bus, walk to destination.
                    if(step.getString(ATTR_TYPE).indexOf("START") != -1){ // each solution displays just one start
                    	instructions.add("Start at " + startName); // just appear at the start one
                    	instructions.add("Walk and board at " + step.getString(ATTR_BOARD));
                    } else {
                        if(!step.getString(ATTR_BOARD).equals(""))
                            instructions.add("Walk and board at " + step.getString(ATTR_BOARD));
                    }
                    instructions.add("Take bus service: " + step.getString(ATTR_BUSNO) + "\nNumber of stops: " + step.getString(ATTR_STOPS) + "\nAlight at " + step.getString(ATTR_ALIGHT));
                    if(step.getString(ATTR_TYPE).indexOf("END") != -1){
                    	instructions.add("Walk to destination (" + step.getString(ATTR_ALIGHTDIST)+ "m away)");       	
                    }
                } // for j loop to get instructions ends here 
            	
            	// Distance is parsed as a double below; a non-numeric value throws
            	// NumberFormatException and the run returns null.
            	String distance = sol.getString(ATTR_DISTANCE);
            	String duration = sol.getString(ATTR_DURATION);
            	
            	String path = sol.getString(ATTR_PATH);
            	System.out.println("path " + path);
            	
            	// Segments are separated by '|', e.g. "a;b|c;d" has one bar and so two segments.
            	// split needs the escaped "\\|" because it takes a regex.
            	int numOfPaths = 1;
            	
            	for (int k = 0; k < path.length(); k++) {
                    System.out.println("path char at: "+path.charAt(k));
                    if ( path.charAt(k) == '|') numOfPaths++;
                }
                if (numOfPaths >1){
                    pathArr = path.split("\\|");
                    System.out.println("PathArr direction " + pathArr[0]);

                } else{
                    pathArr = new String[1];
                    pathArr[0] = path;
                    System.out.println("PathArr direction "+ pathArr[0]);
                }
                prd = new PublicRouteDetails(Double.parseDouble(distance), duration, instructions, startPoint, endPoint, pathArr);
            	 // Holds the last point of the previous segment. It is updated only when a segment
            	 // has at least two points, and it is read only for segments after the first.
            	 Point prevLineLastPoint = new Point();
            	 for (int j = 0; j < pathArr.length; j++) {
                     // Points in a segment are separated by ';', each "x,y" with brackets or
                     // quotes that getDoubleFromJSON strips.
                     String[] polyPoints = pathArr[j].split("\\;");
                     // The first segment also gets a thin walking line from the start point to its
                     // first point, drawn in the last colour of the array.
                     if(j == 0){
                             Polyline startLine = new Polyline();
                             startLine.startPath(startPoint);
                             System.out.println("X: " + startPoint.getX());
                             System.out.println("Y: " + startPoint.getY());
                             startLine.lineTo(getDoubleFromJSON(polyPoints[0].split(",")[0]), getDoubleFromJSON(polyPoints[0].split(",")[1])); // to the first point of path points
                            
                             SimpleLineSymbol l = new SimpleLineSymbol(Color
                                             .parseColor(colorArray[colorArray.length - 1]), 1F);
                             Graphic g = new Graphic(startLine, l);
                             listofWalkingStartRoute.add(g);
                             if(counter == 0) publishProgress(g);
                     } else if (j>0){
                             double ptX = getDoubleFromJSON(polyPoints[0].split(",")[0]);
                             double ptY = getDoubleFromJSON(polyPoints[0].split(",")[1]);
                             // Exact double comparison: when this segment does not begin where the
                             // previous one ended, the gap is drawn as a width-3 change line and
                             // counted for its solution.
                             if(prevLineLastPoint.getX() != ptX || prevLineLastPoint.getY() != ptY){
                                     Polyline endLine = new Polyline();
                                     endLine.startPath(prevLineLastPoint);
                                     endLine.lineTo(ptX, ptY);
                                     SimpleLineSymbol l = new SimpleLineSymbol(Color
                                                     .parseColor(colorArray[colorArray.length - 1]), 3F);
                                     Graphic g = new Graphic(endLine, l);
                                     listofChgBusRoute.add(g);
                                     if(i==0) chgSol1++;
                                     else if(i==1) chgSol2++;
                                     else if(i==2) chgSol3++;
                                     if(counter == 0) publishProgress(g);
                             }
                     }
                     Polyline p = new Polyline();
                     System.out.println("polypoints length: "+polyPoints.length);
                     // The first point starts the polyline and each later point extends it.
                     for (int k = 0; k < polyPoints.length; k++) {
                            if (k == 0) {
                                     p.startPath(
                                                     getDoubleFromJSON(polyPoints[k].split(",")[0]),
                                                     getDoubleFromJSON(polyPoints[k].split(",")[1]));
                            } else {
                                     Point pt = new Point(
                                                     getDoubleFromJSON(polyPoints[k].split(",")[0]),
                                                     getDoubleFromJSON(polyPoints[k].split(",")[1]));
                                     p.lineTo(pt);
                                     if (k == polyPoints.length - 1) {
                                             prevLineLastPoint = pt;
                                     }
                                     
                            }
                     } // for k loop ends here

                     // Colour for every path
                     SimpleLineSymbol outline = new SimpleLineSymbol(Color
                                     .parseColor(colorArray[j % (colorArray.length - 1)]), 3);
                     // Colour index j % 3 cycles through the first three colours, so segment 4
                     // gets index 1; the last colour is reserved for walks and changes.
                     Graphic routeGraphic = new Graphic(p, outline);
                     listofMainRoute.add(routeGraphic); 
                     if(i==0) mainSol1++;
                     else if(i==1) mainSol2++; 
                     else if(i==2) mainSol3++;
                     if(counter == 0) publishProgress(routeGraphic);
                     // After the last segment, a thin walking line joins its final point to the
                     // end point.
                     if (j == pathArr.length - 1) {
                             Polyline endLine = new Polyline(); // let all endlines be one colour.
                             endLine
                                             .startPath(
                                                             getDoubleFromJSON(polyPoints[polyPoints.length - 1]
                                                                             .split(",")[0]),
                                                             getDoubleFromJSON(polyPoints[polyPoints.length - 1]
                                                                             .split(",")[1]));
                             endLine.lineTo(endPoint);
                             SimpleLineSymbol l = new SimpleLineSymbol(Color
                                             .parseColor(colorArray[colorArray.length - 1]), 1F);
                             Graphic g = new Graphic(endLine, l);
                             listofWalkingEndRoute.add(g);  
                             if(counter == 0) publishProgress(g);
                     }
            	 } // for j loop ends here
            	 
            	 // Details are added only after all of the solution's geometry was built without
            	 // error.
            	 listofPRD.add(prd);// add whatever returned from each sol
        		 counter++;
          }
        } catch (Exception e) {
            e.printStackTrace();
            // A failed request or parse returns null, so no earlier or partial route is shown as
            // this one.
            return null;
        } finally {
            // Runs on success, on exceptions and on the early returns inside the try.
            client.getConnectionManager().shutdown();
        }
        // An empty result array leaves listofPRD empty, which returns null instead of failing on
        // get.
        if (listofPRD.isEmpty()) return null;
        return listofPRD.get(selectedSolutionIndex);
	}
	/**
	 * Strips '[', ']' and '"' before parsing, e.g. "[103.85" gives 103.85; anything still
	 * non-numeric throws NumberFormatException.
	 */
	public double getDoubleFromJSON(String str){
	    return Double.parseDouble(str.replace("[", "").replace("]", "").replace("\"", ""));
	}
}
