/*
 * Shows one bus stop in a map callout: its name, its stop code and a list of arrival times for its
 * services. The layout is inflated once in the constructor and added as the only child, and its
 * views are held in fields. setBusStop or getView stores the stop and calls updateView, which
 * fills the views and feeds the services to a BusArrivalCalloutAdapter that it creates on the
 * first call and reuses after that. showProgressing and hideProgressing swap the content for a
 * progress container.
 */
package com.gallelix.onemap.widgets.callout;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.gallelix.onemap.R;
import com.gallelix.onemap.objectmodel.BusRoute;
import com.gallelix.onemap.objectmodel.BusStop;
import com.gallelix.onemap.widgets.adapters.BusArrivalCalloutAdapter;

import java.util.ArrayList;

public class BusStopCalloutView extends LinearLayout {
	private static final String tag = "BusStopCalloutView";

	private Context ctx;

	private BusArrivalCalloutAdapter brAdapter;

	private TextView mBusStopName;
	private TextView mBusStopNumber;
	private ListView mBusArrivalTime;
	private ImageView mRefreshBtn;

	private BusStop mBusStop;

	private View mContent;
	private View mProgressContainer;
	private View v;
	private LayoutInflater mInflater;

	private int mDefaultPadding;

	private View.OnClickListener mOnClickListener;
	private AdapterView.OnItemClickListener mOnItemClickListener;

	public BusStopCalloutView(Context context) {
		super(context);

		initView(context);
	}

	/**
	 * Clicks go to the refresh button only, not to the callout as a whole.
	 */
	@Override
	public void setOnClickListener(View.OnClickListener onClickListener) {
		mRefreshBtn.setOnClickListener(onClickListener);
	}

	public void setOnItemClickListener(AdapterView.OnItemClickListener onItemClickListener) {
		mBusArrivalTime.setOnItemClickListener(onItemClickListener);
	}

	public void showProgressing() {
		mContent.setVisibility(GONE);
		mProgressContainer.setVisibility(VISIBLE);
	}

	public void hideProgressing() {
		mProgressContainer.setVisibility(GONE);
		mContent.setVisibility(VISIBLE);
	}

	public BusStopCalloutView getView(BusStop busStop) {
		this.setBusStop(busStop);
		return this;
	}

	public void setBusStop(BusStop busStop) {
		this.mBusStop = busStop;
		this.updateView();
	}

	private void initView(Context context) {
		this.ctx = context;

		mInflater = LayoutInflater.from(context);
		v = mInflater.inflate(R.layout.callout_bus_stop, null);

		// Find views
		mRefreshBtn = (ImageView) v.findViewById(R.id.mRefreshBtn);
		mBusStopName = (TextView) v.findViewById(R.id.mBusStopName);
		mBusStopNumber = (TextView) v.findViewById(R.id.mBusStopNumber);
		mBusArrivalTime = (ListView) v.findViewById(R.id.mBusArrivalTime);

		mContent = v.findViewById(R.id.mContent);
		mProgressContainer = v.findViewById(R.id.mProgressContainer);

		addView(v);
	}

	/**
	 * mBusStop must already be set, since its name, code and services are read here. The refresh
	 * button is re-enabled and its animation cleared, so a spinning refresh stops once new data
	 * arrives.
	 */
	public void updateView() {
		hideProgressing();

		mRefreshBtn.setEnabled(true);
		mRefreshBtn.clearAnimation();
		mBusStopName.setText(mBusStop.getName());
		mBusStopNumber.setText("Bus Stop No.: " + mBusStop.getCode());

		ArrayList<BusRoute> mBusServices = mBusStop.getBusServices();

		// The adapter is created once and attached to the list; later stops only pass their
		// services to the same adapter, and the list is scrolled back to its first row.
		if (brAdapter == null) {
			brAdapter = new BusArrivalCalloutAdapter(mBusServices);
			mBusArrivalTime.setAdapter(brAdapter);
		} else {
			brAdapter.updateBusArrivalTime(mBusServices);
		}
		mBusArrivalTime.setSelection(0);
		
		this.invalidate();
	}

	/**
	 * brAdapter exists only after updateView has run once, so calling this earlier throws a
	 * NullPointerException.
	 */
	public void refresh() {
		mRefreshBtn.setEnabled(true);
		mRefreshBtn.clearAnimation();
		
		brAdapter.notifyDataSetChanged();
	}
}
