/*
 * Base type for traffic items on the map, holding an id, a numeric uid, a map graphic, a display
 * date and a position. setCoordinate turns latitude and longitude into SVY21 easting and northing
 * and builds a Point from them; subclasses read and write the protected fields.
 */
package com.gallelix.onemap.objectmodel;

import android.util.Log;

import com.esri.core.geometry.Point;
import com.esri.core.map.Graphic;
import com.gallelix.onemap.widgets.SVY21.SVY21;
import com.gallelix.onemap.widgets.SVY21.SVY21Coordinate;

import java.text.SimpleDateFormat;
import java.util.Date;

public class Traffic {

	protected int resId; 
	protected Graphic graphic;
	protected Double x, y;
	protected Point p;
	protected String date;
	private String id;
	private int uId;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public int getUID() {
		return uId;
	}

	public void setUID(int uId) {
		this.uId = uId;
	}

	public Double getX(){
		return x;
	}

	public Double getY(){
		return y;
	}

	public Point getPoint(){
		return p;
	}

	public Graphic getGraphic() {
		return graphic;
	}

	public void setGraphic(Graphic graphic) {
		this.graphic= graphic;
	}

	public String getCreatedDate(){
		return date;
	}

	// Parses a "/Date(...)/" value and formats it for display
	public void setCreatedDate(String cdate){
		// Drops the first six and last two characters of a value like "/Date(1400000000000)/",
		// leaving 1400000000000, which Date then reads as milliseconds since the epoch; other
		// formats throw from substring or parseLong.
		long unixSeconds=Long.parseLong(cdate.substring(6, cdate.length()-2));
		Date d = new Date(unixSeconds); 
		// The pattern gives day, short month name and year, then "@", the 24-hour time and the
		// literal "hrs", in the device's default time zone.
		SimpleDateFormat sdf =new SimpleDateFormat("dd MMM yyyy '@' HH:mm'hrs'");   
		date = sdf.format(d);
	}

	public void setCoordinate(Double lat, Double lon){
		Log.i("LatLon", lat+","+lon);
		// Easting becomes x and northing becomes y, so the point uses projected coordinates rather
		// than degrees.
		SVY21Coordinate c = SVY21.computeSVY21(lat,lon);
		x = c.getEasting();
		y = c.getNorthing();
		Log.i("E,N", x+","+y);
		//create the point for it.
		p = new Point(x,y);
	}
}
