package com.gallelix.onemap.objectmodel;

import com.esri.core.geometry.Point;

import java.util.ArrayList;

/**
 * One public transport route: distance in km, duration in seconds, step instructions and its
 * start and end points.
 */
public class PublicRouteDetails {
	private double distance;
	private double duration;
	private ArrayList<String> instructions = new ArrayList<String>();
	private Point startPoint;
	private Point endPoint;

	/** duration is the service's text, e.g. "1260" (seconds). */
	public PublicRouteDetails(double distance, String duration, ArrayList<String> instructions, Point startPoint,
			Point endPoint, String[] path) {
		this(startPoint, endPoint);
		this.distance = distance;
		this.duration = Double.parseDouble(duration);
		this.instructions = instructions;
	}

	public PublicRouteDetails(Point startPoint, Point endPoint) {
		this.startPoint = startPoint;
		this.endPoint = endPoint;
	}

	public double getDistance() {
		return distance;
	}

	public double getDuration() {
		return duration;
	}

	public ArrayList<String> getInstructions() {
		return instructions;
	}

	public Point getStartPoint() {
		return startPoint;
	}

	public Point getEndPoint() {
		return endPoint;
	}
}
