/*
 * Shows a BizQueryMapListTable fragment that fills the activity's content area and passes the
 * launching intent's extras through as its arguments.
 */
package com.gallelix.onemap.activities;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;

import com.gallelix.onemap.fragments.BizQueryMapListTable;

public class BizQueryMap extends FragmentActivity {

	public static boolean runOnce = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Fragment frag = new BizQueryMapListTable();
		Bundle args = getIntent().getExtras();
		frag.setArguments(args);

		// This is skipped when state is restored, because the support fragment manager re-attaches
		// the saved fragment and a second add would duplicate it.
		if (frag != null && savedInstanceState == null) {
			FragmentTransaction fragTransaction = getSupportFragmentManager().beginTransaction();
			fragTransaction.add(android.R.id.content, frag);
			fragTransaction.commit();
		}
	}
}
