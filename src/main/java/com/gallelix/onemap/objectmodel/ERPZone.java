/*
 * Groups one zone id with its lists of ERPType entries and ERPGantry objects. The lists start
 * empty and the getters return them directly, so callers add to them in place.
 */
package com.gallelix.onemap.objectmodel;

import java.util.ArrayList;

public class ERPZone {
    private String zoneID;
    private ArrayList<ERPType> types = new ArrayList<ERPType>();
    private ArrayList<ERPGantry> gantries = new ArrayList<ERPGantry>();

    public String getZoneID() {
        return zoneID;
    }

    public void setZoneID(String zoneID) {
        this.zoneID = zoneID;
    }

    public ArrayList<ERPType> getTypes() {
        return types;
    }

    public void setTypes(ArrayList<ERPType> types) {
        this.types = types;
    }

    public ArrayList<ERPGantry> getGantries() {
        return gantries;
    }

    public void setGantries(ArrayList<ERPGantry> gantries) {
        this.gantries = gantries;
    }
}
