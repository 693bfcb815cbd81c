/*
 * Carries one property transaction or listing record whose fields are all kept as strings except
 * the room count. Several constructors each fill a different subset of fields for different query
 * results; whatever a constructor does not set stays null, or 0 for room. The setters let a caller
 * fill or correct any field afterwards.
 */
package com.gallelix.onemap.objectmodel;

public class PropertyData {	
	private String queryType;
	private String id;
	private String project;
	private String type;
	private int room;
	private String area;
	private String price;
	private String date;
	private String floor;
	private String lease;
	private String tenure;

	public PropertyData() {

	}
	
	/**
	 * Sets only queryType; every other field is left for the setters.
	 */
	public PropertyData(String queryType){
		this.queryType = queryType;
	}
	
	/**
	 * Six strings in the order floor, type, date, area, price, lease; Java tells this apart from
	 * the next constructor only by the int in third place, so argument order must match exactly.
	 */
	public PropertyData(String floor, String type, String date, String area, String price, String lease) {
		this.floor = floor;
		this.type = type;
		this.date = date;
		this.area = area;
		this.price = price;
		this.lease = lease;
	}

	/**
	 * Leaves floor, lease, tenure, id and queryType null.
	 */
	public PropertyData(String project, String type, int room, String area, String price, String date) {
		this.project = project;
		this.type = type;
		this.room = room;
		this.area = area;
		this.price = price;
		this.date = date;
	}
	
	/**
	 * Same order as the six-string form, with the room count added last.
	 */
	public PropertyData(String floor, String type, String date, String area, String price, String lease, int room) {
		this.floor = floor;
		this.type = type;
		this.date = date;
		this.area = area;
		this.price = price;
		this.lease = lease;
		this.room = room;
	}
	
	
    /**
     * The seventh String argument is taken as queryType, which is how this overload differs from
     * the one with an int room.
     */
    public PropertyData(String floor, String type, String date, String area, String price, String lease, String queryType){
		this.floor = floor;
		this.type = type;
		this.date = date;
		this.area = area;
		this.price = price;
		this.lease = lease;
		this.queryType = queryType;
	}
    
    public PropertyData(String floor, String type, String date, String area, String price, String lease, String queryType, String tenure){
		this.floor = floor;
		this.type = type;
		this.date = date;
		this.area = area;
		this.price = price;
		this.lease = lease;
		this.queryType = queryType;
		this.tenure = tenure;
	}

    /**
     * Parameter order here differs from the other constructors, starting with id, project, type,
     * tenure and lease before floor; swapping two String arguments compiles without error but
     * fills the wrong fields.
     */
    public PropertyData(String id, String project, String type, String tenure, String lease, String floor, String area,
    		String price, String date){
    	this.id = id;
		this.project = project;
		this.type = type;
		this.tenure = tenure;
		this.lease = lease;
		this.floor = floor;
		this.area = area;
		this.price = price;
		this.date = date;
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

	public String getFloor() {
		return floor;
	}

	public void setFloor(String floor) {
		this.floor = floor;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public String getArea() {
		return area;
	}

	public void setArea(String area) {
		this.area = area;
	}

	public String getPrice() {
		return price;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public String getLease() {
		return lease;
	}

	public void setLease(String lease) {
		this.lease = lease;
	}

	public String getQueryType() {
		return queryType;
	}

	public void setQueryType(String queryType) {
		this.queryType = queryType;
	}

	public String getTenure() {
		return tenure;
	}

	public void setTenure(String tenure) {
		this.tenure = tenure;
	}

	public int getRoom() {
		return room;
	}

	public void setRoom(int room) {
		this.room = room;
	}
}
