/*
 * Callout-list form of the bus arrival rows, showing three upcoming buses per service, each with
 * its time, load icon and wheelchair icon, on alternating row backgrounds. mBusRoutes is the same
 * list object given to ArrayAdapter, and updateBusArrivalTime refills it in place so the
 * superclass count matches what getView reads. There is no operating check here, so every route
 * shown must have all three arrival entries set.
 */
package com.gallelix.onemap.widgets.adapters;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.gallelix.onemap.R;
import com.gallelix.onemap.objectmodel.BusRoute;
import com.gallelix.onemap.utilities.AppUtilities;

import java.util.ArrayList;

/**
 * @description
 * This class represents a bus arrival time adapter used in a callout list
 */
public class BusArrivalCalloutAdapter extends ArrayAdapter<BusRoute> {

	private static final String tag = "BusRouteAdapter";
    private  ArrayList<BusRoute> mBusRoutes;

    public BusArrivalCalloutAdapter(ArrayList<BusRoute> arrBusRt) {
		super(AppUtilities.getContext(), R.layout.adapter_callout_bus_arrival_listitem, arrBusRt);
		// Shared with the superclass; the list must be changed in place, not replaced.
		mBusRoutes = arrBusRt;
		notifyDataSetChanged();
	}
	
	
	/**
	 * If arrBusRt is the same object as mBusRoutes, clear() empties it before addAll and the list
	 * ends up empty.
	 */
	public void updateBusArrivalTime(ArrayList<BusRoute> arrBusRt){
		mBusRoutes.clear();
		mBusRoutes.addAll(arrBusRt);
		notifyDataSetChanged();
	}
	
	 @Override
		public View getView(int position, View convertView, ViewGroup parent) {
	  
	  // Check if an existing view is being reused, otherwise inflate the view
	  if (convertView == null) {
	   
	   LayoutInflater inflater = LayoutInflater.from(parent.getContext());
	   convertView = inflater.inflate(R.layout.adapter_callout_bus_arrival_listitem, parent, false);
	  }
	  
	  // Lookup view for data population
	  
	  
	  BusRoute br = mBusRoutes.get(position);
	
	  
	  
	  // No holder is cached on the tag, so every child view is looked up again on each call.
	  TextView mBusService = (TextView) convertView.findViewById(R.id.mBusService);
	  
	  TextView mArrivingBusTime = (TextView) convertView.findViewById(R.id.mArrivingBusTime);
	  TextView mNextBusTime = (TextView) convertView.findViewById(R.id.mNextBusTime);
	  TextView mSeqBusTime = (TextView) convertView.findViewById(R.id.mSeqArrivingBusTime);
	 
	  ImageView mArrWAB = (ImageView) convertView.findViewById(R.id.mArrWAB);
	  ImageView mNextWAB = (ImageView) convertView.findViewById(R.id.mNextWAB);
	  ImageView mSeqWAB = (ImageView) convertView.findViewById(R.id.mSeqArrWAB);
	  ImageView mArrLoad = (ImageView) convertView.findViewById(R.id.mArrLoad);
	  ImageView mNextLoad = (ImageView) convertView.findViewById(R.id.mNextLoad);
	  ImageView mSeqLoad = (ImageView) convertView.findViewById(R.id.mSeqArrLoad);
	  
	  // Populate the data into the template view using the data object
	  mBusService.setText(br.getBusService());
     
    	  // The results of getNextBus, getSubsequentBus and getSubsequentBus3 are each
    	  // dereferenced, so all three must be non-null for every route.
    	  mArrLoad.setImageResource(br.getNextBus().getOccupancyType().resid());
    	  mNextLoad.setImageResource(br.getSubsequentBus().getOccupancyType().resid());
    	  mSeqLoad.setImageResource(br.getSubsequentBus3().getOccupancyType().resid());
    	  
    	  
    	  mArrivingBusTime.setText(br.getNextBus().getEstArrivalTime());
    	  // Both branches set visibility because a recycled row keeps its earlier state; INVISIBLE
    	  // still reserves the icon's space.
    	  if(br.getNextBus().isWheelAccessiable()){
    		  mArrWAB.setVisibility(View.VISIBLE);
    	  } else {
    		  mArrWAB.setVisibility(View.INVISIBLE);
    	  }
    	  
          mNextBusTime.setText(br.getSubsequentBus().getEstArrivalTime());
    	  if(br.getSubsequentBus().isWheelAccessiable()){
    		  mNextWAB.setVisibility(View.VISIBLE);
    	  } else {
    		  mNextWAB.setVisibility(View.INVISIBLE);
    	  }
    	  
          mSeqBusTime.setText(br.getSubsequentBus3().getEstArrivalTime());
    	  if(br.getSubsequentBus3().isWheelAccessiable()){
    		  mSeqWAB.setVisibility(View.VISIBLE);
    	  } else {
    		  mSeqWAB.setVisibility(View.INVISIBLE);
    	  }
    	  
    	  // Alternate row backgrounds
    	  int positionModulo = position % 2;
          // Odd positions get list_item_bg and even ones white; for example, positions 0, 1 and 2
          // give white, tinted, white. Both branches set the background because recycled rows keep
          // their old one.
          if(positionModulo == 1)
          {
        	 convertView.setBackgroundResource(R.color.list_item_bg);  
          } else {
        	  convertView.setBackgroundColor(Color.WHITE);
          }
	   
	  notifyDataSetChanged();
	  // Return the completed view to render on screen
	  return convertView;
	 }

}
