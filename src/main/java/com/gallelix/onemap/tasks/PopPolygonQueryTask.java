/*
 * Fetches planning-area or subzone polygons from a web service in the background and turns them
 * into map graphics for the population query screen. A caller picks one of two entry methods; each
 * records the request kind and layer name, then starts the task with its query pairs.
 * doInBackground adds the access token, sends one GET, and walks each feature's rings. For a
 * polygon request it publishes a fill graphic and a label graphic per ring, coloured by population
 * band. For a point request it publishes nothing and instead updates PopulationQuery's static
 * selection lists, which it shares with that screen along with this class's static fields.
 */
package com.gallelix.onemap.tasks;

import android.graphics.Color;
import android.util.Log;

import com.esri.core.geometry.Polygon;
import com.esri.core.map.Graphic;
import com.esri.core.symbol.FontWeight;
import com.esri.core.symbol.SimpleFillSymbol;
import com.esri.core.symbol.SimpleLineSymbol;
import com.esri.core.symbol.TextSymbol;
import com.gallelix.onemap.fragments.PopulationQuery;
import com.gallelix.onemap.listeners.TaskListener;
import com.gallelix.onemap.utilities.ServerUtilities;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class PopPolygonQueryTask extends BaseTask<NameValuePair, Graphic, Graphic>{
	//Server URL for finding polygon coverage
	public static final String URL_GET_POLYGON = "https://www.onemap.sg/DOSAPI/Service1.svc/GetPolygons";
	/**
	 * Endpoint for a point query, used by executeGetPolyFromPt to find the polygon under a tapped
	 * point.
	 */
	public static final String URL_GET_POLY_FROM_PT = "https://www.onemap.sg/DOSAPI/Service1.svc/GetPolyFromPt";
	/**
	 * JSON keys read from the service response.
	 */
	public static final String RINGS = "rings";
	public static final String ATTRIBUTES = "attributes";
	public static final String GEOMETRY = "geometry";
	public static final String FEATURES = "features";
	public static final String COORDINATES = "Coordinates";
	public static final String TELE = "TELEPHONENO";
	public static final String LOCODEDESC = "LOCODELONGDESCRIPTION";
	public static final String MACODEDESC = "MACODELONGDESCRIPTION";
	/**
	 * Query parameter names sent to the service.
	 */
	public static final String PARAM_YEAR = "Year";
	public static final String PARAM_PLAN_AREA = "planArea";
	public static final String PARAM_LYR_NAME = "lyrname";
	public static final String PARAM_QUERY_PT = "querypoint";
	/**
	 * Attribute fields that hold the area name, one per layer.
	 */
	public static final String PLN_AREA_NAME = "PLN_AREA_N";
	public static final String SUBZONE_N = "subzone_n";
	public static final String ANNO_VISIBLE = "Anno_Visible";
	public static String telephone;
	public static String purpose;
	private String taskPurpose;
	public static String contact;
	public static String ownershipClass;
	/**
	 * Set by each execute method to the layer name, "PLANNING_AREA" or "SUB_ZONE". It picks the
	 * name field, outline and label style, and is also the key under which a selected graphic
	 * stores its area name. Being static, it is shared by every instance.
	 */
	public static String ATTR_AREANAME = "";
	/**
	 * Holds either the planArea pair or the lyrname pair, depending on which execute method ran
	 * last.
	 */
	BasicNameValuePair paramPlanArea, paramYear;
	/**
	 * Replaced by the caller's lists in executeGetPolygon, so they are used by reference and are
	 * not copied.
	 */
	ArrayList<String> areaNameArr = new ArrayList<String>();
	ArrayList<String> areaPopArr = new ArrayList<String>();
	ArrayList<String> rangeArr = new ArrayList<String>();

	private static ServerUtilities.LandQuery.QUERY_TYPE queryType;
	
	/**
	 * Walks backwards so that removing index q does not shift the indices still to be visited. It
	 * matches the value stored under the current ATTR_AREANAME key, so it only finds graphics
	 * tagged while the same layer name was set.
	 */
	private static void removeAreaGraphics(String area){
		for(int q = PopulationQuery.graphicQueryArr.size()-1 ; q>-1 ; q--){
			if(area.equals(PopulationQuery.graphicQueryArr.get(q).getAttributeValue(ATTR_AREANAME))){
				PopulationQuery.graphicQueryArr.remove(q);
			}
		}
	}
	
	/**
	 * Registers the callback with the base task; nothing is sent until an execute method is
	 * called.
	 */
	public PopPolygonQueryTask(TaskListener callback) {
		super();
		setTaskListener(callback);
	}
	
	/**
	 * The lists must be parallel, with areaPopList.get(i) being the population of
	 * areaNameList.get(i). rangeList needs at least four "low-high" entries, or parsing throws
	 * during the run.
	 */
	public void executeGetPolygon(String planArea, ArrayList<String> areaNameList, ArrayList<String> areaPopList, ArrayList<String> rangeList, String selectedYear){
		purpose = "getPolygon";
		taskPurpose = purpose;
		// Empties whichever lists were held before, then adopts the caller's lists.
		areaNameArr.clear();
		areaPopArr.clear();
		rangeArr.clear();
		paramPlanArea = new BasicNameValuePair(PARAM_PLAN_AREA, planArea);
		paramYear = new BasicNameValuePair(PARAM_YEAR, selectedYear);
		ATTR_AREANAME = planArea;
		areaNameArr = areaNameList;
		areaPopArr = areaPopList;
		rangeArr = rangeList;
		execute(paramPlanArea, paramYear);
	}
	
	/**
	 * Sends the layer name as lyrname and the tapped point as querypoint; population lookups then
	 * use PopulationQuery's lists rather than fields of this task.
	 */
	public void executeGetPolyFromPt(String planArea, String coordinates){
		purpose = "getPolyFromPt";
		taskPurpose = purpose;
		paramPlanArea = new BasicNameValuePair(PARAM_LYR_NAME, planArea);
		BasicNameValuePair paramCoordinates = new BasicNameValuePair(PARAM_QUERY_PT, coordinates);
		ATTR_AREANAME = planArea;
		execute(paramPlanArea, paramCoordinates);
	}
	
	@Override
	protected Graphic doInBackground(NameValuePair... params) {
		// An empty or null argument list cancels the task instead of sending a request.
		if(params != null && params.length != 0){
			List<NameValuePair> URLparams = new LinkedList<NameValuePair>();
			// The token goes first, then the pairs in the order given, encoded as name=value
			// joined by "&".
			URLparams.add( new BasicNameValuePair("token", ServerUtilities.TOKEN));
			for(NameValuePair param:params)
				URLparams.add(param);
			String paramString = URLEncodedUtils.format(URLparams, "utf-8");
			String purpose = taskPurpose;
			String url = "";
			// Each task reads its own purpose. Any other value leaves url empty.
			if(purpose.equals("getPolygon")){
				url = URL_GET_POLYGON + "?" + paramString;			
			}else if(purpose.equals("getPolyFromPt")){
				url = URL_GET_POLY_FROM_PT + "?" + paramString;
			}
			
			// the query string carries the access token, so only the base URL is logged
			String logUrl = url.contains("?") ? url.substring(0, url.indexOf('?')) : url;
			Log.i("Final", "url: "+logUrl);
			
			HttpClient client = ServerUtilities.getDefaultClient();
			HttpGet get = new HttpGet(url);
			// BasicResponseHandler returns the body as a string and throws for status codes of 300
			// or more, which the catch below absorbs.
			ResponseHandler<String> handler = new BasicResponseHandler();
			ArrayList<String> result = new ArrayList<String>();
			try{
				String response = client.execute(get,handler);
				System.out.println(response);		
				JSONObject jsonObject = new JSONObject(response);
				// Cancellation is checked before parsing and again before each feature, so a
				// cancelled task stops between features.
				if(!isCancelled()){
					JSONArray searchResults = jsonObject.getJSONArray(FEATURES);
					//get x,y coordinates of polygon
					String nameOfArea = null;
					int numOfPop = 0;
						for (int i = 0 ; i < searchResults.length() && !isCancelled(); i++) {
							JSONObject obj = searchResults.getJSONObject(i);
							// Features without geometry are skipped, and so produce no graphic.
							if(obj.has(GEOMETRY)){
								JSONObject attributeObj = obj.getJSONObject(ATTRIBUTES);
								String attribute = null;
								String anno_visible = null;
								// Any other layer name leaves attribute null.
								if(ATTR_AREANAME.equals("PLANNING_AREA")){
									attribute = attributeObj.getString(PLN_AREA_NAME);
								}else if(ATTR_AREANAME.equals("SUB_ZONE")){
									attribute = attributeObj.getString(SUBZONE_N);
								}
								if(purpose.equals("getPolygon")){
									if(ATTR_AREANAME.equals("PLANNING_AREA")){
										// Subzone labels are always allowed, while planning-area
										// labels follow the service's Anno_Visible flag.
										anno_visible = attributeObj.getString(ANNO_VISIBLE);
									}else if(ATTR_AREANAME.equals("SUB_ZONE")){
										anno_visible = "1";
									}
									// Case-insensitive match, and the last match wins. With no
									// match numOfPop stays 0, so the feature is drawn as having no
									// population.
									for(int z=0; z<areaNameArr.size(); z++){
										if(areaNameArr.get(z).equalsIgnoreCase(attribute)){
											nameOfArea = areaNameArr.get(z);
											numOfPop = Integer.parseInt(areaPopArr.get(z));
										}
									}
									JSONObject geometryObj = obj.getJSONObject(GEOMETRY);
									JSONArray ringArr = geometryObj.getJSONArray(RINGS);
									int numOfRings = ringArr.length();
									// Each ring becomes its own Polygon with one path: the first
									// [x, y] pair starts it and the rest extend it.
									for(int z=0; z<numOfRings; z++){
										Polygon p = new Polygon();
										JSONArray inRingArr = ringArr.getJSONArray(z);
										int numOfArrInRing = inRingArr.length();
										for(int j=0; j<numOfArrInRing; j++){
											JSONArray coorArr = inRingArr.getJSONArray(j);
											double xx = coorArr.getDouble(0);
											double yy = coorArr.getDouble(1);
											if (j == 0) {
												p.startPath(xx,yy);
											} else {
												p.lineTo(xx,yy);
											}
										}
										// Planning areas get dashed black. Subzone outlines depend
										// on PopulationQuery.countForSubzone: 0 gives solid black,
										// 1 gives dashed light grey, and any other value leaves no
										// outline.
										SimpleLineSymbol outline = null;
										if(ATTR_AREANAME.equals("PLANNING_AREA")){
											outline = new SimpleLineSymbol(Color.BLACK, 3, SimpleLineSymbol.STYLE.DASH);
										}else if(PopulationQuery.planArea.equals("SUB_ZONE") && PopulationQuery.countForSubzone == 0){
											outline = new SimpleLineSymbol(Color.BLACK, 3, SimpleLineSymbol.STYLE.SOLID);
										}else if(PopulationQuery.planArea.equals("SUB_ZONE") && PopulationQuery.countForSubzone == 1){
											outline = new SimpleLineSymbol(Color.LTGRAY, 3, SimpleLineSymbol.STYLE.DASH);
										}

										// Colour 0 is fully transparent ARGB. A population that
										// falls in no band keeps it.
										SimpleFillSymbol symbol =new SimpleFillSymbol(0);
										//declare 4 range values, each given as "low-high"
										String[] rangeSplit1 = rangeArr.get(0).split("-");
										// For example "20001-50000" gives range2a 20001 and
										// range2b 50000. An entry without "-" throws, and the
										// catch below ends the whole run.
										int range1a = Integer.parseInt(rangeSplit1[0]);
										int range1b = Integer.parseInt(rangeSplit1[1]);
										String[] rangeSplit2 = rangeArr.get(1).split("-");
										int range2a = Integer.parseInt(rangeSplit2[0]);
										int range2b = Integer.parseInt(rangeSplit2[1]);
										String[] rangeSplit3 = rangeArr.get(2).split("-");
										int range3a = Integer.parseInt(rangeSplit3[0]);
										int range3b = Integer.parseInt(rangeSplit3[1]);
										String[] rangeSplit4 = rangeArr.get(3).split("-");
										int range4a = Integer.parseInt(rangeSplit4[0]);
										int range4b = Integer.parseInt(rangeSplit4[1]);

										// The subzone base layer (countForSubzone 0) is drawn with
										// a transparent fill and shows only a name for unmatched
										// areas.
										if(PopulationQuery.planArea.equals("SUB_ZONE") && PopulationQuery.countForSubzone == 0){
											if(numOfPop == 0){
												if(anno_visible.equals("1")){
													nameOfArea = attribute;
												}else{
													nameOfArea = "";
												}
											}
											symbol.setColor(Color.TRANSPARENT);
										}else{
											if(numOfPop == 0){
												symbol.setColor(Color.WHITE);
												if(anno_visible.equals("1")){
													nameOfArea = attribute;
												}else{
													nameOfArea = "";
												}
											}else{
												// The first band excludes its low end and the rest
												// include theirs; the top band checks only its low
												// end. With bands 0-20000, 20001-50000, 50001-100000
												// and 100001-200000, a population of 35000 gets
												// 0xFFD68522 and 250000 gets 0xFF9E4410.
												if((numOfPop > range1a) && (numOfPop <= range1b)){
													symbol.setColor(0xFFFFCC66);
												}else if((numOfPop >= range2a) && (numOfPop <= range2b)){
													symbol.setColor(0xFFD68522);
												}else if((numOfPop >= range3a) && (numOfPop <= range3b)){
													symbol.setColor(0xFFD3690C);
												}else if(numOfPop > range4a){
													symbol.setColor(0xFF9E4410);
												}
											}
										}	
										// A name is shown only on the first ring of a feature, and
										// only when annotation is visible, so a multi-ring area is
										// labelled once.
										if(!anno_visible.equals("1")){
											nameOfArea = "";
										}
										if((anno_visible.equals("1")) && (z>0)){
											nameOfArea = "";
										}
										symbol.setOutline(outline);
										Graphic polyGraphics = new Graphic(p, symbol);
										// The fill is published before its label, and both share
										// the same polygon p.
										publishProgress(polyGraphics);
										TextSymbol txtSymbol = null;
										// The subzone base layer uses size 20 dark grey bold
										// names. Other layers use size 10 black text, which may
										// show the name, the number, both on two lines, or
										// nothing, as set by the two checkboxes.
										if(PopulationQuery.planArea.equals("SUB_ZONE") && PopulationQuery.countForSubzone == 0){
											if(PopulationQuery.cb_show_area_name.isChecked()){
												txtSymbol = new TextSymbol(20, nameOfArea, Color.DKGRAY);
											}else{
												txtSymbol = new TextSymbol(20, "", Color.DKGRAY);
											}
											txtSymbol.setFontWeight(FontWeight.BOLD);

										}else{
											if(PopulationQuery.cb_show_area_name.isChecked() && !PopulationQuery.cb_show_number.isChecked()){
												txtSymbol = new TextSymbol(10, nameOfArea, Color.BLACK);
											}else if(!PopulationQuery.cb_show_area_name.isChecked() && PopulationQuery.cb_show_number.isChecked()){
												if(numOfPop!=0){
													// Formatted with US grouping, so 12345 shows as
													// "12,345"; a zero population shows no number.
													txtSymbol = new TextSymbol(10, NumberFormat.getNumberInstance(Locale.US).format(numOfPop), Color.BLACK);
												}else if(numOfPop==0){
													txtSymbol = new TextSymbol(10, "", Color.BLACK);
												}
											}else if(PopulationQuery.cb_show_area_name.isChecked() && PopulationQuery.cb_show_number.isChecked()){
												if(numOfPop!=0){
													txtSymbol = new TextSymbol(10, nameOfArea + "\n" + NumberFormat.getNumberInstance(Locale.US).format(numOfPop), Color.BLACK);
												}else if(numOfPop==0){
													txtSymbol = new TextSymbol(10, nameOfArea, Color.BLACK);
												}
											}else{
												txtSymbol = new TextSymbol(10, "", Color.BLACK);
											}
										}
										txtSymbol.setHorizontalAlignment(TextSymbol.HorizontalAlignment.CENTER);
										txtSymbol.setVerticalAlignment(TextSymbol.VerticalAlignment.MIDDLE);

										// One entry is added per ring, including empty names for
										// later rings, and graphicTextName and graphicTextNum
										// always grow together.
										if(PopulationQuery.planArea.equals("SUB_ZONE") && PopulationQuery.countForSubzone == 0){
											PopulationQuery.graphicTextPlanSubName.add(nameOfArea);
										}else{
											PopulationQuery.graphicTextName.add(nameOfArea);
											PopulationQuery.graphicTextNum.add(NumberFormat.getNumberInstance(Locale.US).format(numOfPop));
										}
										Graphic textGraphics = new Graphic(p, txtSymbol);
										publishProgress(textGraphics);
										// numOfPop is zeroed after the last ring, so every ring of
										// a feature is coloured by its population.
										if(z == numOfRings-1){
											numOfPop = 0;
										}
									}
								}else if(purpose.equals("getPolyFromPt")){ // for tap of planning area
									// Exact match for planning areas and case-insensitive match
									// for subzones, with the last match winning. If numToGetPop
									// stays -1, popForArea stays 0 and the area is not drawn.
									int numToGetPop = -1;
									int popForArea = 0;
									if(ATTR_AREANAME.equals("PLANNING_AREA")){
										Log.i("Test", "Attribute: "+ attribute);
										Log.i("Test", "PopulationQuery.areaNameArr.size(): "+ PopulationQuery.areaNameArr.size());
										for(int b=0; b<PopulationQuery.areaNameArr.size() ; b++){
											if(PopulationQuery.areaNameArr.get(b).equals(attribute)){
												numToGetPop = b;
											}
										}
										Log.i("Test", "numToGetPop: "+ numToGetPop);
										if(numToGetPop > -1){
											popForArea = Integer.parseInt(PopulationQuery.areaPopArr.get(numToGetPop));
										}
									}else if(ATTR_AREANAME.equals("SUB_ZONE")){
										for(int b=0; b<PopulationQuery.areaNameSubArr.size() ; b++){
											if(PopulationQuery.areaNameSubArr.get(b).equalsIgnoreCase(attribute)){
												numToGetPop = b;
											}
										}
										if(numToGetPop > -1){
											popForArea = Integer.parseInt(PopulationQuery.areaPopSubArr.get(numToGetPop));
										}
									}
									// Only areas with a positive population can be selected; any
									// other tap only sets excludedArea, which is never cleared
									// here.
									if(popForArea>0){
										JSONObject geometryObj = obj.getJSONObject(GEOMETRY);
										JSONArray ringArr = geometryObj.getJSONArray(RINGS);
										int numOfRings = ringArr.length();
										for(int z=0; z<numOfRings; z++){
											Polygon p = new Polygon();
											JSONArray inRingArr = ringArr.getJSONArray(z);
											int numOfArrInRing = inRingArr.length();
											for(int j=0; j<numOfArrInRing; j++){
												JSONArray coorArr = inRingArr.getJSONArray(j);
												double xx = coorArr.getDouble(0);
												double yy = coorArr.getDouble(1);
												if (j == 0) {
													p.startPath(xx,yy);
												} else {
													p.lineTo(xx,yy);
												}
											}
											SimpleLineSymbol outline = null;
											if(ATTR_AREANAME.equals("PLANNING_AREA")){
												// Selection outlines are green, solid for planning
												// areas and dashed for subzones, over a transparent
												// fill.
												outline = new SimpleLineSymbol(Color.GREEN, 3, SimpleLineSymbol.STYLE.SOLID);
											}else if(ATTR_AREANAME.equals("SUB_ZONE")){
												outline = new SimpleLineSymbol(Color.GREEN, 3, SimpleLineSymbol.STYLE.DASH);
											}
											SimpleFillSymbol symbol =new SimpleFillSymbol(0);
											symbol.setOutline(outline);
											HashMap<String, Object> attr = new HashMap<String, Object>();
											// Tagging the graphic with its area name lets
											// removeAreaGraphics find every ring of that area
											// later.
											attr.put(ATTR_AREANAME, attribute);
											Graphic polyGraphics = new Graphic(p, symbol, attr);
											
											int maxAreaSelected = 0;
											// Single-year queries allow up to five selected areas
											// and multiple-year queries allow one. Any other
											// yearType gives 0.
											if(PopulationQuery.yearType.equals("Single")){
												maxAreaSelected = 5;
											}else if(PopulationQuery.yearType.equals("Multiple")){
												maxAreaSelected = 1;
											}
											// temp reaches numOfRings only on the last ring, so
											// the selected-name list changes once per feature
											// while graphics change per ring. Keeping the name
											// until the last ring makes every ring of a deselected
											// area take the removal branch.
											int temp = z+1;
													
											// Tapping an area that is already selected deselects
											// it. Its rings are found by the area name they carry.
											if(PopulationQuery.selectedAreaForQuery.contains(attribute)){ // if this area contains in the selected array --> then remove the area
												if(numOfRings == temp){
													PopulationQuery.selectedAreaForQuery.remove(attribute);
												}
												removeAreaGraphics(attribute);
											}else{ // if this area doesnt contain in the array --> then add graphic & area into the array
												if(PopulationQuery.selectedAreaForQuery.size() < maxAreaSelected){
													if(numOfRings == temp){
														PopulationQuery.selectedAreaForQuery.add(attribute);
													}
													PopulationQuery.graphicQueryArr.add(polyGraphics);
												}else{
													// When the list is full, the oldest area is dropped
													// on the last ring. For example, with a limit of 1,
													// area A selected, and area B having 2 rings: ring
													// 1's graphic is added, then ring 2 removes A's
													// graphics and name, adds B, and adds its own
													// graphic, leaving B's two rings.
													if(numOfRings == temp){
														String firstAreaInArr = PopulationQuery.selectedAreaForQuery.get(0);
														// This removes every graphic of the oldest area.
														removeAreaGraphics(firstAreaInArr);
														PopulationQuery.selectedAreaForQuery.remove(0);
														PopulationQuery.selectedAreaForQuery.add(attribute);
													}
													PopulationQuery.graphicQueryArr.add(polyGraphics);
												}
											}
											Log.i("Test", "PopulationQuery.graphicQueryArr.size" + PopulationQuery.graphicQueryArr.size());
											Log.i("Test", "PopulationQuery.selectedAreaForQuery: "+PopulationQuery.selectedAreaForQuery);
										}
									}	else {									
										PopulationQuery.excludedArea = true;
									}
								}
							}	
						}
					}		
				} catch (Exception e) {
					// Any JSON, network or number error ends processing of the remaining features;
					// graphics already published stay.
					e.printStackTrace();
				}
		}else
			cancel(true);	
		// The result is always null; output reaches callers only through published graphics and
		// PopulationQuery's static lists.
		return null;
	}
}
