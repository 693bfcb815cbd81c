/*
 * Shows a panel with bus arrival times for one bus stop. onViewCreated looks up the views, pads
 * the panel by the height of the host's jewel container, and attaches the refresh and list-item
 * listeners given earlier through setListener or the two setters. If the arguments hold a
 * serialized BusStop under "BusArrival", it is shown at once with the arrival list expanded.
 * setBusStop swaps the instruction area for the stop details and fills the list from the stop's
 * services. The close button pops one back-stack entry and reports LTA_BUS_ARRIVAL to the
 * back-button listener.
 */
package com.gallelix.onemap.fragments;

import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.gallelix.onemap.R;
import com.gallelix.onemap.objectmodel.BusRoute;
import com.gallelix.onemap.objectmodel.BusStop;
import com.gallelix.onemap.utilities.AppUtilities;
import com.gallelix.onemap.utilities.ServerUtilities;
import com.gallelix.onemap.widgets.MapView;
import com.gallelix.onemap.widgets.adapters.BusArrivalAdapter;

import java.util.ArrayList;

public class BusArrival extends BaseFragment implements View.OnClickListener {

	@SuppressWarnings("unused")
	private static final String tag = "BusArrival";

	/**
	 * Passed to the back-button listener on close, so the receiver knows which service panel was
	 * dismissed.
	 */
	private static ServerUtilities.BusRouteServices.Method service = ServerUtilities.BusRouteServices.Method.LTA_BUS_ARRIVAL;

	// Variables
	private BusArrivalAdapter brAdapter;
	/**
	 * An empty stop until setBusStop or the "BusArrival" argument supplies a real one.
	 */
	private BusStop mBusStop = new BusStop();
	private ArrayList<BusRoute> mBusRoutes = new ArrayList<BusRoute>();
	private Bundle mArgs;
	private Resources mRes;
	/**
	 * Both listeners are attached to views only in onViewCreated, so they must be set before then
	 * to take effect.
	 */
	private View.OnClickListener mClickListener;
	private AdapterView.OnItemClickListener mItemCilckListener;

	// View
	private View mMainContainer;
	private View mJewelContainer;
	private MapView mMapView;
	private ImageView mCloseBtn;
	private ImageView mRefreshBtn;
	private TextView mInstruction;
	private TextView mBusStopName;
	private TextView mShowBusArrivalTimeBtn;
	private ProgressBar mProgress;
	private ListView mBusArrivalTime;
	private LinearLayout mInstructionContainer;
	private View mBusArrivalTimeContainer;
	private View mBusArrivalDetailContainer;

	/**
	 * Returns the panel to its waiting state: the progress bar is hidden, the instruction text is
	 * reset, and both detail containers are hidden.
	 */
	public void showInstruction() {
		hideProgressing();
		mBusArrivalTimeContainer.setVisibility(View.GONE);
		mBusArrivalDetailContainer.setVisibility(View.GONE);
		mInstructionContainer.setVisibility(View.VISIBLE);
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	/**
	 * The button label names the next action, so when the list is shown it reads "hide", and
	 * hideBusArrival sets it back to "show".
	 */
	public void showBusArrival() {
		mBusArrivalTimeContainer.setVisibility(View.VISIBLE);
		mShowBusArrivalTimeBtn.setText(mRes
				.getString(R.string.hide_bus_arrival_time));
	}

	public void hideBusArrival() {
		mBusArrivalTimeContainer.setVisibility(View.GONE);
		mShowBusArrivalTimeBtn.setText(mRes
				.getString(R.string.show_bus_arrival_time));
	}

	public void showProgressing() {
		mProgress.setVisibility(View.VISIBLE);
		mInstruction.setText(R.string.service_at_road_progressing);
	}

	public void hideProgressing() {
		mProgress.setVisibility(View.GONE);
		mInstruction.setText(R.string.bus_arrival_instruction);
	}

	/**
	 * Needs the views from onViewCreated, so it can only run after that. Each call builds a fresh
	 * adapter from the stop's services, and the header reads like "Name (01012)". The refresh
	 * button is enabled and any animation on it cleared.
	 */
	public void setBusStop(BusStop busStop) {
		mBusStop = busStop;
		mMapView = (MapView) getActivity().findViewById(R.id.mMapView);

		brAdapter = new BusArrivalAdapter(mBusStop.getBusServices());
		mBusArrivalTime.setAdapter(brAdapter);
		mBusStopName.setText(mBusStop.getName() + " (" + mBusStop.getCode()
				+ ")");
		mInstructionContainer.setVisibility(View.GONE);
		mBusArrivalDetailContainer.setVisibility(View.VISIBLE);
		mRefreshBtn.setEnabled(true);
		mRefreshBtn.clearAnimation();
	}

	/**
	 * One object fills both roles, so refresh clicks and list item clicks go to the same
	 * BusRouteExplorer.
	 */
	public void setListener(BusRouteExplorer listener) {
		mClickListener = listener;
		mItemCilckListener = listener;
	}

	public void setClickListener(View.OnClickListener listener) {
		mClickListener = listener;
	}

	public void setItemClickListener(AdapterView.OnItemClickListener listener) {
		mItemCilckListener = listener;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflated without a parent; onViewCreated wires the views afterwards.
		return inflater.inflate(R.layout.bus_arrival, null);
	}

	@Override
	public void onViewCreated(View v, Bundle savedInstanceState) {
		super.onViewCreated(v, savedInstanceState);
		mArgs = getArguments();
		mRes = getResources();

		mCloseBtn = (ImageView) v.findViewById(R.id.mCloseBtn);
		mRefreshBtn = (ImageView) v.findViewById(R.id.mRefreshBtn);
		mProgress = (ProgressBar) v.findViewById(R.id.mProgress);
		mInstruction = (TextView) v.findViewById(R.id.mInstruction);
		mInstructionContainer = (LinearLayout) v
				.findViewById(R.id.mInstructionContainer);

		mBusStopName = (TextView) v.findViewById(R.id.mBusStopName);
		mBusArrivalTime = (ListView) v.findViewById(R.id.mBusArrivalTime);
		mShowBusArrivalTimeBtn = (TextView) v
				.findViewById(R.id.mShowBusArrivalTimeBtn);

		mMainContainer = v.findViewById(R.id.mMainContainer);
		mBusArrivalTimeContainer = v.findViewById(R.id.mBusArrivalTimeContainer);
		mBusArrivalDetailContainer = v
				.findViewById(R.id.mBusArrivalDetailContainer);

		// Taken from the host activity; its measured height becomes bottom padding so the panel is
		// not covered. It is 0 if the container has not been measured yet.
		mJewelContainer = getActivity().findViewById(R.id.jewel_container);

		int height = mJewelContainer.getMeasuredHeight();
		mMainContainer.setPadding(0, 0, 0, height);

		mCloseBtn.setOnClickListener(this);
		mRefreshBtn.setOnClickListener(mClickListener);
		mShowBusArrivalTimeBtn.setOnClickListener(this);
		mBusArrivalTime.setOnItemClickListener(mItemCilckListener);

		mRefreshBtn.setEnabled(true);
		mRefreshBtn.clearAnimation();

		if (mArgs != null) {
			if (mArgs.containsKey("BusArrival")) {
				// Shows the stop straight away with the arrival list expanded, skipping the
				// instruction state.
				mBusStop = (BusStop) mArgs.getSerializable("BusArrival");
				setBusStop(mBusStop);
				showBusArrival();
			}
		}
	}

	@Override
	public void onDestroy() {
		if (getArguments() != null) {
			// Empties the argument bundle, so the stop it held under "BusArrival" is no longer
			// found there.
			getArguments().clear();
		}
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.mCloseBtn:
			// The back stack is popped first, then the listener is told which service panel
			// closed.
			AppUtilities.backOneStack(getFragmentManager());
			getBackButtonListener().onBackButtonPressed(service);
			break;
		case R.id.mShowBusArrivalTimeBtn:
			// Toggles on the container's current visibility, so repeated taps alternate between
			// showing and hiding the arrival list.
			if (mBusArrivalTimeContainer.getVisibility() == View.VISIBLE) {
				hideBusArrival();
			} else {
				showBusArrival();
			}
			break;
		default:
			break;
		}
	}
}
