/*
 * Holds one bus query hit, read from JSON and written back out as JSON: the service, direction
 * number and start stop. Results sort by service with String.compareTo. fromJson never stores the
 * source object, so getJsonString builds fresh JSON from the fields the first time and caches it.
 */
package com.gallelix.onemap.objectmodel;

import org.json.JSONException;
import org.json.JSONObject;

public class BusQueryResult implements Comparable<BusQueryResult> {
	/**
	 * Mutable static, null until some caller assigns it.
	 */
	public static String TABLE_BUS;
	public static final String ATTR_DIST = "DIST", ATTR_BUS = "Bus", ATTR_PATH = "PATH", ATTR_DIRECTION = "SR_SVC_DIR", ATTR_BUS_SERVICE_NUMBER = "ServiceNo", ATTR_SEQNO = "SEQNO",
			ATTR_BUS_STARTSTOP = "BusStartStop", ATTR_START_BUS_STOP = "STARTBUSSTOP", ATTR_END_BUS_STOP = "ENDBUSSTOP", ATTR_BUS_ROUTE = "BusRoute";

	public static String getAttrBusRoute() {
		return ATTR_BUS_ROUTE;
	}

	public String getBusStartStop() {
		return busStartStop;
	}

	public void setBusStartStop(String busStartStop) {
		this.busStartStop = busStartStop;
	}

	public String getId() {
		return null;
	}

	public CharSequence getLegend() {
		return null;
	}

	public CharSequence getFare() {
		return null;
	}

	public CharSequence getOnOff() {
		return null;
	}

	private String busService;
	private String numberOfDirections;
	private String directionDetails;
	private String directionNo;
	private String busStartStop;
	private JSONObject json;

	public String getBusService() {
		return busService;
	}

	public void setBusService(String busService) {
		this.busService = busService;
	}

	public String getNumberOfDirections() {
		return numberOfDirections;
	}

	public void setNumberOfDirections(String numberOfDirections) {
		this.numberOfDirections = numberOfDirections;
	}

	public String getdirectionDetails() {
		return directionDetails;
	}

	public void setdirectionDetails(String directionDetails) {
		this.directionDetails = directionDetails;
	}

	public String getDirectionNo() {
		return directionNo;
	}

	public void setDirectionNo(String directionNo) {
		this.directionNo = directionNo;
	}

	// Returns true if any known attribute was read from the json
	public boolean fromJson(JSONObject json) throws JSONException {
		boolean success = false;

		// ServiceNo, Bus and BusRoute all write busService in that order, so the last present key
		// wins. SR_SVC_DIR is the direction number.
		if (json.has(ATTR_BUS_SERVICE_NUMBER)) {
			this.setBusService(json.getString(ATTR_BUS_SERVICE_NUMBER));
			success = true;
		}
		if (json.has(ATTR_BUS)) {
			this.setBusService(json.getString(ATTR_BUS));
			success = true;
		}
		if (json.has(ATTR_BUS_ROUTE)) {
			this.setBusService(json.getString(ATTR_BUS_ROUTE));
			success = true;
		}
		if (json.has(ATTR_DIRECTION)) {
			this.setDirectionNo(json.getString(ATTR_DIRECTION));
			success = true;
		}
		if (json.has(ATTR_BUS_STARTSTOP)) {
			this.setBusStartStop(json.getString(ATTR_BUS_STARTSTOP));
			success = true;
		}
		return success;
	}

	@Override
	public int compareTo(BusQueryResult another) {
		// Plain string order, so "10" sorts before "2", and a null busService on this side throws
		// NullPointerException.
		return busService.compareTo(another.getBusService());
	}

	public JSONObject getJson() {
		return json;
	}

	private void setJson(JSONObject json) {
		this.json = json;
	}

	/**
	 * Once built the JSON is cached, so later setter changes are not reflected.
	 */
	public String getJsonString() {
		if (json == null) {
			json = new JSONObject();
			try {
				if (busService != null && !busService.isEmpty()) {
					// The service is always written under "Bus", so a value read from ServiceNo or
					// BusRoute comes back under a different key, and the direction number is not
					// written at all.
					json.put(ATTR_BUS, busService);
				}
				if (busStartStop != null && !busStartStop.isEmpty()) {
					json.put(ATTR_BUS_STARTSTOP, busStartStop);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		return json.toString();
	}
}
