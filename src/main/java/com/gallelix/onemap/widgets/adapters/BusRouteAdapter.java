/*
 * Shows one list row per bus route with its service number, its from and to endpoints, a fare icon
 * and a toggle tied to that route's map layer. getView sets the toggle from the layer's current
 * visibility, then attaches a per-row listener so later toggles show or hide that layer. The list
 * passed to the superclass is also held here and indexed by position, so both see the same
 * contents.
 */
package com.gallelix.onemap.widgets.adapters;

import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.gallelix.onemap.R;
import com.gallelix.onemap.objectmodel.BusRoute;
import com.gallelix.onemap.widgets.MapView;
import com.gallelix.onemap.widgets.ToggleButton;

import java.util.ArrayList;

public class BusRouteAdapter extends ArrayAdapter<BusRoute> 
implements ToggleButton.OnToggleChanged{
	
	private static final String tag = "BusRouteAdapter";

	private MapView mMapView;
	/**
	 * The same list object given to the superclass, so a change to it is seen by both getCount and
	 * getView.
	 */
	private ArrayList<BusRoute> mBusRoutes;
	
	public BusRouteAdapter(MapView mv, ArrayList<BusRoute> br) {
		super(mv.getContext(), R.layout.bus_route_service_at_road_listitem, br);
		mMapView = mv;
		mBusRoutes = br;
		notifyDataSetChanged();
	}


	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			LayoutInflater inflater = LayoutInflater.from(parent.getContext());
			convertView = inflater.inflate(R.layout.bus_route_service_at_road_listitem, parent, false);
		}

		// The route is captured as final so the listeners created below act on this row's route,
		// not on whatever route the recycled view showed before.
		final BusRoute br = mBusRoutes.get(position);
		ImageView		mCheckFare 		= (ImageView) 	convertView.findViewById(R.id.mCheckFare);
		TextView 		mBusService 	= (TextView) 	convertView.findViewById(R.id.mBusService);
		TextView 		mDirectionTo 	= (TextView) 	convertView.findViewById(R.id.mDirectionTo);
		TextView 		mDirectionFrom 	= (TextView) 	convertView.findViewById(R.id.mDirectionFrom);
		ToggleButton 	mViewRouteBtn 	= (ToggleButton)convertView.findViewById(R.id.mViewRouteBtn);
		
		mViewRouteBtn.setOnColor(br.getColor());
		
		// The listener is cleared first so that resetting and setting the state below cannot reach
		// the listener left by the route this recycled row showed before.
		mViewRouteBtn.setOnToggleChanged(null);
		mViewRouteBtn.setToggleOff(false);
		mViewRouteBtn.setToggleOn(false);
		
		// The toggle mirrors the layer: a visible layer shows the button on, any other state shows
		// it off.
		if (br.getBusRouteLayer().isVisible()) {
			mViewRouteBtn.toggleOn();
		} else {
			mViewRouteBtn.setToggleOff(false);
			mViewRouteBtn.toggleOff();
		}
		
		// Attached only after the state is set, so it sees only changes made after the row is
		// bound.
		mViewRouteBtn.setOnToggleChanged(new ToggleButton.OnToggleChanged() {
			@Override
			public void onToggle(boolean on) {
				br.getBusRouteLayer().setVisible(on);
			}
		});
		mCheckFare.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				// The page address ends with the route's service number; for service 12 the query
				// ends in "service=12".
				Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.transitlink.com.sg/eservice/eguide/service_route.php?B1=Submit&service="+br.getBusService()));
				getContext().startActivity(browserIntent);
			}

		});
		
		mBusService.setText(br.getBusService());
		mDirectionFrom.setText("From "+br.getBusDirectionFrom());
		mDirectionTo.setText("To "+br.getBusDirectionTo());
		
		notifyDataSetChanged();
		
		return convertView;
	}


	/**
	 * The interface method has an empty body; rows rely on the per-row listeners set in getView
	 * instead.
	 */
	@Override
	public void onToggle(boolean on) {
	}

}
