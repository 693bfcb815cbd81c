/*
 * Holds one address search hit (search value, category, X and Y) parsed from JSON and turnable
 * back into JSON text. Search value and category pass through AppUtilities.capitalizeFully when
 * set. fromJson keeps the source object, so getJsonString returns that object's text; only a
 * result filled through setters gets JSON built from its fields.
 */
package com.gallelix.onemap.objectmodel;

import com.esri.core.geometry.Point;
import com.gallelix.onemap.utilities.AppUtilities;

import org.json.JSONException;
import org.json.JSONObject;

public class AddressSearchResult {
	public static final String ATTR_CATEGORY = "CATEGORY";
	/**
	 * This is not a key: the text is stored as the category when a response carries an error
	 * message.
	 */
	public static final String ATTR_ERROR = "Please refine your search";
	public static final String ATTR_ERROR_MESSAGE = "ErrorMessage";
	public static final String ATTR_PAGE_COUNT = "PageCount";
	public static final String ATTR_SEARCHVAL = "SEARCHVAL";
	public static final String ATTR_SEARCH_RESULTS = "SearchResults";
	public static final String ATTR_XCOORD = "X";
	public static final String ATTR_YCOORD = "Y";

	/**
	 * Comma-joined output field list, giving "SEARCHVAL,CATEGORY".
	 */
	public static final String getOtptFlds() {
		return ATTR_SEARCHVAL + "," + ATTR_CATEGORY;
	}

	private String category;
	private JSONObject json;
	private String searchVal;
	private double xCoord;
	private double yCoord;

	public String getSearchVal() {
		return searchVal;
	}

	public void setSearchVal(String searchVal) {
		this.searchVal = AppUtilities.capitalizeFully(searchVal);
	}

	public String getCategory() {
		return category;
	}

	public void setCategory(String category) {
		this.category = AppUtilities.capitalizeFully(category);
	}

	public double getxCoord() {
		return xCoord;
	}

	public void setxCoord(double xCoord) {
		this.xCoord = xCoord;
	}

	public double getyCoord() {
		return yCoord;
	}

	public void setyCoord(double yCoord) {
		this.yCoord = yCoord;
	}

	/**
	 * Builds a new Point on each call from the stored coordinates.
	 */
	public Point getPoint() {
		return new Point(xCoord, yCoord);
	}

	public JSONObject getJson() {
		return json;
	}

	private void setJson(JSONObject json) {
		this.json = json;
	}

	/**
	 * The JSON is built once and cached, so setter changes made afterwards never show in the
	 * returned text.
	 */
	public String getJsonString() {
		if (json == null) {
			json = new JSONObject();
			try {
				if (category != null && !category.isEmpty())
					json.put(ATTR_CATEGORY, category);
				if (searchVal != null && !searchVal.isEmpty())
					json.put(ATTR_SEARCHVAL, searchVal);
				// Coordinates of 0 or below are left out, e.g. an unset xCoord of 0.0 yields no X
				// key.
				if (xCoord > 0)
					json.put(ATTR_XCOORD, xCoord);
				if (yCoord > 0)
					json.put(ATTR_YCOORD, yCoord);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		return json.toString();
	}

	public boolean fromJson(JSONObject json) throws JSONException {
		boolean success = false;
		setJson(json);

		// An error response counts as success, with the refine-search text as category and an
		// empty search value, and no other keys are read.
		if (json.has(ATTR_ERROR_MESSAGE)) {
			category = ATTR_ERROR;
			setSearchVal("");
			success = true;
		} else {
			if (json.has(ATTR_SEARCHVAL)) {
				this.setSearchVal(json.getString(ATTR_SEARCHVAL));
				success = true;
			}

			if (json.has(ATTR_CATEGORY)) {
				// An empty category becomes "Others" before capitalising; success turns true as
				// soon as any one of the four keys is present.
				if (!json.getString(ATTR_CATEGORY).equals("")) {
					this.setCategory(json.getString(ATTR_CATEGORY));
				} else {
					this.setCategory("Others");
				}
				success = true;
			}

			if (json.has(ATTR_XCOORD)) {
				this.setxCoord(json.getDouble(ATTR_XCOORD));
				success = true;
			}
			if (json.has(ATTR_YCOORD)) {
				this.setyCoord(json.getDouble(ATTR_YCOORD));
				success = true;
			}
		}

		return success;
	}
}
