/*
 * Holds the result of a geocode lookup: building name, block, road, postal code and x/y
 * coordinates. fromJson copies whichever of the six known keys are present in a JSON object.
 * Building and road names pass through AppUtilities.capitalizeFully on the way in. getAddress and
 * getFullAddress assemble display text from block, road and postal code.
 */
package com.gallelix.onemap.objectmodel;

import com.esri.core.geometry.Point;
import com.gallelix.onemap.utilities.AppUtilities;

import org.json.JSONException;
import org.json.JSONObject;

public class GeocodeInfo {
    public static final String ATTR_GEOCODE_INFO = "GeocodeInfo";
    public static final String ATTR_BUILDING = "BUILDINGNAME";
    public static final String ATTR_BLOCK = "BLOCK";
    public static final String ATTR_ROAD = "ROAD";
    public static final String ATTR_POSTAL = "POSTALCODE";
    public static final String ATTR_XCOORD = "XCOORD";
    public static final String ATTR_YCOORD = "YCOORD";
    private String buildingName;
    private String block;
    private String road;
    private String postalCode;
    private double xCoord;
    private double yCoord;

    public String getBuildingName() {
        return buildingName;
    }

    public void setBuildingName(String buildingName) {
        this.buildingName = AppUtilities.capitalizeFully(buildingName);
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

    public double getXCoord() {
        return xCoord;
    }

    public void setXCoord(double coord) {
        xCoord = coord;
    }

    public double getYCoord() {
        return yCoord;
    }

    public void setYCoord(double coord) {
        yCoord = coord;
    }

    public Point getPoint() {
        return new Point(xCoord, yCoord);
    }

    /**
     * Returns block then road, each followed by a space, so "12" and "Main Rd" give "12 Main Rd "
     * with a trailing space. Returns null when both are null or empty.
     */
    public String getAddress() {
        String address = "";

        if (block != null && !block.isEmpty()) {
            address += block + " ";
        }

        if (road != null && !road.isEmpty()) {
            address += road + " ";
        }

        if (address.trim().isEmpty()) {
            address = null;
        }

        return address;
    }

    /**
     * Adds the postal code only to a non-null short address: block "12", road "Main Rd" and postal
     * "123456" give "12 Main Rd S(123456)". A postal code with no block or road still yields null.
     */
    public String getFullAddress() {
        String address = null;

        address = getAddress();
        if (address != null) {
            if (postalCode != null && !postalCode.isEmpty()) {
                address += "S(" + postalCode + ")";
            }

            if (address.trim().isEmpty()) {
                address = null;
            }
        }

        return address;
    }

    /**
     * Returns true if any of the six keys is present, even one whose value is empty. Absent keys
     * leave the matching field unchanged, so a reused instance keeps its older values. getDouble
     * throws JSONException when a coordinate value cannot be read as a number.
     */
    public boolean fromJson(JSONObject json) throws JSONException {
        boolean hasValidAttribute = false;

        if (json.has(GeocodeInfo.ATTR_BUILDING)) {
            setBuildingName(json.getString(GeocodeInfo.ATTR_BUILDING));
            hasValidAttribute = true;
        }

        if (json.has(GeocodeInfo.ATTR_BLOCK)) {
            setBlock(json.getString(GeocodeInfo.ATTR_BLOCK));
            hasValidAttribute = true;
        }

        if (json.has(GeocodeInfo.ATTR_ROAD)) {
            setRoad(json.getString(GeocodeInfo.ATTR_ROAD));
            hasValidAttribute = true;
        }

        if (json.has(GeocodeInfo.ATTR_POSTAL)) {
            setPostalCode(json.getString(GeocodeInfo.ATTR_POSTAL));
            hasValidAttribute = true;
        }

        if (json.has(GeocodeInfo.ATTR_XCOORD)) {
            setXCoord(json.getDouble(GeocodeInfo.ATTR_XCOORD));
            hasValidAttribute = true;
        }

        if (json.has(GeocodeInfo.ATTR_YCOORD)) {
            setYCoord(json.getDouble(GeocodeInfo.ATTR_YCOORD));
            hasValidAttribute = true;
        }

        return hasValidAttribute;
    }
}
