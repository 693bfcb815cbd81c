/*
 * Queries a land-information service at a point or by lot key and turns the JSON answer into one
 * styled polygon graphic. Each execute overload stores the query type in a static field and passes
 * it with the point or lot key as name-value pairs. doInBackground adds the token, clears
 * LandQuery.landLayer, fetches the response and hands it to plotPolygons. plotPolygons reads
 * either a features array or a single attributes object, builds the polygon rings, styles them by
 * query type, and sets the static ownership, telephone and contact fields. If plotPolygons yields
 * nothing, the response is parsed again as a FeatureSet.
 */
package com.gallelix.onemap.tasks;

import android.graphics.Color;

import com.esri.core.geometry.Point;
import com.esri.core.geometry.Polygon;
import com.esri.core.map.FeatureSet;
import com.esri.core.map.Graphic;
import com.esri.core.symbol.SimpleFillSymbol;
import com.esri.core.symbol.SimpleLineSymbol;
import com.gallelix.onemap.fragments.LandQuery;
import com.gallelix.onemap.listeners.TaskListener;
import com.gallelix.onemap.objectmodel.LandQueryResult;
import com.gallelix.onemap.utilities.ServerUtilities;
import com.gallelix.onemap.utilities.ServerUtilities.LandQuery.QUERY_TYPE;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.message.BasicNameValuePair;
import org.codehaus.jackson.JsonFactory;
import org.codehaus.jackson.JsonParser;
import org.json.JSONArray;
import org.json.JSONObject;

public class LandQueryTask extends BaseTask<NameValuePair, Void, Graphic>{

	//keys of the parsed JSONObject
	public static final String FEATURES = "features";
	public static final String ATTRIBUTES = "attributes";
	public static final String GEOMETRY = "geometry";
	public static final String RINGS = "rings";

	public static final String TELE = "TELEPHONENO";
	public static final String MACODEDESC = "MACODELONGDESCRIPTION";
	public static final String LOCODEDESC = "LOCODELONGDESCRIPTION";
	public static final String COORDINATES = "Coordinates";
	/**
	 * Shared by all instances: each execute sets it before the task runs, and styling reads it
	 * later in the background thread.
	 */
	private static QUERY_TYPE queryType;

	/**
	 * Filled by plotPolygons. ownershipClass is set by both response forms; contact and telephone
	 * only by the attributes form.
	 */
	public static String contact;
	public static String telephone;
	public static String ownershipClass;
	
	public LandQueryTask(TaskListener callback){
		
		setTaskListener(callback);
	}
	
	/**
	 * Executes a query task with a given query type and the point at
	 * which point query has to be performed.
	 * @param p
	 * @param queryType
	 */
	public void execute(Point p, QUERY_TYPE queryType){
		
		execute(p.getX(), p.getY(), queryType);
	}
	/**
	 * Executes a query task with a given query type and the x,y values of the point at
	 * which point query has to be performed.
	 * @param x
	 * @param y
	 * @param queryType
	 */
	public void execute(double x, double y, QUERY_TYPE queryType){
		
		LandQueryTask.queryType = queryType;
		BasicNameValuePair paramType = new BasicNameValuePair("queryType", queryType.toString());
		// The point is sent as an "x,y" string in queryPoint.
		BasicNameValuePair paramPoint = new BasicNameValuePair("queryPoint", x+","+y);
		
		execute(paramType, paramPoint);
	}
	
	/**
	 * Executes a query task with a lotKey as input.
	 * @param lotKey
	 */
	public void execute(String lotKey){
		
		// A lot key is sent in the same queryPoint field, with the type forced to LOTSEARCH.
		queryType = QUERY_TYPE.LOTSEARCH;
		BasicNameValuePair paramType = new BasicNameValuePair("queryType", queryType.toString());
		BasicNameValuePair paramPoint = new BasicNameValuePair("queryPoint", lotKey);
		
		execute(paramType, paramPoint);
	}
	
	/**
	 * Returns the query result obtained from a web service as a graphic object.
	 * @param params query type and the point at which the query has to be performed.
	 */
	@Override
	protected Graphic doInBackground(NameValuePair... params) {

		Graphic polyGraphics;
		
		// With no parameters the task cancels itself and returns null before any request.
		if(params == null || params.length == 0){
			cancel(true);
			return null;
		}
		
		List<NameValuePair> URLparams = new LinkedList<NameValuePair>();
		
		URLparams.add(new BasicNameValuePair("token", ServerUtilities.TOKEN));
		for(NameValuePair param : params){
			URLparams.add(param);
		}
		
		String URLparamString = URLEncodedUtils.format(URLparams, "utf-8");
		String URL = "http://www.onemap.sg/SystemServices/Services.svc/querytask" + "?" + URLparamString;
		HttpClient client = ServerUtilities.getDefaultClient();
		
		HttpGet httpGet = new HttpGet(URL);
		ResponseHandler<String> responseHandler = new BasicResponseHandler();
		try{
			// Clears the old graphics before the request, so even a failed query leaves the layer
			// empty.
			LandQuery.landLayer.removeAll(); //remove the previous graphics if any.
			String response = client.execute(httpGet, responseHandler);
			System.out.println(response);
			JSONObject jsonObject = new JSONObject(response);
			
			// Cancellation is checked only after the response has arrived.
			if(this.isCancelled()) return null;
			else {
				polyGraphics = plotPolygons(jsonObject);
				
				if(polyGraphics != null) {
					Graphic graphic = new Graphic(polyGraphics.getGeometry(), polyGraphics.getSymbol(), polyGraphics.getAttributes());
					
					return graphic;
				}
				else {
					// Fallback: the same text is parsed again into a FeatureSet and its first
					// graphic is used. An empty set throws, and the catch returns null.
					JsonFactory jf = new JsonFactory();
					JsonParser jp = jf.createJsonParser(response);
					
					FeatureSet featureSet = FeatureSet.fromJson(jp);
					Graphic graphic = featureSet.getGraphics()[0];
					
					SimpleLineSymbol outline = new SimpleLineSymbol(Color.BLUE, 3);
					SimpleFillSymbol symbol = new SimpleFillSymbol(Color.BLUE);
					
					// Same styling as plotPolygons: blue forward hatch for LANDLOT, red hatch with
					// a red outline for LANDOWNER, white fill for LOTSEARCH, and plain blue for
					// any other type.
					if(QUERY_TYPE.LANDLOT.equals(queryType)){
						symbol.setColor(Color.BLUE);
						symbol.setStyle(SimpleFillSymbol.STYLE.FORWARD_DIAGONAL);
					}
					else if(QUERY_TYPE.LANDOWNER.equals(queryType)){
						outline.setColor(Color.RED);
						symbol.setColor(Color.RED);
						symbol.setStyle(SimpleFillSymbol.STYLE.BACKWARD_DIAGONAL);
					}
					else if(QUERY_TYPE.LOTSEARCH.equals(queryType)){
						symbol.setColor(Color.WHITE);
					}
					
					symbol.setOutline(outline);
					symbol.setAlpha(64);
					
					Graphic g = new Graphic(graphic.getGeometry(), symbol, graphic.getAttributes());
				
					return g;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} 
		// Reached only after an exception was caught.
		return null;
	}

	/**
	 * Returns null when the object has neither key or when any read or parse throws.
	 */
	public static Graphic plotPolygons(JSONObject jsonObject){

		try {

			Polygon p = new Polygon();
			Graphic graphic = null;
			Graphic polyGraphics;
			// Only the first feature is used; an empty features array throws and yields null.
			if(jsonObject.has(FEATURES)){

				JSONArray featureArr = jsonObject.getJSONArray(FEATURES);
				JSONObject featureObj = featureArr.getJSONObject(0);

				JSONObject attributeObj = featureObj.getJSONObject(ATTRIBUTES);
				// OWNERSHIP_CLASS must be readable as an int; LandQueryResult turns it into the
				// stored class text.
				int ownershipCode = attributeObj.getInt("OWNERSHIP_CLASS");
				ownershipClass = LandQueryResult.getClassType(ownershipCode);
				JSONObject geometryObj = featureObj.getJSONObject(GEOMETRY);
				JSONArray ringArr = geometryObj.getJSONArray(RINGS);
				int numOfRings = ringArr.length();

				// Each ring becomes its own path: its first [x, y] pair starts the path and the
				// later pairs extend it.
				for(int i=0; i<numOfRings; i++){

					JSONArray inRingArr = ringArr.getJSONArray(i);
					int numOfArrInRing = inRingArr.length();

					for(int j=0; j < numOfArrInRing; j++){

						JSONArray coorArr = inRingArr.getJSONArray(j);
						double xx = coorArr.getDouble(0);
						double yy = coorArr.getDouble(1);

						if(j == 0){ // start path
							p.startPath(xx, yy);
						}
						else p.lineTo(xx, yy);
					}
				}

				SimpleLineSymbol outline = new SimpleLineSymbol(Color.BLUE, 3);
				SimpleFillSymbol symbol = new SimpleFillSymbol(Color.BLUE);


				if(QUERY_TYPE.LANDLOT.equals(queryType)){
					symbol.setColor(Color.BLUE);
					symbol.setStyle(SimpleFillSymbol.STYLE.FORWARD_DIAGONAL);
				}
				else if(QUERY_TYPE.LANDOWNER.equals(queryType)){
					outline.setColor(Color.RED);
					symbol.setColor(Color.RED);
					symbol.setStyle(SimpleFillSymbol.STYLE.BACKWARD_DIAGONAL);
				}
				else if(QUERY_TYPE.LOTSEARCH.equals(queryType)){
					symbol.setColor(Color.WHITE);
				}

				symbol.setOutline(outline);
				symbol.setAlpha(64);

				Map<String, Object> attributes = new HashMap<String, Object>();
				for(Iterator<String> it = attributeObj.keys(); it.hasNext();){
					String key = it.next();
					// JSON nulls are stored as Java null, so callers see a null and not a JSON
					// null marker.
					attributes.put(key, attributeObj.isNull(key) ? null : attributeObj.get(key));
				}
				polyGraphics = new Graphic(p, symbol, attributes);

				return polyGraphics;
			}
			else if(jsonObject.has(ATTRIBUTES)){

				// Coordinates use '#' between rings, ',' between points and '|' between x and y,
				// e.g. "1|2,3|4#5|6,7|8" gives two rings of two points each.
				JSONObject obj = jsonObject.getJSONObject(ATTRIBUTES);
				String strCoor = obj.getString(COORDINATES);

				ownershipClass = LandQueryResult.getClassType(1);
				String[] ringArray = strCoor.split("#");
				int numOfRing = ringArray.length;

				for(int i=0; i<numOfRing; i++){

					String singleRingCord = ringArray[i];
					String[] polyPoints = singleRingCord.split(",");

					for(int j=0; j < polyPoints.length; j++){

						if(j == 0){
							p.startPath(
									getDoubleFromJSON(polyPoints[j].split("\\|")[0]),
									getDoubleFromJSON(polyPoints[j].split("\\|")[1]));
						}
						else{
							p.lineTo(
									getDoubleFromJSON(polyPoints[j].split("\\|")[0]),
									getDoubleFromJSON(polyPoints[j].split("\\|")[1]));
						}
					}
				}

				SimpleLineSymbol outline = new SimpleLineSymbol(Color.BLUE, 3);
				SimpleFillSymbol symbol = new SimpleFillSymbol(Color.BLUE);


				if(QUERY_TYPE.LANDLOT.equals(queryType)){
					symbol.setColor(Color.BLUE);
					symbol.setStyle(SimpleFillSymbol.STYLE.FORWARD_DIAGONAL);
				}
				else if(QUERY_TYPE.LANDOWNER.equals(queryType)){
					outline.setColor(Color.RED);
					symbol.setColor(Color.RED);
					symbol.setStyle(SimpleFillSymbol.STYLE.BACKWARD_DIAGONAL);
				}
				else if(QUERY_TYPE.LOTSEARCH.equals(queryType)){
					symbol.setColor(Color.WHITE);
				}

				symbol.setOutline(outline);
				symbol.setAlpha(64);

				polyGraphics = new Graphic(p, symbol);
				// Unlike the features form, this graphic is added to the layer here and carries no
				// attributes.
				LandQuery.landLayer.addGraphic(polyGraphics);
				// TELEPHONENO is required. contact prefers MACODELONGDESCRIPTION, then
				// LOCODELONGDESCRIPTION, and is otherwise empty.
				telephone = obj.getString(TELE);
				contact = "";
				if(obj.has(MACODEDESC))
					contact = obj.getString(MACODEDESC);
				else if(obj.has(LOCODEDESC))
					contact = obj.getString(LOCODEDESC);
				
				return polyGraphics;
			}
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		return null;

	}
	/**
	 * Strips '[' and ']' only, e.g. "[1.5" gives 1.5; any other non-numeric text throws.
	 */
	public static double getDoubleFromJSON(String str){

		return Double.parseDouble(str.replace("[", "").replace("]", ""));
	}
}
