/*
 * Fetches the route of one bus service, turns each entry's coordinate path into a line graphic
 * published as progress, and returns the route's start and end points as PublicRouteDetails.
 * execute(String) sends the service number with the token. doInBackground parses the BusRoute
 * array, splits each PATH into points, builds one Polyline per entry and tracks startPoint,
 * endPoint and countLoop across entries. A missing PATH, a cancel or any failure ends the task
 * with null.
 */
package com.gallelix.onemap.tasks;

import android.graphics.Color;

import com.esri.core.geometry.Point;
import com.esri.core.geometry.Polyline;
import com.esri.core.map.Graphic;
import com.esri.core.symbol.SimpleLineSymbol;
import com.gallelix.onemap.listeners.TaskListener;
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
import org.json.JSONObject;

public class GetDirectionModeDetailsTask extends
        BaseTask<NameValuePair, Graphic, PublicRouteDetails> {

    public static final String PT_URL = "http://www.onemap.sg/BusServiceAPI/Service1.svc/getBR";
    public static final String PT_SEARCH_RESULTS = "BusRoute";

    /**
     * URL parameter used while communicating with publictransport query service
     */
    public static final String PARAM_DIRECTIONMODE = "dir";
    public static final String PARAM_BUSSERVICE = "svc";

    public static final String ATTR_DIRECTION = "DIRECTION";
    public static final String ATTR_PATH = "PATH";
    public static final String ATTR_DISTANCE = "DIST";
    public static final String ATTR_SEQNO = "SEQNO";
    public static final String ATTR_SERVICENO = "SERVICENO";
    public static final String ATTR_STARTBUSSTOP = "STARTBUSSTOP";
    public static final String ATTR_ENDBUSSTOP = "ENDBUSSTOP";

    private String busService;
    private String directionMode;
    private String[] pathArr;

   
    // contains details about a particular public transport route like route
    // details, start and destination points.
    private PublicRouteDetails prd;
	public static ArrayList<Graphic> listofMainRoute = new ArrayList<Graphic>();
	public static ArrayList<PublicRouteDetails> listofPRD = new ArrayList<PublicRouteDetails>();
    
	private Point startPoint = null;
    private Point endPoint = null;
    private int countLoop = 0;
    private int counter = 0;
    private JSONArray searchResults = null;
    private String[] colorArray = { "#0000FF", "#00FF00", "#FF9900", "#000000" };

    public GetDirectionModeDetailsTask() {
    }

    public GetDirectionModeDetailsTask(TaskListener callback) {
        setTaskListener(callback);
    }

    /**
     * Wraps the service number as the svc parameter and starts the task with it.
     */
    public void execute(String busService) {
        this.busService = busService;
       System.out.println("busService in task is "+busService);
        NameValuePair paramBusService = new BasicNameValuePair(PARAM_BUSSERVICE, busService);
        execute(paramBusService);
    }

    @Override
    protected PublicRouteDetails doInBackground(NameValuePair... params) {

        // With no parameters the task cancels itself and returns prd, which is still unset then.
        if (params != null && params.length != 0) {
            List<NameValuePair> URLparams = new LinkedList<NameValuePair>();		
            URLparams.add(new BasicNameValuePair("token", ServerUtilities.TOKEN));

            for (NameValuePair param : params) {
                URLparams.add(param);
                System.out.println("param in for loop = "+param);
            }

            String paramString = URLEncodedUtils.format(URLparams, "utf-8");
            String getPTDetails_URL = PT_URL+"?" + paramString;

            ResponseHandler<String> responseHandler = new BasicResponseHandler();
            		
            HttpGet getRequest = new HttpGet(getPTDetails_URL);

            HttpParams httpParameters = new BasicHttpParams();

            DefaultHttpClient client = new DefaultHttpClient(httpParameters);
            String response = null;

            try {

                response = client.execute(getRequest, responseHandler);			

				System.out.println("response "+response);

                // The reply must be a JSON object holding a BusRoute array, or the catch returns
                // null.
                JSONObject jResponse = new JSONObject(response);
				System.out.println("jsonResponse"+jResponse);


                searchResults = jResponse.getJSONArray(PT_SEARCH_RESULTS);
                // An empty BusRoute array throws here, so the catch returns null before any
                // graphic is published.
                System.out.println("array "+ searchResults.get(0));
				

				for (int count = 0; count < searchResults.length(); count++) {
                    if (isCancelled()) {
                        return null;
                    }

                    JSONObject sol = searchResults.getJSONObject(count);

					/*
					 * Stop if the result has no route, i.e. no PATH parameter
					 */

					if (sol.has(ATTR_PATH) == false) {
						// Graphics published for earlier entries have already gone out; the task
						// returns null instead of route details.
						return null;
					}
					String distance = sol.getString(ATTR_DISTANCE);				
					
					String path = sol.getString(ATTR_PATH);
					System.out.println("PATH "+path);					
					Point point1 = new Point();
					pathArr = path.split("\\|");
					System.out.println("After split "+pathArr[0]);	
					// The split result is replaced by a one-element array holding the whole path,
					// so the j loop runs once per entry and j is always 0.
					pathArr = new String[1];
					pathArr[0] = path;
					System.out.println("pathArr.length = "+pathArr.length);
		
                    for (int j = 0; j < pathArr.length; j++) {                    	
                        // Points are separated by ';' and each point is "x,y"; the first point
                        // starts the polyline and each later one extends it with lineTo.
                        String[] polyPoints = pathArr[j].split("\\;");
                        Polyline p = new Polyline();                       
						System.out.println("polyPoints.length: " + polyPoints.length);
                        
						for (int k = 0; k < polyPoints.length; k++) {
                        if (k == 0) {
						   p.startPath(getDoubleFromJSON(polyPoints[k].split(",")[0]),getDoubleFromJSON(polyPoints[k].split(",")[1]) );
                            // startPoint comes from the first point of the first entry and is
                            // never overwritten.
                            if (startPoint == null) {
                                startPoint = new Point(getDoubleFromJSON(polyPoints[k].split(",")[0]),getDoubleFromJSON(polyPoints[k].split(",")[1]));
                            }
                        } else {
                            Point pt = new Point(getDoubleFromJSON(polyPoints[k].split(",")[0]),getDoubleFromJSON(polyPoints[k].split(",")[1]));
                            p.lineTo(pt);

                            if (k == (polyPoints.length - 1)) {
                                if (endPoint == null) {
                                    // countLoop rises once per entry that has at least two points,
                                    // at its last point, so matching searchResults.length() - 1
                                    // picks the final entry. With 3 entries it reaches 2 on the
                                    // third, whose last point becomes endPoint. An entry with a
                                    // single point adds nothing, so endPoint can then stay null.
                                    if (countLoop == searchResults.length() - 1) {
                                        endPoint = new Point(getDoubleFromJSON(polyPoints[polyPoints.length - 1].split(",")[0]),getDoubleFromJSON(polyPoints[polyPoints.length - 1].split(",")[1]));
                                    }
                                }
                                countLoop++;
                            }
                        }
                    }
					
					// The colour is colorArray[j], and with j fixed at 0 every segment is drawn in
					// the first colour at width 3.
					SimpleLineSymbol outline = new SimpleLineSymbol(Color.parseColor(colorArray[j]), 3);
                    Graphic routeGraphic = new Graphic(p, outline);                   
                    // Each polyline is published as soon as it is built, before the route details
                    // are returned.
                    publishProgress(routeGraphic);
						}
                    counter++;
                }
            } catch (Exception e) {
                e.printStackTrace();
                // Any failure, including a bad coordinate in getDoubleFromJSON, returns null; the
                // finally block still shuts the client down, as it does for the early returns
                // inside the try.
                return null;
            } finally {
                client.getConnectionManager().shutdown();
            }

            // Either point may still be null.
            prd = new PublicRouteDetails(startPoint, endPoint);

        } else {
            this.cancel(true);
        }

        return prd;
    }

   

    /**
     * Removes square brackets and double quotes before parsing, so a coordinate wrapped in JSON
     * punctuation still parses; other text throws NumberFormatException.
     */
    public double getDoubleFromJSON(String strSrc) {
        strSrc = strSrc.replace("[", "");
        strSrc = strSrc.replace("]", "");
        strSrc = strSrc.replace("\"", "");
        return Double.parseDouble(strSrc);
    }
}
