/*
 * Holds a business's fields behind getters only, so nothing changes after construction.
 */
package com.gallelix.onemap.objectmodel;

/**
 * A saved business: id (database row), name, registration number and status.
 */
public class BizData {
	private String id;
	private String name;
	private String regNo;
	private String status;

	/**
	 * Leaves id null, so getId returns null for an object built this way.
	 */
	public BizData(String name, String regNo, String status) {
		this.name = name;
		this.regNo = regNo;
		this.status = status;
	}

	public BizData(String id, String name, String regNo, String status) {
		// Delegates the shared fields first, then adds the row id.
		this(name, regNo, status);
		this.id = id;
	}

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getRegNo() {
		return regNo;
	}

	public String getStatus() {
		return status;
	}
}
