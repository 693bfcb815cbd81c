/*
 * Declares one no-argument callback, onCalloutTask, for implementers to run when notified.
 */
package com.gallelix.onemap.listeners;

public interface OnCalloutTaskListener {
	public void onCalloutTask();
}
