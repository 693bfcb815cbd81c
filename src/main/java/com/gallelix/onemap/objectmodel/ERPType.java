package com.gallelix.onemap.objectmodel;

import java.util.ArrayList;

/**
 * The ERP rates of one vehicle type on one day type, in time order.
 */
public class ERPType {
	private String vehicleType;
	private String dayType;
	private ArrayList<ERPRate> erpRates = new ArrayList<ERPRate>();

	public ERPType() {
	}

	public String getVehicleType() {
		return vehicleType;
	}

	public void setVehicleType(String vehicleType) {
		this.vehicleType = vehicleType;
	}

	public String getDayType() {
		return dayType;
	}

	public void setDayType(String dayType) {
		this.dayType = dayType;
	}

	public ArrayList<ERPRate> getERPRates() {
		return erpRates;
	}

	public void addERPRate(ERPRate rate) {
		erpRates.add(rate);
	}

	/** True when this group is for the given vehicle type and day type. */
	public boolean contains(String vehicleType, String dayType) {
		return vehicleType.equals(this.vehicleType) && dayType.equals(this.dayType);
	}
}
