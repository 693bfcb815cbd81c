/*
 * Shows a traffic query acknowledgement screen inside the base menu's content area, with two
 * tappable text views. One opens a terms link in a browser. The other records acceptance in
 * private shared preferences and swaps in the TrafficQuery fragment. The flag lives in the
 * "Disclaimer" preferences file under "TrafficQueryDisclaimer", and onClick only ever passes true.
 */
package com.gallelix.onemap.fragments;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.gallelix.onemap.R;

public class TrafficQueryAck extends BaseMenu implements View.OnClickListener {
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The base menu's view is reused, and the acknowledgement layout is inflated into its
		// menu_content RelativeLayout, so both buttons are found from the returned root once
		// inflation is done.
		View v = super.onCreateView(inflater, container, savedInstanceState);
		RelativeLayout rl = (RelativeLayout) v.findViewById(R.id.menu_content);
		inflater.inflate(R.layout.traffic_query_ack, rl);
		TextView mTCBtn = (TextView) v.findViewById(R.id.mTermsConditionsLTA);
		TextView mAcceptBtn = (TextView) v.findViewById(R.id.mAcceptBtn);
		mTCBtn.setOnClickListener(this);
		mAcceptBtn.setOnClickListener(this);
		return v;
	}

	/**
	 * Must run while the fragment is attached, since getActivity() supplies the context, and
	 * commit() writes synchronously, so the flag is stored before onClick starts the fragment
	 * transaction.
	 */
	public void setTrafficQueryDisclaimer(boolean accept) {
		SharedPreferences preferences = getActivity().getApplicationContext().getSharedPreferences("Disclaimer", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putBoolean("TrafficQueryDisclaimer", accept);
		editor.commit();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.mTermsConditionsLTA:
			String tcLink = getActivity().getResources().getString(R.string.tq_tc_link);
			// The tq_tc_link string resource is parsed as a URI and handed to whatever app handles
			// ACTION_VIEW for it.
			Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(tcLink));
			startActivity(browserIntent);
			break;
		case R.id.mAcceptBtn:
			setTrafficQueryDisclaimer(true);

			// Replaces the content of menuContainer with a new TrafficQuery and uses its class
			// name as both tag and back-stack name, so Back returns to this screen.
			FragmentTransaction fragTransaction = getFragmentManager().beginTransaction();
			TrafficQuery frag = new TrafficQuery();
			String tag = frag.getClass().getName();
			fragTransaction.replace(R.id.menuContainer, frag, tag);
			fragTransaction.addToBackStack(tag);
			fragTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
			fragTransaction.commit();

			break;
		}
	}
}
