/*
 * Models one bus service route: its direction, up to three upcoming arrivals, its status and
 * operator, and the map geometry of the route. fromBusRoute builds an instance from a JSON
 * response. It joins every leg's coordinate string into one overall polyline, records the first
 * and last points, and keeps a BusRouteStop and an end-of-leg marker for each leg.
 * getBusRouteLayer later turns the outline graphic and the two end points into a GraphicsLayer,
 * which is built once and then reused. The remaining members are plain accessors over these
 * fields.
 */
package com.gallelix.onemap.objectmodel;

import android.graphics.Color;
import android.util.Log;

import com.esri.android.map.GraphicsLayer;
import com.esri.core.geometry.Point;
import com.esri.core.geometry.Polyline;
import com.esri.core.map.Graphic;
import com.esri.core.symbol.SimpleLineSymbol;
import com.esri.core.symbol.SimpleMarkerSymbol;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BusRoute implements Serializable {
    /**
     * Created in the no-argument constructor, so the direction getters and setters below can
     * delegate to it directly, unless setBusDirection(Direction) replaces it.
     */
    private Direction busDirection;
    private BusStatus nextBus;
    private BusStatus subsequentBus;
    private BusStatus subsequentBus3;
    private String busService;
    private String status;
    private String operator;
    private Polyline path;
    private Point pathStart;
    private Point pathEnd;
    private Graphic outline;
    private int color;
    private ArrayList<Graphic> markers = new ArrayList<Graphic>();
    /**
     * Cache for getBusRouteLayer. While it is non-null it is returned unchanged, so later changes
     * to outline, pathStart or pathEnd are not drawn.
     */
    private GraphicsLayer busRouteLayer;
    /**
     * One entry for each JSON element that has a PATH, in array order.
     */
    private ArrayList<BusRouteStop> bustops = new ArrayList<BusRouteStop>();

    public static final String tag = "BusRoute";
    public static final String ATTR_PAGECOUNT = "PageCount";
    public static final String ATTR_SERVICENO = "SERVICENO";
    public static final String ATTR_SQNO = "SQNO";
    public static final String ATTR_SVCNO = "SVCNO";
    public static final String ATTR_EBS = "EBS";
    public static final String ATTR_DRC = "DRC";
    public static final String ATTR_SBS = "SBS";
    public static final String ATTR_DIRECTION = "DIRECTION";
    public static final String ATTR_DST = "DST";
    public static final String ATTR_PATH = "PATH";
    public static final String ATTR_SEQNO = "SEQNO";
    public static final String ATTR_DISTANCE = "DIST";
    public static final String ATTR_ENDBUSSTOP = "ENDBUSSTOP";
    public static final String ATTR_STARTBUSSTOP = "STARTBUSSTOP";

    public BusRoute() {
        super();
        busDirection = new Direction();
    }

    public BusRoute(String service) {
        this();
        this.busService = service;
    }

    public String getBusService() {
        return busService;
    }

    public void setBusService(String service) {
        this.busService = service;
    }

    public int getBusDirection() {
        return this.busDirection.getDirection();
    }

    /**
     * Integer.parseInt throws NumberFormatException for text that is not a whole number, such as
     * "1a" or an empty string.
     */
    public void setBusDirection(String d) {
        this.busDirection.setDirection(Integer.parseInt(d));
    }

    public void setBusDirection(Direction d) {
        this.busDirection = d;
    }

    public void setBusDirection(int d) {
        this.busDirection.setDirection(d);
    }

    public String getBusDirectionFrom() {
        return this.busDirection.getFrom();
    }

    public void setBusDirectionFrom(String s) {
        this.busDirection.setFrom(s);
    }

    public String getBusDirectionTo() {
        return this.busDirection.getTo();
    }

    public void setBusDirectionTo(String e) {
        this.busDirection.setTo(e);
    }

    public Polyline getPath() {
        return path;
    }

    public void setPath(Polyline path) {
        this.path = path;
    }

    public Point getPathStart() {
        return pathStart;
    }

    public void setPathStart(Point pathStart) {
        this.pathStart = pathStart;
    }

    public Point getPathEnd() {
        return pathEnd;
    }

    public void setPathEnd(Point pathEnd) {
        this.pathEnd = pathEnd;
    }

    public Graphic getOutline() {
        return outline;
    }

    public void setOutline(Graphic outline) {
        this.outline = outline;
    }

    public ArrayList<Graphic> getMarkers() {
        return markers;
    }

    public void addMarker(Graphic marker) {
        this.markers.add(marker);
    }

    public void setMarkers(ArrayList<Graphic> markers) {
        this.markers = markers;
    }

    public ArrayList<BusRouteStop> getBustops() {
        return bustops;
    }

    public void addBustop(BusRouteStop busstop) {
        this.bustops.add(busstop);
    }

    public void setBustops(ArrayList<BusRouteStop> bustops) {
        this.bustops = bustops;
    }

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public String getOperator() {
        return this.operator;
    }

    public void setOperator(String operator) {
        this.operator = operator;
    }

    /**
     * Compares without regard to case, so "in operation" also counts. A null status or any other
     * text gives false.
     */
    public boolean isOperation() {
        return (this.status != null && !this.status.equalsIgnoreCase("") &&
                this.status.equalsIgnoreCase("In Operation")) ? true : false;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public BusStatus getNextBus() {
        return nextBus;
    }

    public void setNextBus(BusStatus nextBus) {
        this.nextBus = nextBus;
    }

    public BusStatus getSubsequentBus() {
        return subsequentBus;
    }

    public void setSubsequentBus(BusStatus subsequentBus) {
        this.subsequentBus = subsequentBus;
    }

    public BusStatus getSubsequentBus3() {
        return subsequentBus3;
    }

    public void setSubsequentBus3(BusStatus subsequentBus3) {
        this.subsequentBus3 = subsequentBus3;
    }

    public void setBusRouteLayer(GraphicsLayer busRouteLayer) {
        this.busRouteLayer = busRouteLayer;
    }

    /**
     * Builds the layer only once. The outline is added first, so it sits beneath the start and end
     * markers added after it. Only the outline and these two markers go into the layer; the
     * per-leg markers list is not used here.
     */
    public GraphicsLayer getBusRouteLayer() {
        // make sure no one set a busroute layer before
        if (busRouteLayer != null) {
            return busRouteLayer;
        }

        // generate a layer of markers and path
        SimpleLineSymbol sls;
        SimpleMarkerSymbol sms;
        Graphic marker;

        // a black stroke line for markers
        sls = new SimpleLineSymbol(Color.BLACK, 2f);

        busRouteLayer = new GraphicsLayer();
        busRouteLayer.addGraphic(outline);

        // A green circle marks pathStart. Both end markers share the black outline symbol sls.
        sms = new SimpleMarkerSymbol(Color.parseColor("#00ff00"), 16, SimpleMarkerSymbol.STYLE.CIRCLE);
        sms.setOutline(sls);
        marker = new Graphic(pathStart, sms);
        busRouteLayer.addGraphic(marker);

        // A red circle marks pathEnd.
        sms = new SimpleMarkerSymbol(Color.parseColor("#ff0000"), 16, SimpleMarkerSymbol.STYLE.CIRCLE);
        sms.setOutline(sls);
        marker = new Graphic(pathEnd, sms);
        busRouteLayer.addGraphic(marker);

        return busRouteLayer;
    }

    /**
     * Uses only the direction, so two services with equal directions give the same text.
     */
    public String toString() {
        String s = this.busDirection.toString();
        return s;
    }

    public static BusRoute fromBusRoute(JSONObject jResponse) throws JSONException {
        String val;
        String[] paths;
        String[] path;
        // Holds the last point parsed. After each inner loop this is the leg's final point, which
        // is where that leg's marker is placed.
        Point pointForBusStop = null;

        SimpleLineSymbol sBusRouteLine;
        SimpleMarkerSymbol sBusStopMarker;
        Graphic gBusRouteLine;
        Graphic gBusStopMarker;
        Polyline overallRoute;
        Polyline individualRoute;

        overallRoute = new Polyline();
        individualRoute = new Polyline();
        BusRoute busroute = new BusRoute();

        JSONArray jRoutes = jResponse.getJSONArray("BusRoute");

        for (int i = 0; i < jRoutes.length(); i++) {
            JSONObject jRoute = jRoutes.getJSONObject(i);
            if (jRoute.has("PATH")) {
                BusRouteStop bustop = new BusRouteStop();
                // A fresh polyline for each leg, so each BusRouteStop holds only its own segment.
                individualRoute = new Polyline();
                val = jRoute.getString(ATTR_PATH);
                // A pair that is not two numbers separated by a comma raises NumberFormatException
                // or ArrayIndexOutOfBoundsException rather than JSONException.
                paths = val.split("\\;");
                for (int j = 0; j < paths.length; j++) {
                    path = paths[j].split(",");
                    Double x = Double.parseDouble(path[0]);
                    Double y = Double.parseDouble(path[1]);
                    pointForBusStop = new Point(x, y);
                    // Only the very first point parsed starts the overall line. Every
                    // later point extends it, so all legs join into one continuous polyline.
                    if (busroute.getPathStart() == null) {
                        overallRoute.startPath(pointForBusStop);
                        busroute.setPathStart(pointForBusStop);
                        Log.i(tag, "StartPoint:" + pointForBusStop.toString());
                    } else {
                        // pathEnd is set only at the final point of the last array element. It
                        // stays null when that element has no PATH or the whole route is a single
                        // point.
                        if (i == jRoutes.length() - 1 && j == paths.length - 1) {
                            busroute.setPathEnd(pointForBusStop);
                        }
                        overallRoute.lineTo(pointForBusStop);
                    }
                    // Each leg's own line restarts at its first point, whether or not the overall
                    // line has already started.
                    if (j != 0) {
                        individualRoute.lineTo(pointForBusStop);
                    } else {
                        individualRoute.startPath(pointForBusStop);
                    }
                }

                // The colour string is in #AARRGGBB form, so the leading byte sets the marker's
                // transparency.
                sBusStopMarker = new SimpleMarkerSymbol(Color.parseColor("#880000FF"), 16, SimpleMarkerSymbol.STYLE.CIRCLE);
                gBusStopMarker = new Graphic(pointForBusStop, sBusStopMarker);
                bustop.setPath(individualRoute);
                busroute.addMarker(gBusStopMarker);

                // These four values are stored as the strings read, without parsing.
                bustop.setRouteSeqNo(jRoute.getString(ATTR_SEQNO));
                bustop.setRouteDist(jRoute.getString(ATTR_DISTANCE));
                bustop.setBusStopNoEnd(jRoute.getString(ATTR_ENDBUSSTOP));
                bustop.setBusStopNoStart(jRoute.getString(ATTR_STARTBUSSTOP));

                busroute.addBustop(bustop);
            }
        }

        // draw the route as a line poly
        sBusRouteLine = new SimpleLineSymbol(Color.parseColor("#FF9900"), 5);
        // getBusRouteLayer places this outline graphic in the layer, so a route built here is
        // ready to draw.
        gBusRouteLine = new Graphic(overallRoute, sBusRouteLine);

        busroute.setPath(overallRoute);
        busroute.setOutline(gBusRouteLine);

        return busroute;
    }
}
