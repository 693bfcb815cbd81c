/*
 * Describes one address point with road, block, postal code, a comma-joined coordinate string and
 * a type string that can collect several comma-separated types. Road and block are put into full
 * capitalisation only when set through their setters.
 */
package com.gallelix.onemap.objectmodel;

import com.esri.core.geometry.Point;
import com.gallelix.onemap.utilities.AppUtilities;

public class Property {
	private int uid;
	private String road;
	private String pointXY;
	private String type;
	private String postalCode;
	private String block;

	public Property(){
	}
	
	/**
	 * Stores road and block exactly as given, since only setRoad and setBlock apply
	 * capitalizeFully.
	 */
	public Property(String road, String point, String type,
			String postalCode, String block) {
		this.road = road;
		this.pointXY = point;
		this.type = type;
		this.postalCode = postalCode;
		this.block = block;
	}

	public String getRoad() {
		return road;
	}

	public void setRoad(String road) {
		this.road =  AppUtilities.capitalizeFully(road);
	}

	public String getPointXY() {
		return pointXY;
	}

	public void setPointXY(String pointXY) {
		this.pointXY = pointXY;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getPostalCode() {
		return postalCode;
	}

	public void setPostalCode(String postalCode) {
		this.postalCode = postalCode;
	}

	public String getBlock() {
		return block;
	}

	public void setBlock(String block) {
		this.block =  AppUtilities.capitalizeFully(block);
	}

	public int getUid() {
		return uid;
	}

	public void setUid(int uid) {
		this.uid = uid;
	}

	/**
	 * Expects pointXY as "x,y", e.g. "28000.5,35000.2" gives Point(28000.5, 35000.2); a missing
	 * comma or non-numeric part throws, and a null pointXY throws NullPointerException.
	 */
	public Point getPoint() {
		String[] points = pointXY.split(",");
		double pointX = Double.parseDouble(points[0]);
		double pointY = Double.parseDouble(points[1]);
		return new Point(pointX, pointY);
	}

	/**
	 * Needs type to be non-null already; e.g. "HDB" plus "Condo" becomes "HDB,Condo", while adding
	 * any text already found inside the string leaves it unchanged.
	 */
	public void addType(String type) {
		if (this.type.indexOf(type) == -1) {
			this.type += "," + type;
		}
	}
}
