/*
 * Runs a traffic panel over the host activity's map. Four toggles (incidents, camera images, ERP
 * gantries, parking lots) each fetch their data through a TrafficServices task and plot it as
 * markers on mTrafficLayer, and a fifth toggle only shows the map's traffic speed overlay. A
 * single toggle-on starts one request: onPreExecute locks the controls, and onPostExecute stores
 * the list, draws its markers and unlocks them. The refresh button instead runs a chain:
 * refreshData starts the first enabled service, each result calls refreshData with the next index,
 * and doneRefreshing then redraws every list at once. tmap turns a tapped graphic back into its
 * model for the callout, and rcount counts toggles that are on to gate the refresh button.
 */
package com.gallelix.onemap.fragments;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.os.Bundle;
import android.util.Log;
import android.view.HapticFeedbackConstants;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.esri.android.map.GraphicsLayer;
import com.esri.android.map.event.OnLongPressListener;
import com.esri.android.map.event.OnSingleTapListener;
import com.esri.core.map.Graphic;
import com.esri.core.symbol.PictureMarkerSymbol;
import com.gallelix.onemap.R;
import com.gallelix.onemap.listeners.TaskListener;
import com.gallelix.onemap.objectmodel.ERPGantry;
import com.gallelix.onemap.objectmodel.ERPZone;
import com.gallelix.onemap.objectmodel.ParkingLot;
import com.gallelix.onemap.objectmodel.Traffic;
import com.gallelix.onemap.objectmodel.TrafficImage;
import com.gallelix.onemap.objectmodel.TrafficIncident;
import com.gallelix.onemap.tasks.TrafficServices;
import com.gallelix.onemap.utilities.AppUtilities;
import com.gallelix.onemap.utilities.ServerUtilities;
import com.gallelix.onemap.widgets.MapView;
import com.gallelix.onemap.widgets.SegmentedGroup;
import com.gallelix.onemap.widgets.SlidingMenu;
import com.gallelix.onemap.widgets.ToggleButton;

import java.util.ArrayList;
import java.util.HashMap;

public class TrafficQuery extends BaseMenu implements TaskListener, View.OnClickListener, OnSingleTapListener {

	private static final long serialVersionUID = -7620194158949720247L;
	private static final String tag = "TrafficQuery";

	private MapView mMapView;
	private SlidingMenu mSlidingMenu;
	
	private ToggleButton mERPBtn, mTrafficSpeedBtn, mIncidentsBtn, mParkingLotsBtn, mTrafficCameraBtn;
	
	private TextView mERPText, mTrafficSpeedText, mIncidentsText, mParkingLotsText, mTrafficCameraText;

	private View mLegendContainer, mServicesContainer;

	private TextView mRefreshBtn;
	private ProgressBar mProgress;

	private RelativeLayout mMenuContainer;

	private SegmentedGroup mTabControl;

	/**
	 * All five layers are added in onCreate and removed in onDestroy, but every marker in this
	 * class goes onto mTrafficLayer.
	 */
	private GraphicsLayer mTrafficLayer, mERPLayer, mParkingLotsLayer, mIncidentsLayer, mCameraImagesLayer;
	
	/**
	 * Keys are the IDs returned by mTrafficLayer.addGraphic, values the incident, image, parking
	 * lot or gantry drawn; entries leave with their graphics, and the whole map is cleared
	 * whenever doneRefreshing empties the layer.
	 */
	private HashMap<Integer, Traffic> tmap = new HashMap<Integer, Traffic>();
	/**
	 * The gantry tapped last; the ERPRATE callback shows its callout, so onSingleTap sets it
	 * before calling getERPRates.
	 */
	private ERPGantry mERPGantry = new ERPGantry();
	/**
	 * Unlike the other lists, this one is kept when the ERP toggle goes off, so turning it on
	 * again redraws the cached gantries without a request.
	 */
	private ArrayList<ERPZone> mERPZones = new ArrayList<ERPZone>();
	private ArrayList<ParkingLot> mCarparks = new ArrayList<ParkingLot>();
	private ArrayList<TrafficImage> mImages = new ArrayList<TrafficImage>();
	private ArrayList<TrafficIncident> mIncidents = new ArrayList<TrafficIncident>();
	
	/**
	 * Holds the one current request; the callbacks read getServiceType from this field to decide
	 * how to treat each result.
	 */
	private TrafficServices mTrafficServices;

	/**
	 * Map listeners in place before this fragment took over taps, restored in onDestroy.
	 */
	private OnSingleTapListener prevSingleTapListener;
	private OnLongPressListener prevLongPressListener;

	/**
	 * True from a refresh click until doneRefreshing or a null result; while set, results continue
	 * the chain instead of drawing markers.
	 */
	private boolean isRefreshing = false;
	/**
	 * rcount is the number of toggles that are on, and the refresh button is enabled only while it
	 * is nonzero; uid is scratch for the last ID from addGraphic.
	 */
	private int rcount = 0, uid;
	
	private int colorTextEnable, colorTextDisable;
	private PorterDuffColorFilter disableFilter;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Retaining the fragment keeps the layers and cached lists across configuration changes.
		setRetainInstance(true);
		
		colorTextEnable = Color.parseColor("#555555");
		colorTextDisable = Color.parseColor("#c5c5c5");
		disableFilter = new PorterDuffColorFilter(Color.parseColor("#50FFFFFF"), PorterDuff.Mode.MULTIPLY);
		
        // Both views belong to the host activity, so its layout must already be inflated when
        // onCreate runs.
        mMapView = (MapView)getActivity().findViewById(R.id.mMapView);
        mSlidingMenu = (SlidingMenu) getActivity().findViewById(R.id.mScrollView);
        
        mERPLayer = new GraphicsLayer();
        mTrafficLayer = new GraphicsLayer();
        mIncidentsLayer = new GraphicsLayer();
        mParkingLotsLayer = new GraphicsLayer();
        mCameraImagesLayer = new GraphicsLayer();
        
        mMapView.addLayer(mERPLayer);
        mMapView.addLayer(mTrafficLayer);
        mMapView.addLayer(mIncidentsLayer);
        mMapView.addLayer(mParkingLotsLayer);
        mMapView.addLayer(mCameraImagesLayer);
        
		// Both listeners are saved although only single tap is replaced, and onDestroy sets both
		// back.
		prevSingleTapListener = mMapView.getOnSingleTapListener();
		prevLongPressListener = mMapView.getOnLongPressListener();
		mMapView.setOnSingleTapListener(this);
        
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = super.onCreateView(inflater, container, savedInstanceState);

		mMenuContainer = (RelativeLayout) v.findViewById(R.id.menu_content);
		// The panel layout goes into the base menu's content container, so the IDs below are
		// looked up in v.
		inflater.inflate(R.layout.traffic_query, mMenuContainer);

		mRefreshBtn = (TextView) v.findViewById(R.id.mRefreshBtn);
		mERPBtn = (ToggleButton) v.findViewById(R.id.mERPBtn);
		mIncidentsBtn = (ToggleButton) v.findViewById(R.id.mIncidentsBtn);
		mParkingLotsBtn = (ToggleButton) v.findViewById(R.id.mParkingLotsBtn);
		mTrafficSpeedBtn = (ToggleButton) v.findViewById(R.id.mTrafficSpeedBtn);
		mTrafficCameraBtn = (ToggleButton) v.findViewById(R.id.mTrafficCameraBtn);
		
		mProgress = (ProgressBar) v.findViewById(R.id.mProgress);
		mERPText = (TextView) v.findViewById(R.id.mERPText);
		mIncidentsText = (TextView) v.findViewById(R.id.mIncidentsText);
		mParkingLotsText = (TextView) v.findViewById(R.id.mParkingLotsText);
		mTrafficSpeedText = (TextView) v.findViewById(R.id.mTrafficSpeedText);
		mTrafficCameraText = (TextView) v.findViewById(R.id.mTrafficCameraText);

		mLegendContainer = v.findViewById(R.id.mLegendContainer);
		mServicesContainer = v.findViewById(R.id.mServicesContainer);
		mTabControl = (SegmentedGroup) v.findViewById(R.id.mTabControl);

		// Each label is an extra hit target: onClick toggles the matching button.
		mERPText.setOnClickListener(this);
		mIncidentsText.setOnClickListener(this);
		mParkingLotsText.setOnClickListener(this);
		mTrafficSpeedText.setOnClickListener(this);
		mTrafficCameraText.setOnClickListener(this);
		mRefreshBtn.setOnClickListener(this);

		mERPBtn.setOnToggleChanged(getERPListener());
		mIncidentsBtn.setOnToggleChanged(getIncidentsListener());
		mParkingLotsBtn.setOnToggleChanged(getParkingLotsListener());
		mTrafficSpeedBtn.setOnToggleChanged(getTrafficSpeedListener());
		mTrafficCameraBtn.setOnToggleChanged(getTrafficCameraListener());

		mTabControl.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				switch (checkedId) {
				case R.id.mTabService:
					mLegendContainer.setVisibility(View.GONE);
					mServicesContainer.setVisibility(View.VISIBLE);
					break;
				case R.id.mTabLegend:
					mServicesContainer.setVisibility(View.GONE);
					mLegendContainer.setVisibility(View.VISIBLE);
					break;
				}
			}
		});
		
		// rcount starts at 0, so refresh starts disabled.
		disableRefreshBtn();
		
		return v;
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Besides the layers, the speed overlay and any callout are hidden, so nothing from the
		// panel stays on the map.
		mMapView.removeLayer(mTrafficLayer);
		mMapView.removeLayer(mERPLayer);
		mMapView.removeLayer(mIncidentsLayer);
		mMapView.removeLayer(mParkingLotsLayer);
		mMapView.removeLayer(mCameraImagesLayer);
		mMapView.setTrafficLayerVisible(false);
		if (mMapView.getCallout().isShowing()) {
			mMapView.getCallout().animatedHide();
		}
		mMapView.setOnSingleTapListener(prevSingleTapListener);
		mMapView.setOnLongPressListener(prevLongPressListener);
	}

	@Override
	public void onSingleTap(float x, float y) {
		// Looks for at most one graphic within 50 pixels of the tap.
		int[] gIDs = mTrafficLayer.getGraphicIDs(x, y, 50, 1);
		
		if (gIDs != null && gIDs.length > 0) {
			Traffic traffic = tmap.get(gIDs[0]);
			// Non-gantry models are passed straight to showTrafficCallout, while a gantry first
			// needs its rates. A gantry tap during a refresh is ignored because getERPRates goes
			// through reinitializeTask, which would cancel the chain's running request.
			if (!(traffic instanceof ERPGantry)) {
				mMapView.showTrafficCallout(traffic);
			} else if (!isRefreshing) {
				mERPGantry = (ERPGantry) traffic;
				// The callout is loaded at the gantry's point before the rates arrive; the ERPRATE
				// result then shows the full callout for mERPGantry.
				mMapView.loadTrafficCallout(traffic.getPoint());
				getERPRates(mERPGantry.getZone());
			}
		} else if (mMapView.getCallout().isShowing()) {
			mMapView.getCallout().animatedHide();
		}

	}

	/**
	 * Starts the next enabled service from the given index on; disabled ones fall through.
	 * Each result in onPostExecute continues with the following index until all are done.
	 */
	private void refreshData(int toggleIndex) {
		
		// Example: with only cameras and parking lots on, refreshData(0) passes cases 0 and 1 and
		// starts cameras at 2; the LIVE_CAMS result calls refreshData(3), which passes ERP and
		// starts parking lots at 4; the PARKING_LOTS result calls refreshData(5), which lands in
		// default and finishes.
		switch (toggleIndex) {
			case 0: if (mTrafficSpeedBtn.isOn()) {
						// Case 0 starts no request: hiding then showing the speed layer makes it
						// reload, and there is no break, so control always goes on into case 1.
						mMapView.setTrafficLayerVisible(false);
						mMapView.setTrafficLayerVisible(true);
					}
			case 1: if (mIncidentsBtn.isOn()) {
						getIncidents();
						break;
					}
			case 2: if (mTrafficCameraBtn.isOn()) {
						getTrafficCamera();
						break;
					}
			case 3: if (mERPBtn.isOn()) {
						getERPGantries();
						break;
					}
			case 4: if (mParkingLotsBtn.isOn()) {
						getParkingLots();
						break;
					}
			// Reached once no enabled service remains at or after the index.
			default: if (mMapView.getCallout().isShowing()) {
						mMapView.getCallout().hide();
					}
					 doneRefreshing();
		}
		
	}

	private void doneRefreshing() {
		isRefreshing = false;
		enableControl();

		// During a refresh results are only stored, so the layer and tmap are wiped and every list
		// redrawn here; the incident, image and parking lists are emptied when their toggle goes
		// off, so only enabled kinds draw.
		mTrafficLayer.removeAll();
		tmap.clear();

		addIncidentsMarkers();
		addTrafficImagesMarkers();
		addCarParkMarkers();

		// Cached ERP zones outlive their toggle, so they are checked here and dropped when it is
		// off, which makes the next turn-on fetch them again.
		if (mERPBtn.isOn()) {
			addERPGantriesMarkers();
		} else
			mERPZones.clear();
	}

	private void addIncidentsMarkers() {
		for (TrafficIncident incident : mIncidents) {
			// The ID is stored on the model and used as the tmap key so the toggle-off listener
			// can remove both the graphic and the entry.
			uid = mTrafficLayer.addGraphic(incident.getGraphic());
			incident.setUID(uid);
			tmap.put(uid, incident);
		}
	}

	private void addTrafficImagesMarkers() {
		for (TrafficImage image : mImages) {
			uid = mTrafficLayer.addGraphic(image.getGraphic());
			image.setUID(uid);
			tmap.put(uid, image);
		}
	}

	private void addCarParkMarkers() {
		for (ParkingLot carpark : mCarparks) {
			uid = mTrafficLayer.addGraphic(carpark.getGraphic());
			carpark.setUID(uid);
			tmap.put(uid, carpark);
		}
	}

	private void addERPGantriesMarkers() {
		// One symbol is shared by every gantry marker, shifted vertically by half its height
		// relative to the gantry point.
		PictureMarkerSymbol pms = new PictureMarkerSymbol(getResources().getDrawable(R.drawable.ic_erp));
		pms.setOffsetY(pms.getHeight() / 2.0F);

		Graphic marker;
		for (ERPZone zone : mERPZones) {
			for (ERPGantry gantry : zone.getGantries()) {
				// Each gantry gets a new graphic, saved with its zone so the ERP toggle can re-add
				// it from cache and a tap can fetch rates for that zone.
				marker = new Graphic(gantry.getPoint(), pms);
				uid = mTrafficLayer.addGraphic(marker);
				gantry.setUID(uid);
				gantry.setZone(zone);
				gantry.setGraphic(marker);
				tmap.put(uid, gantry);
			}
		}
		
		Log.i(tag, "size: " + tmap.size());
		
	}
	
	@Override
	public void onClick(View v) {
		v.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
		switch (v.getId()) {
		case R.id.mRefreshBtn:
			// The flag is set before the chain starts so that the first result goes back into
			// refreshData.
			isRefreshing = true;
			refreshData(0);
			break;
		case R.id.mTrafficSpeedText:
			mTrafficSpeedBtn.toggle(true);
			break;
		case R.id.mIncidentsText:
			mIncidentsBtn.toggle(true);
			break;
		case R.id.mTrafficCameraText:
			mTrafficCameraBtn.toggle(true);
			break;
		case R.id.mERPText:
			mERPBtn.toggle(true);
			break;
		case R.id.mParkingLotsText:
			mParkingLotsBtn.toggle(true);
			break;
		}
	}

	private void reinitializeTask() {
		// Any running task is cancelled before the field is replaced, because the callbacks take
		// the service type from this field rather than from the task that finished.
		if (mTrafficServices != null)
			mTrafficServices.cancel(true);

		mTrafficServices = new TrafficServices(this);
	}

	private void getERPGantries() {
		reinitializeTask();
		mTrafficServices.getERPGantries();
	}

	private void getERPRates(ERPZone zone) {
		reinitializeTask();
		mTrafficServices.getERPRates(zone);
	}

	public void getIncidents() {
		reinitializeTask();
		mTrafficServices.getIncidents();
	}

	public void getTrafficCamera() {
		reinitializeTask();
		mTrafficServices.getTrafficCamera();
	}

	public void getParkingLots() {
		reinitializeTask();
		mTrafficServices.getParkingLots();
	}

	@Override
	public void onPreExecute(Class<?> cname) {
		// A rate fetch for a tapped gantry leaves the panel usable; every other request locks all
		// controls and shows progress.
		if (mTrafficServices.getServiceType().compareTo(ServerUtilities.TrafficQueryServices.Method.ERPRATE) != 0)
			disableControl();
	}

	@SuppressLint("NewApi")
	@Override
	public void onProgressUpdate(Class<?> cname, Object... values) {
	}

	@SuppressWarnings("unchecked")
	@Override
	public void onPostExecute(Class<?> cname, Object result) {
		// A null result from any service ends a refresh chain here: the later services are not
		// started and doneRefreshing does not run.
		if (result == null) {
			AppUtilities.showToast("Unable to get the Data. Please try again later");
			isRefreshing = false;
			enableControl();
		} else {
			ServerUtilities.TrafficQueryServices.Method svc = mTrafficServices.getServiceType();
			// Each data case passes the next chain index during a refresh, following the order
			// speed, incidents, cameras, ERP, parking lots; outside a refresh it hides the
			// callout, unlocks the panel and draws only its own markers.
			switch (svc) {
			case INCIDENT:
				mIncidents = (ArrayList<TrafficIncident>) result;
				if (isRefreshing) {
					refreshData(2);
				} else {
					if (mMapView.getCallout().isShowing()) {
						mMapView.getCallout().animatedHide();
					}
					enableControl();
					addIncidentsMarkers();
				}
				break;
			case LIVE_CAMS:
				mImages = (ArrayList<TrafficImage>) result;
				if (isRefreshing) {
					refreshData(3);
				} else {
					if (mMapView.getCallout().isShowing()) {
						mMapView.getCallout().animatedHide();
					}
					enableControl();
					addTrafficImagesMarkers();
				}
				break;
			case PARKING_LOTS:
				mCarparks = (ArrayList<ParkingLot>) result;
				if (isRefreshing) {
					refreshData(5);
				} else {
					if (mMapView.getCallout().isShowing()) {
						mMapView.getCallout().animatedHide();
					}
					enableControl();
					addCarParkMarkers();
				}
				break;
			case ERP:
				mERPZones = (ArrayList<ERPZone>) result;
				if (isRefreshing) {
					refreshData(4);
				} else {
					if (mMapView.getCallout().isShowing()) {
						mMapView.getCallout().animatedHide();
					}
					enableControl();
					addERPGantriesMarkers();
				}
				break;
			// ERPRATE leaves isRefreshing and the controls alone, since onPreExecute did not lock
			// them for it.
			case ERPRATE:
				if (result != null) {
					mMapView.showTrafficCallout(mERPGantry);
				} else {
					AppUtilities.showToast("Unable get the ERP Rate, Please try again later.");
				}
				break;
			}
			
		}
	}

	private void enableControl() {
		mProgress.setVisibility(View.GONE);
		
		// The refresh button follows rcount rather than being re-enabled outright.
		updateRefreshBtnState();
		mERPBtn.setEnabled(true);
		mIncidentsBtn.setEnabled(true);
		mParkingLotsBtn.setEnabled(true);
		mTrafficSpeedBtn.setEnabled(true);
		mTrafficCameraBtn.setEnabled(true);
		
		mERPText.setEnabled(true);
		mIncidentsText.setEnabled(true);
		mParkingLotsText.setEnabled(true);
		mTrafficSpeedText.setEnabled(true);
		mTrafficCameraText.setEnabled(true);
		
		mERPText.setTextColor(colorTextEnable);
		mIncidentsText.setTextColor(colorTextEnable);
		mParkingLotsText.setTextColor(colorTextEnable);
		mTrafficSpeedText.setTextColor(colorTextEnable);
		mTrafficCameraText.setTextColor(colorTextEnable);
		
		// Every unlock, including the one after a failed request, recentres the map on screen
		// point (551, 850) at scale 143813 and closes the sliding menu.
		mMapView.centerAt(mMapView.toMapPoint(551, 850));
		mMapView.setScale(143813);
		if (mSlidingMenu.isMenuOut()) {
			mSlidingMenu.toggleMenu(false);
		}
			
	}

	private void disableControl() {
		mProgress.setVisibility(View.VISIBLE);
		
		disableRefreshBtn();
		mERPBtn.setEnabled(false);
		mIncidentsBtn.setEnabled(false);
		mParkingLotsBtn.setEnabled(false);
		mTrafficSpeedBtn.setEnabled(false);
		mTrafficCameraBtn.setEnabled(false);
		
		mERPText.setEnabled(false);
		mIncidentsText.setEnabled(false);
		mParkingLotsText.setEnabled(false);
		mTrafficSpeedText.setEnabled(false);
		mTrafficCameraText.setEnabled(false);
		
		mERPText.setTextColor(colorTextDisable);
		mIncidentsText.setTextColor(colorTextDisable);
		mParkingLotsText.setTextColor(colorTextDisable);
		mTrafficSpeedText.setTextColor(colorTextDisable);
		mTrafficCameraText.setTextColor(colorTextDisable);
	}

	private void enableRefreshBtn() {
		mRefreshBtn.setEnabled(true);
		mRefreshBtn.setTextColor(colorTextEnable);
		// Clearing the filter undoes the dimming that disableRefreshBtn applies.
		mRefreshBtn.getBackground().clearColorFilter();
	}

	private void disableRefreshBtn() {
		mRefreshBtn.setEnabled(false);
		mRefreshBtn.setTextColor(colorTextDisable);
		mRefreshBtn.getBackground().setColorFilter(disableFilter);
	}

	/**
	 * Called after each rcount change that makes no request, and from enableControl once a request
	 * ends.
	 */
	private void updateRefreshBtnState() {
		if (rcount != 0) 
			enableRefreshBtn();
		else 
			disableRefreshBtn();
	}
	
	private ToggleButton.OnToggleChanged getTrafficSpeedListener() {
		return new ToggleButton.OnToggleChanged() {
			@Override
			public void onToggle(boolean on) {
				mMapView.setTrafficLayerVisible(on);
				if (on) {
					// Speed updates the refresh button in both branches because it makes no
					// request, as cached ERP does. The other on branches leave that to
					// enableControl after their result.
					rcount++;
					mSlidingMenu.toggleMenu(false);
					mMapView.centerAt(mMapView.toMapPoint(551, 850));
					mMapView.setScale(143813);
				} else
					rcount--;
				
				updateRefreshBtnState();
			}
		};
	}

	private ToggleButton.OnToggleChanged getIncidentsListener() {
		return new ToggleButton.OnToggleChanged() {
			@Override
			public void onToggle(boolean on) {
				if (on) {
					rcount++;
					getIncidents();
				} else {
					rcount--;
					if (mMapView.getCallout().isShowing()) {
						mMapView.getCallout().animatedHide();
					}
					// Each graphic is removed by its stored UID together with its tmap entry, then
					// the list is emptied so doneRefreshing draws nothing for it.
					for (TrafficIncident incident : mIncidents) {
						mTrafficLayer.removeGraphic(incident.getUID());
						tmap.remove(incident.getUID());
					}
					mIncidents.clear();
					
					updateRefreshBtnState();
				}
			}
		};
	}

	private ToggleButton.OnToggleChanged getTrafficCameraListener() {
		return new ToggleButton.OnToggleChanged() {
			@Override
			public void onToggle(boolean on) {
				if (on) {
					rcount++;
					getTrafficCamera();
				} else {
					rcount--;
					if (mMapView.getCallout().isShowing()) {
						mMapView.getCallout().animatedHide();
					}

					for (TrafficImage image : mImages) {
						mTrafficLayer.removeGraphic(image.getUID());
						tmap.remove(image.getUID());
					}
					mImages.clear();

					updateRefreshBtnState();
				}
			}
		};
	}

	private ToggleButton.OnToggleChanged getERPListener() {
		return new ToggleButton.OnToggleChanged() {
			@Override
			public void onToggle(boolean on) {
				if (on) {
					rcount++;
					// Cached zones are re-added using the graphics saved by addERPGantriesMarkers,
					// each receiving a new ID; with no request there is no enableControl, so the
					// button state is updated here.
					if (!mERPZones.isEmpty()) {
						for (ERPZone zone : mERPZones) {
							for (ERPGantry gantry : zone.getGantries()) {
								uid = mTrafficLayer.addGraphic(gantry.getGraphic());
								gantry.setUID(uid);
								tmap.put(uid, gantry);
							}
						}
						updateRefreshBtnState();
					} else
						getERPGantries();
				} else {
					rcount--;
					if (mMapView.getCallout().isShowing()) {
						mMapView.getCallout().animatedHide();
					}
					// Graphics and tmap entries go, but mERPZones is not cleared, so turning ERP
					// on again skips the request unless a refresh dropped the cache in the
					// meantime.
					for (ERPZone zone : mERPZones) {
						for (ERPGantry gantry : zone.getGantries()) {
							mTrafficLayer.removeGraphic(gantry.getUID());
							tmap.remove(gantry.getUID());
						}
					}
					
					updateRefreshBtnState();
				}
			}
		};
	}

	private ToggleButton.OnToggleChanged getParkingLotsListener() {
		return new ToggleButton.OnToggleChanged() {
			@Override
			public void onToggle(boolean on) {
				if (on) {
					rcount++;
					getParkingLots();
				} else {
					rcount--;
					if (mMapView.getCallout().isShowing()) {
						mMapView.getCallout().animatedHide();
					}
					// Same removal as incidents: graphics and tmap entries by stored UID, then the
					// list is emptied.
					for (ParkingLot carpark : mCarparks) {
						mTrafficLayer.removeGraphic(carpark.getUID());
						tmap.remove(carpark.getUID());
					}
					mCarparks.clear();
					
					updateRefreshBtnState();
				}
			}
		};
	}
}
