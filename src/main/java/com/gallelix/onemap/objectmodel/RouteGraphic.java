/*
 * Wraps a solved network-analysis Route as a drawable Graphic, reusing the route's own geometry
 * and attributes but with a chosen symbol. While building the graphic it keeps the route's
 * envelope, name, total minutes and a total length summed from its directions, plus optional stop
 * points, all fixed after construction.
 */
package com.gallelix.onemap.objectmodel;

import android.graphics.Color;

import com.esri.core.geometry.Envelope;
import com.esri.core.geometry.Point;
import com.esri.core.map.Graphic;
import com.esri.core.symbol.SimpleLineSymbol;
import com.esri.core.symbol.Symbol;
import com.esri.core.tasks.na.Route;
import com.esri.core.tasks.na.RouteDirection;

public class RouteGraphic extends Graphic{
	private static final long serialVersionUID = 8935249161803520951L;
	private final Point[] stops;
	private final Envelope envelope;
	private final String routeName;
	private final double totalDriveTime;
	private final double totalLength;
	private final double totalTime;

	public RouteGraphic(Route route) {
		this(route, null);
	}

	/**
	 * Defaults the symbol to a blue line three pixels wide.
	 */
	public RouteGraphic(Route route, Point[] stops) {
		this(route, new SimpleLineSymbol(Color.BLUE, 3), stops);
	}

	/**
	 * A null route throws NullPointerException here; stops may be null, as the one-argument
	 * constructor passes.
	 */
	public RouteGraphic(Route route, Symbol symbol, Point[] stops) {
		super(route.getRouteGraphic().getGeometry(), symbol, route.getRouteGraphic().getAttributes());
		this.stops = stops;
		this.envelope = route.getEnvelope();
		this.routeName = route.getRouteName();
		this.totalDriveTime = route.getTotalMinutes();

		// Sums each direction's length, e.g. 120.5 + 300 + 79.5 gives 500; with no directions the
		// total is 0.
		double dist = 0;
		for (RouteDirection rd : route.getRoutingDirections()) {
			dist += rd.getLength();
		}
		this.totalLength = dist;
		// Reads the same getTotalMinutes value as totalDriveTime, so both getters return equal
		// numbers.
		this.totalTime = route.getTotalMinutes();
	}

	public Point[] getStops() {
		return stops;
	}

	public Envelope getEnvelope() {
		return envelope;
	}

	public String getRouteName(){
		return routeName;
	}

	public double getTotalDriveTime(){
		return totalDriveTime;
	}

	public double getTotalLength(){
		return totalLength;
	}

	public double getTotalTime(){
		return totalTime;
	}
}
