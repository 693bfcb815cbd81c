/*
 * Stores the text of the spinner item the user last picked in a static field, so other code can
 * read it.
 */
package com.gallelix.onemap.fragments;

import android.view.View;
import android.widget.AdapterView;

public class DirectionSearchOnItemSelectedListener implements AdapterView.OnItemSelectedListener {
	/**
	 * Shared by all instances and null until a selection arrives; onNothingSelected leaves the
	 * last value in place.
	 */
	public static String selectedWalkDist;

	public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
		// Set Walk Distance
		selectedWalkDist = parent.getItemAtPosition(pos).toString();
	}

	public void onNothingSelected(AdapterView<?> arg0) {
	}
}
