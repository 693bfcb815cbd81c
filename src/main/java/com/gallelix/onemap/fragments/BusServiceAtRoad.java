/*
 * A panel over the map that lists bus routes found for a road, switching between an instruction
 * state and a results state. Callers drive it: showProgressing and hideProgressing swap the
 * spinner and instruction text, and showInstruction clears the routes and shows only the
 * instruction. setBusRoutes binds a new BusRouteAdapter over the activity's MapView and shows the
 * results with the route list open. A text button toggles the list and its label. Closing goes
 * back one stack entry and reports SERVICE_AT_ROAD.
 */
package com.gallelix.onemap.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.gallelix.onemap.R;
import com.gallelix.onemap.objectmodel.BusRoute;
import com.gallelix.onemap.utilities.AppUtilities;
import com.gallelix.onemap.utilities.ServerUtilities;
import com.gallelix.onemap.widgets.MapView;
import com.gallelix.onemap.widgets.adapters.BusRouteAdapter;

import java.util.ArrayList;

public class BusServiceAtRoad extends BaseFragment implements View.OnClickListener {
	private static final String tag = "BusServiceAtRoad";
	private static ServerUtilities.BusRouteServices.Method service = ServerUtilities.BusRouteServices.Method.SERVICE_AT_ROAD;
	
	private ArrayList<BusRoute> mBusRoutes = new ArrayList<BusRoute>();
	private BusRouteAdapter brAdapter;
	private MapView mMapView;
	
	private ImageView mBtnClose;
	private TextView mViewRouteListBtn;
	private ListView mViewRouteList;
	private LinearLayout mInstructionContainer;
	private LinearLayout mSerivceAtRoadContainer;
	private TextView mInstruction;
	private ProgressBar mProgress;
	private View mViewRouteListContainer;
	private View mMainContainer;
	private View mJewelContainer;
	
	/**
	 * These public view methods all assume onViewCreated has already bound the views.
	 */
	public void showProgressing() {
		mProgress.setVisibility(View.VISIBLE);
		mInstruction.setText(R.string.service_at_road_progressing);
	}
	
	public void hideProgressing() {
		mProgress.setVisibility(View.GONE);
		mInstruction.setText(R.string.service_at_road_instruction);
	}
	
	/**
	 * Clears whatever list mBusRoutes points to, which after setBusRoutes is the caller's own list
	 * object.
	 */
	public void showInstruction() {
		hideProgressing();
		
		mBusRoutes.clear();
		
		mSerivceAtRoadContainer.setVisibility(View.GONE);
		mViewRouteListContainer.setVisibility(View.GONE);
		mInstructionContainer.setVisibility(View.VISIBLE);
	}
	
	public void setBusRoutes(ArrayList<BusRoute> brs) {
		mBusRoutes = brs;
		// The MapView comes from the hosting activity, is fetched again on each call, and is
		// handed to the new adapter.
		mMapView = (MapView)getActivity().findViewById(R.id.mMapView);
		brAdapter = new BusRouteAdapter(mMapView, brs);
		mViewRouteList.setAdapter(brAdapter);
		
		mInstructionContainer.setVisibility(View.GONE);
		mSerivceAtRoadContainer.setVisibility(View.VISIBLE);
		// Results always open with the list visible, so the toggle label is set to Hide to match.
		mViewRouteListBtn.setText("Hide Bus Route List");
		mViewRouteListContainer.setVisibility(View.VISIBLE);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.bus_route_service_at_road, null);
	}
	
	@Override
	public void onViewCreated(View v, Bundle savedInstanceState) {
		super.onViewCreated(v, savedInstanceState);
		
		mBtnClose = (ImageView)v.findViewById(R.id.mBtnClose);
		mViewRouteListBtn = (TextView)v.findViewById(R.id.mViewRouteListBtn);
		mViewRouteList = (ListView)v.findViewById(R.id.mViewRouteList);
		mProgress = (ProgressBar)v.findViewById(R.id.mProgress);
		mInstruction = (TextView)v.findViewById(R.id.mInstruction);
		mInstructionContainer = (LinearLayout)v.findViewById(R.id.mInstructionContainer);
		mSerivceAtRoadContainer = (LinearLayout)v.findViewById(R.id.mServiceAtRoadContainer);
		mMainContainer = v.findViewById(R.id.mMainContainer);
		mViewRouteListContainer = v.findViewById(R.id.mViewRouteListContainer);
		mJewelContainer = getActivity().findViewById(R.id.jewel_container);
	
		// Leaves room for the activity's jewel container: a measured height of 120 gives a bottom
		// padding of 220. If the container has not been measured yet, its height reads 0 and the
		// padding is 100.
		int height = mJewelContainer.getMeasuredHeight();
		mMainContainer.setPadding(0, 0, 0, height + 100);
		
		mBtnClose.setOnClickListener(this);
		mViewRouteListBtn.setOnClickListener(this);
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
		case R.id.mViewRouteListBtn:
			// The container's visibility is the only toggle state, and the label always names the
			// next action.
			if(mViewRouteListContainer.getVisibility() == View.VISIBLE) {
				mViewRouteListContainer.setVisibility(View.GONE);
				mViewRouteListBtn.setText("Show Bus Route List");
			} else {
				mViewRouteListContainer.setVisibility(View.VISIBLE);
				mViewRouteListBtn.setText("Hide Bus Route List");
			}
			break;
		}
	}
}
