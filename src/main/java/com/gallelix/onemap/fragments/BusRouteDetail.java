/*
 * Displays the service number, direction and end points of one BusRoute in a closable panel. The
 * route may arrive before or after the views exist: setBusRoute stores it and refreshes only once
 * the text views are bound, and onViewCreated refreshes if a route was set earlier. Closing goes
 * back one stack entry and reports GET_BUS_ROUTE to the back-button listener.
 */
package com.gallelix.onemap.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.gallelix.onemap.R;
import com.gallelix.onemap.objectmodel.BusRoute;
import com.gallelix.onemap.utilities.AppUtilities;
import com.gallelix.onemap.utilities.ServerUtilities;
import com.gallelix.onemap.widgets.MapView;

public class BusRouteDetail extends BaseFragment implements View.OnClickListener {
	private static final String tag = "BusRouteDetail";
	private static final ServerUtilities.BusRouteServices.Method service = ServerUtilities.BusRouteServices.Method.GET_BUS_ROUTE;
	
	private BusRoute mBusRoute;
	private MapView mMapView;
	
	private TextView mBusService;
	private TextView mBusDirection;
	private TextView mDirectionTo;
	private TextView mDirectionFrom;
	private ImageView mBtnClose;
	
	public void setBusRoute(BusRoute br) {
		mBusRoute = br;
		// mBusService is non-null only after onViewCreated, so it is the check that refresh() can
		// safely reach the views.
		if(mBusService != null) {
			refresh();
		}
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.bus_route_detail, null);
	}
	
	@Override
	public void onViewCreated(View v, Bundle savedInstanceState) {
		super.onViewCreated(v, savedInstanceState);
		
		mBtnClose = (ImageView)v.findViewById(R.id.mBtnClose);
		mBusService = (TextView)v.findViewById(R.id.mBusService);
		mBusDirection = (TextView)v.findViewById(R.id.mBusDirection);
		mDirectionTo = (TextView)v.findViewById(R.id.mDirectionTo);
		mDirectionFrom = (TextView)v.findViewById(R.id.mDirectionFrom);
		
		if(mBusRoute != null)
			refresh();
		
		mBtnClose.setOnClickListener(this);
	}

	/**
	 * Needs both the views bound and mBusRoute non-null; for direction 1 from A to B it shows
	 * "(Direction 1)", "From A" and "To B".
	 */
	public void refresh() {
		mBusService.setText(mBusRoute.getBusService());
		mBusDirection.setText("(Direction " + mBusRoute.getBusDirection() + ")");
		mDirectionFrom.setText("From " + mBusRoute.getBusDirectionFrom());
		mDirectionTo.setText("To " + mBusRoute.getBusDirectionTo());
	}

	public void close() {
		mBtnClose.performClick();
	}
	
	@Override
	public void onClick(View v) {
		switch(v.getId()) {
		case R.id.mBtnClose:
			AppUtilities.backOneStack(getFragmentManager());
			getBackButtonListener().onBackButtonPressed(service);
            break;
		}
	}
}
