/*
 * Each constructor fills a different subset of fields, and the longer ones delegate to shorter
 * ones, so which fields are set depends on the constructor used. Only description, link, address,
 * imageUrl and uid have setters. getPoint parses the stored text again on each call rather than
 * keeping a Point.
 */
package com.gallelix.onemap.objectmodel;

import com.esri.core.geometry.Point;

/**
 * One item of an amenities theme. pointXY is "x,y" (brackets allowed) or null when the item was
 * built without coordinates; link, address and image URL default to "".
 */
public class ThemeData {
	private String name;
	private String description;
	private String pointXY;
	private String themeId;
	private String color;
	private int date;
	/**
	 * Stays 0 unless a uid constructor or setUid sets it.
	 */
	private int uid;
	private String link = "";
	private String address = "";
	private String imageUrl = "";

	public ThemeData() {
	}

	public ThemeData(String name) {
		this.name = name;
	}

	public ThemeData(String description, String themeId, int uid) {
		this.description = description;
		this.themeId = themeId;
		this.uid = uid;
	}

	public ThemeData(String description, String pointXY, String themeId) {
		this.description = description;
		this.pointXY = pointXY;
		this.themeId = themeId;
	}

	/**
	 * Delegates first, so name is the only field this one adds.
	 */
	public ThemeData(String name, String description, String themeId, int uid) {
		this(description, themeId, uid);
		this.name = name;
	}

	/**
	 * Delegates first; uid stays 0 and color null.
	 */
	public ThemeData(String name, String description, String pointXY, String themeId) {
		this(description, pointXY, themeId);
		this.name = name;
	}

	/** A cached row: name, description, xy, color, date (epoch seconds). */
	public ThemeData(String name, String description, String pointXY, String color, int date) {
		// Sets neither themeId nor uid, so themeId stays null and uid stays 0.
		this.name = name;
		this.description = description;
		this.pointXY = pointXY;
		this.color = color;
		this.date = date;
	}

	public String getName() {
		return name;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getPointXY() {
		return pointXY;
	}

	/** The point parsed from pointXY, e.g. "[28001.6,38744.5]". */
	public Point getPoint() {
		// Brackets are removed and the rest split on commas, so "[ 100.5, 200 ]" gives " 100.5"
		// and " 200 "; a null pointXY throws NullPointerException, and text with no comma throws
		// ArrayIndexOutOfBoundsException.
		String[] xy = pointXY.replace("[", "").replace("]", "").split(",");
		// trim removes the spaces around each part, giving 100.5 and 200; non-numeric text throws
		// NumberFormatException, and any part after the second is ignored.
		return new Point(Double.parseDouble(xy[0].trim()), Double.parseDouble(xy[1].trim()));
	}

	public String getColor() {
		return color;
	}

	public int getDate() {
		return date;
	}

	public String getLink() {
		return link;
	}

	public void setLink(String link) {
		this.link = link;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	public int getUid() {
		return uid;
	}

	public void setUid(int uid) {
		this.uid = uid;
	}
}
