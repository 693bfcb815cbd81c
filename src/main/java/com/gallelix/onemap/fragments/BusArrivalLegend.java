/*
 * Shows a closable legend panel over the map, inflated from its own layout. Its close button goes
 * back one stack entry through AppUtilities.backOneStack and then reports LTA_BUS_ARRIVAL to the
 * back-button listener. close() lets other code take that same path. When the fragment is
 * destroyed, any callout still showing on the activity's map is hidden with animation.
 */
package com.gallelix.onemap.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.gallelix.onemap.R;
import com.gallelix.onemap.utilities.AppUtilities;
import com.gallelix.onemap.utilities.ServerUtilities;
import com.gallelix.onemap.widgets.MapView;

public class BusArrivalLegend extends BaseFragment implements View.OnClickListener {
	private static final String tag = "BusArrivalLegend";
	private static ServerUtilities.BusRouteServices.Method service = ServerUtilities.BusRouteServices.Method.LTA_BUS_ARRIVAL;
	
	private MapView mMapView;
	private ImageView mCloseBtn;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.bus_arrival_legend, null);
	}
	
	@Override
	public void onViewCreated(View v, Bundle savedInstanceState) {
		super.onViewCreated(v, savedInstanceState);
		
		// The map belongs to the hosting activity, not to this fragment's layout, so it is looked
		// up through getActivity(); onDestroy depends on this reference having been set.
		mMapView = (MapView)getActivity().findViewById(R.id.mMapView);
		mCloseBtn = (ImageView)v.findViewById(R.id.mCloseBtn);	
		mCloseBtn.setOnClickListener(this);
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		if(mMapView.getCallout().isShowing())
			 mMapView.getCallout().animatedHide();
	}
	
	@Override
	public void onClick(View v) {
		switch(v.getId()) {
		case R.id.mCloseBtn:
			AppUtilities.backOneStack(getFragmentManager());
			getBackButtonListener().onBackButtonPressed(service);
            break;
		}
	}

	public void close() {
		mCloseBtn.performClick();
	}
}
