/*
 * Holds one rental record with every value, room count and rent included, as a string. Two
 * constructors differ only in whether the id is supplied, and the setters can change any field
 * later.
 */
package com.gallelix.onemap.objectmodel;

public class RentalData {
	private String id;
	private String project;
	private String type;
	private String room;
	private String areaRange;
	private String monthlyRent;
	private String startDate;
	
	public RentalData() {
		
	}
	
	/**
	 * Arguments go in the order id, project, type, room, areaRange, monthlyRent, startDate,
	 * matching the order of the fields.
	 */
	public RentalData(String id, String project, String type, String room, String areaRange, String monthlyRent, String startDate) {
		this.id = id;
		this.project = project;
		this.type = type;
		this.room = room;
		this.areaRange = areaRange;
		this.monthlyRent = monthlyRent;
		this.startDate = startDate;
	}
	
	
	/**
	 * Same as the seven-argument form without the id, which stays null until setId is called.
	 */
	public RentalData(String project, String type, String room, String areaRange, String monthlyRent, String startDate) {
		this.project = project;
		this.type = type;
		this.room = room;
		this.areaRange = areaRange;
		this.monthlyRent = monthlyRent;
		this.startDate = startDate;
	}
	
	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getProject() {
		return project;
	}

	public void setProject(String project) {
		this.project = project;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getRoom() {
		return room;
	}

	public void setRoom(String room) {
		this.room = room;
	}

	public String getAreaRange() {
		return areaRange;
	}

	public void setAreaRange(String areaRange) {
		this.areaRange = areaRange;
	}

	public String getMonthlyRent() {
		return monthlyRent;
	}

	public void setMonthlyRent(String monthlyRent) {
		this.monthlyRent = monthlyRent;
	}
	
	public String getStartDate() {
		return startDate;
	}

	public void setStartDate(String startDate) {
		this.startDate = startDate;
	}
}
