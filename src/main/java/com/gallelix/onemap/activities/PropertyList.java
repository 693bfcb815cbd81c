package com.gallelix.onemap.activities;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;

import com.gallelix.onemap.fragments.PropertyListTable;

/**
 * Hosts a PropertyListTable as the whole screen's content, passing this activity's intent extras as the
 * fragment's arguments.
 */
public class PropertyList extends FragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (savedInstanceState != null)
			return; // the fragment manager restores the fragment
		Fragment frag = new PropertyListTable();
		frag.setArguments(getIntent().getExtras());

		FragmentTransaction fragTransaction = getSupportFragmentManager().beginTransaction();
		fragTransaction.add(android.R.id.content, frag);
		fragTransaction.commit();
	}
}
