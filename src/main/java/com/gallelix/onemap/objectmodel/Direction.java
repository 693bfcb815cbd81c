/*
 * Serializable bean with a no-argument constructor and a setter per field, so it can be built in
 * one call or filled field by field, and put in a Bundle as a Serializable extra.
 */
package com.gallelix.onemap.objectmodel;

import java.io.Serializable;

/**
 * A bus service direction (1 or 2) with its first and last stop names.
 */
public class Direction implements Serializable {
	private static final long serialVersionUID = 1L;
	private int direction;
	private String from;
	private String to;

	/**
	 * Leaves direction 0 and both names null until the setters run.
	 */
	public Direction() {
	}

	public Direction(int direction, String from, String to) {
		this.direction = direction;
		this.from = from;
		this.to = to;
	}

	public int getDirection() {
		return direction;
	}

	public void setDirection(int direction) {
		this.direction = direction;
	}

	public String getFrom() {
		return from;
	}

	public void setFrom(String from) {
		this.from = from;
	}

	public String getTo() {
		return to;
	}

	public void setTo(String to) {
		this.to = to;
	}
}
