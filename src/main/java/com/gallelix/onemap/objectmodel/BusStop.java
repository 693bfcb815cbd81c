/*
 * Represents a bus stop with a code, a name, a map point and the bus routes that serve it. Routes
 * are kept in a list. findBusService looks them up by service number through a map built lazily
 * from that list, and adding routes empties the map so the next lookup rebuilds it.
 */
package com.gallelix.onemap.objectmodel;

import com.esri.core.geometry.Point;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

public class BusStop implements Serializable {
    private ArrayList<BusRoute> mBusServices = new ArrayList<BusRoute>();
    /**
     * Keyed by getBusService(). An empty map means it must be rebuilt, which generateHashMap does
     * on the next lookup.
     */
    private HashMap<String, BusRoute> buses = new HashMap<String, BusRoute>();
    private String code;
    private String name;
    private Point coordinate;

    public BusStop() {
    }

    public BusStop(Point point) {
        this.coordinate = point;
    }

    public Point getCoordinate() {
        return coordinate;
    }

    public void setCoordinate(Point coordinate) {
        this.coordinate = coordinate;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void addBusService(BusRoute service) {
        mBusServices.add(service);
        buses.clear();
    }

    public void addBusServices(ArrayList<BusRoute> array) {
        mBusServices.addAll(array);
        buses.clear();
    }

    public ArrayList<BusRoute> getBusServices() {
        return mBusServices;
    }

    public void setBusServices(ArrayList<BusRoute> mBusServices) {
        this.mBusServices = mBusServices;
    }

    public void clearHashMap() {
        buses.clear();
    }

    public BusRoute findBusService(String number) {
        if (buses.isEmpty()) {
            generateHashMap();
        }
        // The number is upper-cased before the lookup, so "12e" matches a route stored as "12E". A
        // null number throws NullPointerException.
        return buses.get(number.toUpperCase());
    }

    private void generateHashMap() {
        // If two routes share a service number, the later one in the list overwrites the earlier
        // one.
        for (BusRoute br : mBusServices) {
            buses.put(br.getBusService(), br);
        }
    }
}
