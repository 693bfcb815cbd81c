/*
 * Mutable holder for a business lookup: a coordinate string, a business count string, a task type,
 * and two lists of string maps for locations and details. It does no parsing or checking; callers
 * fill and read it through its accessors.
 */
package com.gallelix.onemap.objectmodel;

import java.util.ArrayList;
import java.util.HashMap;

public class BizDetails {
	/**
	 * These are the values 0 and 1 for typeOfTask, and being non-static they are read through an
	 * instance; an unset typeOfTask is 0, equal to DISPLAY_BIZ.
	 */
	public int DISPLAY_BIZ = 0;
	public int GET_DETAILS = 1;

	private String coord;
	private String noOfBiz;
	private int typeOfTask;
	/**
	 * Both lists stay null until set, and the setters store the given reference as is.
	 */
	private ArrayList<HashMap<String, String>> bizLocations;
	private ArrayList<HashMap<String, String>> bizDetails;


	public BizDetails() {
	}

	public BizDetails(String coord, String noOfBiz) {
		this.coord = coord;
		this.noOfBiz = noOfBiz;
	}

	public ArrayList<HashMap<String, String>> getBizLocations() {
		return bizLocations;
	}

	public void setBizLocations(ArrayList<HashMap<String, String>> bizLocations) {
		this.bizLocations = bizLocations;
	}

	public ArrayList<HashMap<String, String>> getBizDetails() {
		return bizDetails;
	}

	public void setBizDetails(ArrayList<HashMap<String, String>> bizDetails) {
		this.bizDetails = bizDetails;
	}

	public int getTypeOfTask() {
		return typeOfTask;
	}

	public void setTypeOfTask(int typeOfTask) {
		this.typeOfTask = typeOfTask;
	}

	public String getCoord() {
		return coord;
	}

	public void setCoord(String coord) {
		this.coord = coord;
	}

	public String getNoOfBiz() {
		return noOfBiz;
	}

	public void setNoOfBiz(String noOfBiz) {
		this.noOfBiz = noOfBiz;
	}
}
