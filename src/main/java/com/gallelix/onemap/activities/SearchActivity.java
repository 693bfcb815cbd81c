package com.gallelix.onemap.activities;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;

import com.gallelix.onemap.fragments.AddressSearch;
import com.gallelix.onemap.fragments.BusSearch;
import com.gallelix.onemap.fragments.SchoolSearch;
import com.gallelix.onemap.utilities.AppUtilities;

/**
 * Hosts the address, school or bus search, chosen by the "requestCode" extra. The fragment sets
 * the result and finishes; back leaves no result data.
 */
public class SearchActivity extends FragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (savedInstanceState != null)
			return; // the fragment manager restores the fragment
		Fragment frag;
		switch (getIntent().getIntExtra(AppUtilities.REQ_CODE, AppUtilities.REQ_ADDRESS_SEARCH)) {
		case AppUtilities.REQ_SCHOOL_SEARCH:
			frag = new SchoolSearch();
			break;
		case AppUtilities.REQ_BUS_SEARCH:
			frag = new BusSearch();
			break;
		default:
			frag = new AddressSearch();
			break;
		}

		FragmentTransaction fragTransaction = getSupportFragmentManager().beginTransaction();
		fragTransaction.add(android.R.id.content, frag);
		fragTransaction.commit();
	}
}
