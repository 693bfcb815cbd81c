/*
 * Holds one business record found by name: name, registration number, postal code, category
 * descriptions, two status strings, address, an int id, and X and Y kept as strings. Built with
 * the two-argument constructor, it instead carries a list of raw result rows and a total unit
 * count. getPoint parses the string coordinates into a map Point.
 */
package com.gallelix.onemap.objectmodel;

import com.esri.core.geometry.Point;

import java.util.ArrayList;
import java.util.HashMap;

public class BizGetByName {

	private String name;
	private String registrationNo;
	private String postalCode;
	private String x;
	private String y;
	private String catDescription;
	private String catCodeDescription;
	private String bizStatus;
	private String BizStatusD;
	private String address;
	private int Uid;
	public String totalUnit;
	private String pointXY = x + y;
	public ArrayList<HashMap<String, String>> byName;

	public BizGetByName() {
		super();
	}

	/**
	 * Stores the row list reference as given and leaves every single-record field unset.
	 */
	public BizGetByName(ArrayList<HashMap<String, String>> bizGetByName, String totalUnit) {
		this.byName = bizGetByName;
		this.totalUnit = totalUnit;
	}


	public ArrayList<HashMap<String, String>> getByName() {
		return byName;
	}

	/**
	 * Writes the same byName field that getByName reads, despite the differing names.
	 */
	public void setBizGetByName(ArrayList<HashMap<String, String>> bizGetByName) {
		this.byName = bizGetByName;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getRegistrationNo() {
		return registrationNo;
	}

	public void setRegistrationNo(String registrationNo) {
		this.registrationNo = registrationNo;
	}

	public String getPostalCode() {
		return postalCode;
	}

	public void setPostalCode(String postalCode) {
		this.postalCode = postalCode;
	}

	public String getX() {
		return x;
	}

	public void setX(String x) {
		this.x = x;
	}

	public String getY() {
		return y;
	}

	public void setY(String y) {
		this.y = y;
	}

	public String getCatDescription() {
		return catDescription;
	}

	public void setCatDescription(String catDescription) {
		this.catDescription = catDescription;
	}


	public String getCatCodeDescription() {
		return catCodeDescription;
	}

	public void setCatCodeDescription(String catCodeDescription) {
		this.catCodeDescription = catCodeDescription;
	}

	public String getBizStatusD() {
		return BizStatusD;
	}

	public void setBizStatusD(String bizStatusD) {
		BizStatusD = bizStatusD;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getBizStatus() {
		return bizStatus;
	}

	public void setBizStatus(String bizStatus) {
		this.bizStatus = bizStatus;
	}

	public int getUid() {
		return Uid;
	}

	/**
	 * Writes the Uid field that getUid returns.
	 */
	public void setuId(int uId) {
		this.Uid = uId;
	}

	public String getTotalUnit() {
		return totalUnit;
	}

	public void setTotalUnit(String totalUnit) {
		this.totalUnit = totalUnit;
	}

	/**
	 * Both strings must be set and numeric: a null gives NullPointerException, other text gives
	 * NumberFormatException, and "12.5" with "3.0" gives Point(12.5, 3.0).
	 */
	public Point getPoint() {
		return new Point(Double.parseDouble(x), Double.parseDouble(y));
	}
}
