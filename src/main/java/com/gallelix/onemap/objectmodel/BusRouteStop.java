/*
 * Holds one leg of a bus route between two stops: its sequence number, distance, and start and end
 * stop numbers, all kept as the strings read from JSON, plus the polyline of that leg.
 * BusRoute.fromBusRoute fills one for each PATH element and keeps them in order.
 */
package com.gallelix.onemap.objectmodel;

import com.esri.core.geometry.Polyline;

public class BusRouteStop {
    private String routeSeqNo;
    private String busStopNoStart;
    private String busStopNoEnd;
    private String routeDist;
    private Polyline path;

    public String getRouteSeqNo() {
        return this.routeSeqNo;
    }

    public void setRouteSeqNo(String routeSeqNo) {
        this.routeSeqNo = routeSeqNo;
    }

    public String getRouteDist() {
        return this.routeDist;
    }

    public void setRouteDist(String routeDist) {
        this.routeDist = routeDist;
    }

    public String getBusStopNoStart() {
        return this.busStopNoStart;
    }

    public void setBusStopNoStart(String busStopNoStart) {
        this.busStopNoStart = busStopNoStart;
    }

    public String getBusStopNoEnd() {
        return this.busStopNoEnd;
    }

    public void setBusStopNoEnd(String busStopNoEnd) {
        this.busStopNoEnd = busStopNoEnd;
    }

    public Polyline getPath() {
        return path;
    }

    public void setPath(Polyline path) {
        this.path = path;
    }
}
