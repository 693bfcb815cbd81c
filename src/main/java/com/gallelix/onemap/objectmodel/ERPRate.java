/*
 * Mutable holder filled through setters after the no-argument constructor; amount and times stay
 * as text, so nothing here parses or orders them.
 */
package com.gallelix.onemap.objectmodel;

/**
 * One ERP charge ("0.50") for a time window ("7:30" to "8:00").
 */
public class ERPRate {
	private String chargeAmt;
	private String startTime;
	private String endTime;

	/**
	 * Every field stays null until its setter runs.
	 */
	public ERPRate() {
	}

	public String getChargeAmt() {
		return chargeAmt;
	}

	public void setChargeAmt(String chargeAmt) {
		this.chargeAmt = chargeAmt;
	}

	public String getStartTime() {
		return startTime;
	}

	public void setStartTime(String startTime) {
		this.startTime = startTime;
	}

	public String getEndTime() {
		return endTime;
	}

	public void setEndTime(String endTime) {
		this.endTime = endTime;
	}
}
