/*
 * Models one school returned by a school search service and fills itself from one JSON entry of
 * the results. fromJson maps each known key to its setter, and those setters put the school name
 * and road into full capitalisation. getFullAddress and getPoint build display text and a map
 * point from the stored fields. Two results count as equal when their coordinates match, while
 * sorting uses the school name.
 */
package com.gallelix.onemap.objectmodel;

import com.esri.core.geometry.Point;
import com.gallelix.onemap.utilities.AppUtilities;

import org.json.JSONException;
import org.json.JSONObject;

public class SchoolQueryResult implements Comparable<SchoolQueryResult> {	
	
	/**
	 * JSON keys read by fromJson; the page-count key marks an entry with no school data.
	 */
	public static final String ATTR_SEARCH_RESULTS = "SearchResults";
	public static final String ATTR_PAGE_COUNT = "PageCount";
    public static final String ATTR_NAME = "SCHOOLNAME";
    public static final String ATTR_BLOCK = "HSE_BLK_NUM";
    public static final String ATTR_ROAD = "ROAD_NAME";
    public static final String ATTR_POSTAL = "POSTAL_CODE";
    public static final String ATTR_DIST = "ACTUAL_DIST";
    public static final String ATTR_DIST_CODE = "DIST_CODE";
    public static final String ATTR_HYPERLINK = "HYPERLINK";
    public static final String ATTR_INFO = "MOREINFO";
    public static final String ATTR_XCOORD = "SCH_X_ADDR";
    public static final String ATTR_YCOORD = "SCH_Y_ADDR";

    private int uid;
	private String schoolName;
    private String block;
    private String road;
    private String postalCode;
    private double actualDist;
    private int distCode;
    private String hyperlink;
    private String moreInfo;
    private double xCoord;
    private double yCoord;

    public int getUid() {
		return uid;
	}

	public void setUid(int uid) {
		this.uid = uid;
	}

	public String getSchoolName() {
		return schoolName;
	}

	public void setSchoolName(String schoolName) {
		this.schoolName = AppUtilities.capitalizeFully(schoolName);
	}

	/**
	 * Stores the text as given, with no capitalisation, unlike setSchoolName.
	 */
	public void setNoResult(String schoolName) {
		this.schoolName = schoolName;
	}
	
    public String getBlock() {
		return block;
	}

	public void setBlock(String block) {
		this.block = block;
	}

	public String getRoad() {
		return road;
	}

	public void setRoad(String road) {
		this.road = AppUtilities.capitalizeFully(road);
	}

	public String getPostalCode() {
		return postalCode;
	}

	public void setPostalCode(String postalCode) {
		this.postalCode = postalCode;
	}

	public double getActualDist() {
		return actualDist;
	}

	public void setActualDist(double actualDist) {
		this.actualDist = actualDist;
	}
	
	public int getDistCode() {
		return distCode;
	}

	public void setDistCode(int distCode) {
		this.distCode = distCode;
	}

	public String getHyperlink() {
		return hyperlink;
	}

	public void setHyperlink(String hyperlink) {
		this.hyperlink = hyperlink;
	}

	public String getMoreInfo() {
		return moreInfo;
	}

	public void setMoreInfo(String moreInfo) {
		this.moreInfo = moreInfo;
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
     * Both coordinates default to 0.0 until set, so an unfilled object gives Point(0, 0).
     */
    public Point getPoint() {
    	return new Point(xCoord,yCoord);
    }
    
    /**
     * Joins the non-empty parts in order, e.g. block "10", road "Main Road", postal code "123456"
     * gives "10 Main Road S(123456)"; without a postal code the result keeps a trailing space, as
     * in "10 Main Road ".
     */
    public String getFullAddress() {
    	String streetName = "";
    	if (block != null && !block.isEmpty()){
    		streetName+= block+" ";
    	}
    	if (road  != null && !road.isEmpty()){
    		streetName+=road+" ";
    	}
    	if (postalCode  != null && !postalCode.isEmpty()){
    		streetName+="S("+postalCode+")";
    	}
    	// Returns null rather than an empty string when no part was present.
    	if (streetName.trim().isEmpty()){
    		streetName =null;
    	}
    	return streetName;
    }

    /**
     * Fills this object from a single search result entry.
     * @param schoolJson JSONObject holding values for various fields such as address, coordinates, etc.
     * @return true if at least one known field was read, false for a page count entry or if no field was found
     * @throws JSONException
     */
    public boolean fromJson(JSONObject schoolJson) throws JSONException {
        // Stays false unless at least one known key is found.
        boolean isValid = false;

        // A page-count entry is rejected before any other key is looked at, even if it also has
        // school fields.
        if (schoolJson.has(ATTR_PAGE_COUNT)) {
            isValid = false;
        } else {

            // Fields whose keys are missing keep their current values, so reusing one object for
            // several entries can carry values over from an earlier entry.
            if (schoolJson.has(ATTR_NAME)) {
                setSchoolName(schoolJson.getString(ATTR_NAME));
                isValid = true;
            }

            if (schoolJson.has(ATTR_BLOCK)) {
                setBlock(schoolJson.getString(ATTR_BLOCK));
                isValid = true;
            }

            if (schoolJson.has(ATTR_ROAD)) {
                setRoad(schoolJson.getString(ATTR_ROAD));
                isValid = true;
            }

            if (schoolJson.has(ATTR_POSTAL)) {
                setPostalCode(schoolJson.getString(ATTR_POSTAL));
                isValid = true;
            }

            if (schoolJson.has(ATTR_DIST)) {
                // getDouble converts a numeric string as well as a number and throws JSONException
                // if the value cannot be converted; getInt below behaves the same way.
                setActualDist(schoolJson.getDouble(ATTR_DIST));
                isValid = true;
            }

            if (schoolJson.has(ATTR_DIST_CODE)) {
                setDistCode(schoolJson.getInt(ATTR_DIST_CODE));
                isValid = true;
            }

            if (schoolJson.has(ATTR_HYPERLINK)) {
                setHyperlink(schoolJson.getString(ATTR_HYPERLINK));
                isValid = true;
            }

            if (schoolJson.has(ATTR_INFO)) {
                setMoreInfo(schoolJson.getString(ATTR_INFO));
                isValid = true;
            }

            if (schoolJson.has(ATTR_XCOORD)) {
                setxCoord(schoolJson.getDouble(ATTR_XCOORD));
                isValid = true;
            }

            if (schoolJson.has(ATTR_YCOORD)) {
                setyCoord(schoolJson.getDouble(ATTR_YCOORD));
                isValid = true;
            }
        }

        return isValid;
    }

    @Override
    public boolean equals(Object o) {
        // Coordinates are compared with ==, so only exactly matching doubles count as equal.
        if (o instanceof SchoolQueryResult) {
            SchoolQueryResult qr = (SchoolQueryResult) o;
            if (qr.xCoord == xCoord && qr.yCoord == yCoord) {
                return true;
            }
        }
        // Falls back to Object.equals, which is true only for the same instance.
        return super.equals(o);
    }

    @Override
    public int hashCode() {
        // Based on coordinates only, to agree with equals; 0.0 and -0.0 hash alike since they compare equal.
        long x = Double.doubleToLongBits(xCoord == 0.0 ? 0.0 : xCoord);
        long y = Double.doubleToLongBits(yCoord == 0.0 ? 0.0 : yCoord);
        // Folds each coordinate's 64 bits into an int the way Double.hashCode does, weighting x by
        // 31 before adding y.
        return 31 * (int) (x ^ (x >>> 32)) + (int) (y ^ (y >>> 32));
    }

	@Override
	public int compareTo(SchoolQueryResult another) {
		// Sorts by name in case-sensitive String order, and throws NullPointerException if either
		// school name is null.
		return this.schoolName.compareTo(another.getSchoolName());
	}
}
