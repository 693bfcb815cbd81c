/*
 * Asks the bus service for the available directions of one bus service and returns them as plain
 * text inside a BusQueryResult. The caller passes a service number to execute(String), which
 * becomes the svc parameter beside the shared token. doInBackground sends a GET, keeps the text
 * after the first '|' and wraps it. The response is not parsed as JSON, and no progress is
 * published.
 */
package com.gallelix.onemap.tasks;

import com.esri.core.geometry.Point;
import com.esri.core.map.Graphic;
import com.gallelix.onemap.listeners.TaskListener;
import com.gallelix.onemap.objectmodel.BusQueryResult;
import com.gallelix.onemap.objectmodel.PublicRouteDetails;
import com.gallelix.onemap.utilities.ServerUtilities;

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

public class GetBusDirectionDetailsTask extends
        BaseTask<NameValuePair, Graphic, BusQueryResult> {

    public static final String PT_URL = "http://www.onemap.sg/BusServiceAPI/Service1.svc/getAvDir";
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

    private BusQueryResult busObject;
    private String busService;
    private String directionMode;
    private String[] pathArr;
    private String value; 

   
    // contains details about a particular public transport route like route
    // details, start and destination points.
    private PublicRouteDetails prd;
    
	private Point startPoint = null;
    private Point endPoint = null;
    private int countLoop = 0;
    private int counter = 0;
    private JSONArray searchResults = null;
    private String[] colorArray = { "#0000FF", "#00FF00", "#FF9900", "#000000" };

    public GetBusDirectionDetailsTask() {
    }

    public GetBusDirectionDetailsTask(TaskListener callback) {
        setTaskListener(callback);
    }

    /**
     * Stores the service number and sends it as the svc parameter, so the query lists token first
     * and svc second.
     */
    public void execute(String busService) {
        this.busService = busService;
        NameValuePair paramBusService = new BasicNameValuePair(PARAM_BUSSERVICE, busService);
        execute(paramBusService);
    }

    @Override
    protected BusQueryResult doInBackground(NameValuePair... params) {

        // With no parameters the task cancels itself and returns busObject, which has not been set
        // at that point.
        if (params != null && params.length != 0) {
            List<NameValuePair> URLparams = new LinkedList<NameValuePair>();		
            URLparams.add(new BasicNameValuePair("token", ServerUtilities.TOKEN));

            for (NameValuePair param : params) {
                URLparams.add(param);
            }

            String paramString = URLEncodedUtils.format(URLparams, "utf-8");		
            String getPTDetails_URL = PT_URL+"?" + paramString;

            ResponseHandler<String> responseHandler = new BasicResponseHandler();
            		
            HttpGet getRequest = new HttpGet(getPTDetails_URL);

            HttpParams httpParameters = new BasicHttpParams();

            // A fresh client is made per call with default parameters; the finally block shuts its
            // connection manager down whether or not the request succeeds.
            DefaultHttpClient client = new DefaultHttpClient(httpParameters);
            String response = null;

           try {

                // BasicResponseHandler throws for an error status, which lands in the catch and
                // leaves value unset.
                response = client.execute(getRequest, responseHandler);			

				System.out.println("response "+response);

				// the direction details follow the first '|'
				for (int i = 0; i < response.length(); i++) {
					if (response.charAt(i) == '|') {
						value = response.substring(i+1, response.length());
						break;
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				client.getConnectionManager().shutdown();
			}

                System.out.println("value is: "+ value);
				
				// A result is built even after a failed request or a response with no '|'; its
				// direction details then hold whatever value has, which is null on a fresh task.
				busObject = new BusQueryResult();
				busObject.setdirectionDetails(value);
           

        } else {
            this.cancel(true);
        }

        return busObject;
    }

   

    /**
     * Removes square brackets and double quotes before parsing, so "[\"1.5\"]" gives 1.5; other
     * text throws NumberFormatException.
     */
    public double getDoubleFromJSON(String strSrc) {
        strSrc = strSrc.replace("[", "");
        strSrc = strSrc.replace("]", "");
        strSrc = strSrc.replace("\"", "");
        return Double.parseDouble(strSrc);
    }
}
