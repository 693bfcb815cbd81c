/*
 * Shows one of four kinds of traffic data in a map callout: an incident, a live camera image, a
 * car park or an ERP gantry. A single inflated layout holds a container for each kind, and
 * updateView picks the kind with instanceof checks and shows that container while hiding the
 * others. For a gantry, the zone's ERP types are stored in mERPTypes and two spinners choose a
 * vehicle type and a day type. Each change of choice passes through onItemSelected to
 * updateAdapter, which loads the rates of the first matching type into the list.
 * mSelectedVehicleType, mSelectedDayType and mERPTypes are the shared state that links these
 * steps.
 */
package com.gallelix.onemap.widgets.callout;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.gallelix.onemap.R;
import com.gallelix.onemap.objectmodel.ERPGantry;
import com.gallelix.onemap.objectmodel.ERPRate;
import com.gallelix.onemap.objectmodel.ERPType;
import com.gallelix.onemap.objectmodel.ERPZone;
import com.gallelix.onemap.objectmodel.ParkingLot;
import com.gallelix.onemap.objectmodel.Traffic;
import com.gallelix.onemap.objectmodel.TrafficImage;
import com.gallelix.onemap.objectmodel.TrafficIncident;
import com.gallelix.onemap.tasks.LoadTrafficImageTask;
import com.gallelix.onemap.widgets.adapters.ERPRatesAdapter;

import java.util.ArrayList;

import org.joda.time.DateTime;

public class TrafficCalloutView extends LinearLayout implements AdapterView.OnItemSelectedListener {
	private static final String tag = "TrafficCalloutView";

	private Context ctx;

	private TextView mTitle;
	private TextView mTimeLabel;
	private TextView mTime;
	private TextView mIncident;
	private TextView mMessage;
	private TextView mArea;
	private TextView mAvailableLots;
	private ImageView mCameraImage;
	private Spinner mDayType;
	private Spinner mVehicleType;
	private ListView mERPRatesList;
	private ProgressBar mProgressCameraImage;

	private View mTrafficContainer;
	private View mProgressContainer;
	private View mCameraImageContainer;
	private View mParkingLotsContainer;
	private View mTrafficIncidentContainer;
	private View mERPContainer;
	private View mContent;
	private View mListViewHeader;
	private View v;
	private LayoutInflater mInflater;

	private int mDefaultPadding;
	private int mMaxWidth;
	private DateTime now;

	private String mSelectedVehicleType;
	private String mSelectedDayType;

	private String mDayStrArr[];
	private String mVehicleStrArr[];

	private ERPGantry mERPGantry;
	private ERPZone mERPZone;
	private ERPRatesAdapter erpAdapter;

	private ArrayList<ERPType> mERPTypes = new ArrayList<ERPType>();
	private ArrayList<ERPRate> mERPRates = new ArrayList<ERPRate>();

	public TrafficCalloutView(Context context) {
		super(context);

		initView(context);
	}

	public void showProgressing() {
		mContent.setVisibility(GONE);
		mProgressContainer.setVisibility(VISIBLE);
	}

	public void hideProgressing() {
		mProgressContainer.setVisibility(GONE);
		mContent.setVisibility(VISIBLE);
	}

	private void initView(Context context) {
		this.ctx = context;

		mInflater = LayoutInflater.from(context);
		v = mInflater.inflate(R.layout.callout_traffic, null);

		// Find views
		mTitle = (TextView) v.findViewById(R.id.mTitle);
		mTime = (TextView) v.findViewById(R.id.mTime);
		mTimeLabel = (TextView) v.findViewById(R.id.mTimeLabel);
		mIncident = (TextView) v.findViewById(R.id.mIncident);
		mMessage = (TextView) v.findViewById(R.id.mMessage);
		mCameraImage = (ImageView) v.findViewById(R.id.mCameraImage);
		mProgressCameraImage = (ProgressBar) v
				.findViewById(R.id.mProgressCameraImage);
		mArea = (TextView) v.findViewById(R.id.mArea);
		mAvailableLots = (TextView) v.findViewById(R.id.mAvailableLots);
		mDayType = (Spinner) v.findViewById(R.id.mDayType);
		mVehicleType = (Spinner) v.findViewById(R.id.mVehicleType);
		mERPRatesList = (ListView) v.findViewById(R.id.mERPRatesList);

		mContent = v.findViewById(R.id.mContent);
		mERPContainer = v.findViewById(R.id.mERPContainer);
		mListViewHeader = v.findViewById(R.id.mListViewHeader);
		mTrafficContainer = v.findViewById(R.id.mTrafficContainer);
		mProgressContainer = v.findViewById(R.id.mProgressContainer);
		mCameraImageContainer = v.findViewById(R.id.mCameraImageContainer);
		mParkingLotsContainer = v.findViewById(R.id.mParkingLotsContainer);
		mTrafficIncidentContainer = v
				.findViewById(R.id.mTrafficIncidentContainer);

		// The context must be an Activity, because the screen width is read through its window
		// manager; any other context fails this cast.
		DisplayMetrics metrics = new DisplayMetrics();
		((Activity) getContext()).getWindowManager().getDefaultDisplay()
				.getMetrics(metrics);

		// The right padding of the inflated layout is used as the padding on each side.
		mDefaultPadding = v.getPaddingRight();

		// Multiplication binds before subtraction, so padding is taken off both sides. For
		// example, a 720 px wide screen with a padding of 24 px gives 720 - 48 = 672.
		mMaxWidth = metrics.widthPixels - mDefaultPadding
				* 2;

		// Spinner positions index these arrays in onItemSelected, so each array must follow the
		// order of its spinner's entries.
		mDayStrArr = getResources().getStringArray(R.array.erp_dtype);
		mVehicleStrArr = getResources().getStringArray(R.array.erp_vtype);

		float tqWidth = getResources().getDimension(R.dimen.callout_tq_width);

		// When the dimension resource equals the WRAP_CONTENT constant, the message and the camera
		// image both take the full computed width. Otherwise the message gets the fixed dimension,
		// and the image loses two more paddings; with the 672 px example and 24 px padding, that
		// gives 672 - 48 = 624 px.
		if (tqWidth == ViewGroup.LayoutParams.WRAP_CONTENT) {
			mMessage.getLayoutParams().width = mMaxWidth;
			mCameraImage.getLayoutParams().width = mMaxWidth;
		} else {
			mMessage.getLayoutParams().width = (int) tqWidth;
			mCameraImage.getLayoutParams().width = mMaxWidth
					- mDefaultPadding * 2;
		}

		// The adapter starts on the empty mERPRates list, and the empty view is shown until
		// updateAdapter gives it rates.
		erpAdapter = new ERPRatesAdapter(getContext(), mERPRates);
		mERPRatesList.setAdapter(erpAdapter);
		mERPRatesList.setEmptyView(v.findViewById(android.R.id.empty));

		now = DateTime.now();

		addView(v);
	}

	/**
	 * Takes the first ERP type whose vehicle-type and day-type strings contain the current
	 * selections; contains means a selected string that appears inside a longer one also matches.
	 * If no type matches, the list is cleared and shows its empty view.
	 */
	public void updateAdapter() {
		for (ERPType erpType : mERPTypes) {
			if (erpType.getVehicleType().contains(mSelectedVehicleType)
					&& erpType.getDayType().contains(mSelectedDayType)) {

				erpAdapter.changeERPRate(erpType.getERPRates());

				// The list is made three header heights tall and then scrolled to the rate the
				// adapter reports as current.
				mERPRatesList.getLayoutParams().height = mListViewHeader
						.getMeasuredHeight() * 3;
				mERPRatesList.setSelection(erpAdapter.getIndexForCurrentRate());
				return;
			}
		}

		erpAdapter.clear();
	}

	/**
	 * Each branch sets its own title and shows only its own container; an instance of none of the
	 * four types changes nothing except hiding the progress view.
	 */
	public void updateView(Traffic traffic) {
		if (traffic instanceof TrafficIncident) {
			TrafficIncident incident = (TrafficIncident) traffic;

			mTitle.setText("Incident Information");

			mTimeLabel.setText("Time:");
			mTime.setText(incident.getCreatedDate());
			mIncident.setText(incident.getType());
			mMessage.setText(incident.getMessage());

			mERPContainer.setVisibility(GONE);
			mCameraImageContainer.setVisibility(GONE);
			mParkingLotsContainer.setVisibility(GONE);
			mTrafficContainer.setVisibility(VISIBLE);
			mTrafficIncidentContainer.setVisibility(VISIBLE);
		} else if (traffic instanceof TrafficImage) {
			TrafficImage image = (TrafficImage) traffic;

			mTitle.setText("Live Traffic Camera");

			mTimeLabel.setText("Capture Time:");
			mTime.setText(image.getCreatedDate());

			mERPContainer.setVisibility(GONE);
			mParkingLotsContainer.setVisibility(GONE);
			mTrafficIncidentContainer.setVisibility(GONE);
			mTrafficContainer.setVisibility(VISIBLE);
			mCameraImageContainer.setVisibility(VISIBLE);

			// The camera image loads through a separate task that is given the ImageView and its
			// progress bar to update.
			LoadTrafficImageTask it = new LoadTrafficImageTask(image,
					mCameraImage, mProgressCameraImage);
			it.execute();
		} else if (traffic instanceof ParkingLot) {
			ParkingLot carpark = (ParkingLot) traffic;

			mTitle.setText("Parking Lot Information");

			mTimeLabel.setText("Time:");
			mTime.setText(carpark.getCreatedDate());

			mArea.setText(carpark.getDevelopment());
			mAvailableLots.setText(carpark.getLots());

			mERPContainer.setVisibility(GONE);
			mCameraImageContainer.setVisibility(GONE);
			mTrafficIncidentContainer.setVisibility(GONE);
			mTrafficContainer.setVisibility(VISIBLE);
			mParkingLotsContainer.setVisibility(VISIBLE);
		} else if (traffic instanceof ERPGantry) {
			// The gantry, its zone and the zone's types are kept in fields so that later spinner
			// changes can filter the same types again.
			mERPGantry = (ERPGantry) traffic;
			mERPZone = mERPGantry.getZone();
			mERPTypes = mERPZone.getTypes();

			mTitle.setText("ERP Rate Information");

			mTrafficContainer.setVisibility(GONE);
			mERPContainer.setVisibility(VISIBLE);

			resetERPRateSpinner();
			updateAdapter();
		}

		hideProgressing();
		this.invalidate();
	}

	/**
	 * Both listeners are removed while the spinners go back to index 0 and both selections are set
	 * to the first array entries, then put back. This makes every new gantry start from the first
	 * day and vehicle types before updateView calls updateAdapter.
	 */
	private void resetERPRateSpinner() {
		mDayType.setOnItemSelectedListener(null);
		mVehicleType.setOnItemSelectedListener(null);

		mDayType.setSelection(0);
		mVehicleType.setSelection(0);

		mSelectedDayType = mDayStrArr[0];
		mSelectedVehicleType = mVehicleStrArr[0];

		mDayType.setOnItemSelectedListener(this);
		mVehicleType.setOnItemSelectedListener(this);
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position,
			long id) {
		// The spinner's view id tells which selection changed; the other selection keeps its
		// value, and the list is then filtered again with both.
		switch (parent.getId()) {
		case R.id.mVehicleType:
			mSelectedVehicleType = mVehicleStrArr[position];
			break;
		case R.id.mDayType:
			mSelectedDayType = mDayStrArr[position];
			break;
		}

		updateAdapter();
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {

	}
}
