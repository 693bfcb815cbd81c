/*
 * Shows one row per bus service with the estimated time, load icon and wheelchair icon for the
 * next bus and the one after. The list passed to the constructor goes to ArrayAdapter and is also
 * kept in mBusRoutes, so both refer to the same object. updateBusArrivalTime refills that list in
 * place, which keeps the superclass count in step with the rows that getView reads. A route that
 * is not operating hides both status areas and shows only the no-operation view.
 */
package com.gallelix.onemap.widgets.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.gallelix.onemap.R;
import com.gallelix.onemap.objectmodel.BusRoute;
import com.gallelix.onemap.utilities.AppUtilities;
import com.gallelix.onemap.widgets.ToggleButton;

import java.util.ArrayList;

/**
 * @description
 * This class represents a bus arrival time listview adapter
 */
public class BusArrivalAdapter extends ArrayAdapter<BusRoute> implements  ToggleButton.OnToggleChanged{

	private static final String tag = "BusRouteAdapter";
    private  ArrayList<BusRoute> mBusRoutes;

    public BusArrivalAdapter(ArrayList<BusRoute> arrBusRt) {
		super(AppUtilities.getContext(), R.layout.bus_arrival_listitem, arrBusRt);
		// This is the same instance the superclass holds; assigning a new list here instead of
		// changing it in place would leave getCount and getView reading different lists.
		mBusRoutes = arrBusRt;
		notifyDataSetChanged();
	}
	
	
	/**
	 * Refills in place; if arrBusRt is the same object as mBusRoutes, clear() empties it first and
	 * addAll then adds nothing.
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
	   // Passing false takes layout params from parent without attaching, since the list adds the
	   // returned row itself.
	   convertView = inflater.inflate(R.layout.bus_arrival_listitem, parent, false);
	  }
	  
	  // Lookup view for data population
	  
	  
	  BusRoute br = mBusRoutes.get(position);
	  
	  View mNoOperation = (View) convertView.findViewById(R.id.mNoOperation);
	  View mNextBusStatus = (View) convertView.findViewById(R.id.mNextBusStatus);
	  View mArrivingBusStatus = (View) convertView.findViewById(R.id.mArrivingBusStatus);
	  
	  
	  TextView mBusService = (TextView) convertView.findViewById(R.id.mBusService);
	  TextView mArrivingBusTime = (TextView) convertView.findViewById(R.id.mArrivingBusTime);
	  TextView mNextBusTime = (TextView) convertView.findViewById(R.id.mNextBusTime);
	  
	  ImageView mArrWAB = (ImageView) convertView.findViewById(R.id.mArrWAB);
	  ImageView mNextWAB = (ImageView) convertView.findViewById(R.id.mNextWAB);
	  ImageView mArrLoad = (ImageView) convertView.findViewById(R.id.mArrLoad);
	  ImageView mNextLoad = (ImageView) convertView.findViewById(R.id.mNextLoad);
	  
	  // Populate the data into the template view using the data object
	  mBusService.setText(br.getBusService());
     
      // Every visibility is set on both branches because convertView may be a recycled row left in
      // the other state.
      if (br.isOperation()){
    	 
    	  mNoOperation.setVisibility(View.GONE);
    	  mNextBusStatus.setVisibility(View.VISIBLE);
    	  mArrivingBusStatus.setVisibility(View.VISIBLE);  
    	
    	  // Both arrival entries are dereferenced without checks, so an operating route must carry
    	  // a next and a subsequent bus.
    	  mArrLoad.setImageResource(br.getNextBus().getOccupancyType().resid());
    	  mNextLoad.setImageResource(br.getSubsequentBus().getOccupancyType().resid());
    	  
    	  
    	  mArrivingBusTime.setText(br.getNextBus().getEstArrivalTime());
    	  // INVISIBLE, unlike GONE, still reserves the icon's space in the layout.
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
    	  
      } else {
    	  
    	  mNoOperation.setVisibility(View.VISIBLE);
    	  mNextBusStatus.setVisibility(View.GONE);
    	  mArrivingBusStatus.setVisibility(View.GONE);   	  
      }
      

      
	  notifyDataSetChanged();
	  // Return the completed view to render on screen
	  return convertView;
	 }


	/**
	 * Required by ToggleButton.OnToggleChanged; a toggle has no effect on this adapter.
	 */
	@Override
	public void onToggle(boolean on) {
		
	}
}
