/*
 * Extends the traffic item for a camera, adding a camera id, an image url and a bitmap that counts
 * as loaded once set. Each way of setting the position also rebuilds the marker graphic with the
 * camera icon, so the graphic follows the last coordinate set.
 */
package com.gallelix.onemap.objectmodel;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import com.esri.core.geometry.Point;
import com.esri.core.map.Graphic;
import com.esri.core.symbol.PictureMarkerSymbol;
import com.gallelix.onemap.R;
import com.gallelix.onemap.utilities.AppUtilities;

public class TrafficImage extends Traffic {
	private String cameraID; 
	private String url;
	private Bitmap image;

	public String getCameraID(){
		return cameraID;
	}

	public void setCameraID(String id){
		cameraID = id;
	}

	public String getUrl(){
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public Bitmap getImage() {
		return image;
	}

	public boolean hasLoad(){
		return (image != null);
	}

	public void setImage(Bitmap image){
		this.image = image;
	}

	@Override
	public void setCreatedDate(String cdate){
		// Parses only values containing "Date"; any other text is kept as the display date
		// unchanged.
		if (cdate.contains("Date")){
			super.setCreatedDate(cdate);
		}else{
			date = cdate;
		}
	}
	
	@Override
	public void setCoordinate(Double lat, Double lon){
		super.setCoordinate(lat, lon);
		// Create graphic;
		createGraphic();
	}
	
	/**
	 * Uses the point's x and y as they are, with no SVY21 conversion, and keeps the same Point
	 * instance.
	 */
	public void setCoordinate(Point p){
		this.p = p;
		x = p.getX();
		y = p.getY();
		
		// Create graphic;
		createGraphic();
	}
	
	/**
	 * Needs p set first, as both coordinate setters do, and needs the application context from
	 * AppUtilities to load the icon.
	 */
	private void createGraphic(){
		Drawable icon = AppUtilities.getContext().getResources().getDrawable(R.drawable.tq_svc_live_cams);
        PictureMarkerSymbol pms = new PictureMarkerSymbol(icon);
        graphic  = new Graphic(getPoint(),pms);
	}
}
