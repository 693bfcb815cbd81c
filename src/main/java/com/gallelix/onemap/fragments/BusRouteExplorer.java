/*
 * Runs the bus route explorer panel over a shared map. A bus service can come from a search
 * activity result, from fragment arguments or from a bus stop's service list. For that service the
 * panel asks a BusRouteServices task for its directions, then draws the chosen direction's route
 * on its own graphics layers and shows a detail fragment in the info container. It also has two
 * tap-to-find modes: while tapToFindEnabled is set, the next single tap becomes either a
 * service-at-road lookup or a bus stop lookup, chosen by singleTapType; otherwise taps and long
 * presses go to the map listeners that were in place before. Every request method rebuilds the
 * task first, and onPostExecute branches on that task's service type.
 */
package com.gallelix.onemap.fragments;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.HapticFeedbackConstants;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.esri.android.map.GraphicsLayer;
import com.esri.android.map.event.OnLongPressListener;
import com.esri.android.map.event.OnSingleTapListener;
import com.esri.core.geometry.Point;
import com.esri.core.map.Graphic;
import com.esri.core.symbol.PictureMarkerSymbol;
import com.gallelix.onemap.R;
import com.gallelix.onemap.activities.SearchActivity;
import com.gallelix.onemap.listeners.TaskListener;
import com.gallelix.onemap.objectmodel.BusRoute;
import com.gallelix.onemap.objectmodel.BusStop;
import com.gallelix.onemap.objectmodel.Direction;
import com.gallelix.onemap.sqlite.BusDBHandler;
import com.gallelix.onemap.tasks.BusRouteServices;
import com.gallelix.onemap.utilities.AppUtilities;
import com.gallelix.onemap.utilities.MapUtilities;
import com.gallelix.onemap.utilities.ServerUtilities;
import com.gallelix.onemap.widgets.MapView;
import com.gallelix.onemap.widgets.SegmentedGroup;
import com.gallelix.onemap.widgets.SlidingMenu;

import java.util.ArrayList;

/**
 * 
 * @Class Name: BusRouteExplorer
 * @Description: Class is used for Bus Route Explorer Menu options.
 * 
 */

public class BusRouteExplorer extends BaseMenu implements BaseFragment.OnBackButtonListener, TaskListener,
		View.OnClickListener, AdapterView.OnItemClickListener, OnSingleTapListener, OnLongPressListener {

	private static final long serialVersionUID = -7620194158949720247L;

	/**
	 * Global Variables
	 */
	private static final String tag = "BusRouteExplorer";

	/**
	 * Views
	 */

	private TextView mTitle;
	private TextView mBusService;
	private TextView mBusDirection;
	private SegmentedGroup mDirectionControl;
	private RadioButton mDirection1;
	private RadioButton mDirection2;
	private TextView mBusDirectionFrom;
	private TextView mBusDirectionTo;
	private TextView mViewRoute;
	private TextView mCheckFare;
	private TextView mServiceAtRoad;
	private TextView mBusArrivalTime;
	private ProgressBar mProgressBusRoute;
	private ProgressBar mProgressDirection;

	/**
	 * Bus Route Explorer Parameters
	 */
	private String selectedBusService;
	private ArrayList<BusRoute> mBusRoutes;
	private ArrayList<Direction> mDirections;
	private BusStop mBusStop;
	/**
	 * One-based direction, 1 or 2. It is sent to getBusRoute as a string and, minus one, indexes
	 * mDirections.
	 */
	private int selectedBusDirection = 1;
	/**
	 * True when the direction lookup returns exactly one entry; the second radio button is then
	 * disabled.
	 */
	private boolean isOnlyRoute = false;
	LinearLayout mBusServiceContainer;
	RelativeLayout mBusDirectionContainer;
	LinearLayout mBusDirectionDetailContainer;
	RelativeLayout mMenuContainer;

	/**
	 * Service At Road
	 */
	private BusServiceAtRoad mBusServiceAtRoadFrag;
	/**
	 * 0 means no mode. Otherwise it holds SERVICE_AT_ROAD or BUS_ARRIVAL_TIME, and onSingleTap
	 * reads it only while tapToFindEnabled is true.
	 */
	private int singleTapType = 0;
	private int SERVICE_AT_ROAD = 1;
	private int BUS_ARRIVAL_TIME = 2;
	/**
	 * Tells an LTA_BUS_ARRIVAL result apart: true after performBusArrival (update the open
	 * fragment), false after findBusStop (show a callout for the new stop). It is reset to false
	 * once a refresh result has been handled.
	 */
	private boolean isRefreshing;

	/**
	 * Text colours and background filter for the enabled and disabled states
	 */
	private int colorTextEnable = Color.parseColor("#555555"); // Grey
	private int colorTextDisable = Color.parseColor("#c5c5c5"); // Lighter Grey
	/**
	 * Set on the backgrounds of the fare and route buttons while they are disabled, and cleared
	 * again in enableBusDirectionContainer.
	 */
	private PorterDuffColorFilter disableFilter = new PorterDuffColorFilter(Color.parseColor("#50FFFFFF"),
			PorterDuff.Mode.MULTIPLY);

	/**
	 * GraphicsLayer & Map layers
	 */
	private OnSingleTapListener prevSingleTapListener;
	/**
	 * Holds, with prevSingleTapListener, the listeners the map had before onCreate installed this
	 * fragment. Events that tap-to-find does not take are passed on to them, and onDestroy puts
	 * them back.
	 */
	private OnLongPressListener prevLongPressListener;
	private GraphicsLayer pinLayer;
	private GraphicsLayer routeLayer;
	private GraphicsLayer markerLayer;
	/**
	 * Holds one layer per BusRoute from a SHOW_ROUTE result. Each of these layers is added to the
	 * map and is later removed and the list cleared on view route, service at road, back press,
	 * clearInfoPanel and onDestroy.
	 */
	private ArrayList<GraphicsLayer> busRouteLayers = new ArrayList<GraphicsLayer>();
	private GraphicsLayer busRouteLayer;

	/**
	 * Hidden Segments
	 */
	private GraphicsLayer hiddenSegmentsLayer;

	/**
	 * Bus RouteExplorer Fragments
	 */
	private BusArrival mBusArrivalFrag;
	private BusRouteDetail mBusRouteDetailFrag;
	/**
	 * Last GET_BUS_ROUTE result. View route reuses it instead of a new request when its service
	 * and direction match the current selection.
	 */
	private BusRoute mBusRoute;
	/**
	 * Most recent request task. recreateBusRouteService replaces it and onPostExecute sets it to
	 * null after dispatching.
	 */
	private BusRouteServices mBusRouteServices;

	private FragmentManager fm;
	/**
	 * Scratch value for a fragment's class name, used both as the transaction tag and as the back
	 * stack name.
	 */
	private String fragTag;
	private Bundle mArgs;
	private Animation rotation;
	private boolean tapToFindEnabled;
	/**
	 * Point of the last service-at-road tap, used by the SHOW_ROUTE branch to zoom the map.
	 */
	private Point mPoint;
	private BusDBHandler busDB;

	/**
	 * Map View
	 */
	private MapView mMapView;
	private SlidingMenu slidingMenu;

	/**
	 * Constructor for Bus RouteExplorer class
	 */
	public BusRouteExplorer() {
		/**
		 * Required Empty Constructor
		 */
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		fm = getFragmentManager();
		busDB = new BusDBHandler(AppUtilities.getContext());
		// A retained instance keeps its layers, cached route and flags across configuration
		// changes instead of being rebuilt.
		setRetainInstance(true);
		/**
		 * Instantiate Map View
		 */
		mMapView = (MapView) getActivity().findViewById(R.id.mMapView);
		slidingMenu = ((SlidingMenu) getActivity().findViewById(R.id.mScrollView));
		// Layers are added in this order, so in the map's layer list the pin layer comes after the
		// route, marker and hidden-segment layers.
		routeLayer = new GraphicsLayer();
		mMapView.addLayer(routeLayer);
		markerLayer = new GraphicsLayer();
		mMapView.addLayer(markerLayer);
		hiddenSegmentsLayer = new GraphicsLayer();
		mMapView.addLayer(hiddenSegmentsLayer);
		pinLayer = new GraphicsLayer();
		mMapView.addLayer(pinLayer);
		busRouteLayer = new GraphicsLayer();
		mMapView.addLayer(busRouteLayer);
		// The current listeners must be saved before they are replaced on the next lines, or they
		// could not be forwarded to or restored.
		prevSingleTapListener = mMapView.getOnSingleTapListener();
		prevLongPressListener = mMapView.getOnLongPressListener();
		mMapView.setOnSingleTapListener(this);
		mMapView.setOnLongPressListener(this);
		rotation = AnimationUtils.loadAnimation(getActivity(), R.anim.rotate_refresh);
		// Repeats with no end, for spinning the refresh button while an arrival refresh runs.
		rotation.setRepeatCount(Animation.INFINITE);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The base menu view supplies tab_top and menu_content, which are looked up next.
		View v = super.onCreateView(inflater, container, savedInstanceState);
		/**
		 * Get height of the tab
		 */
		View tabTop = v.findViewById(R.id.tab_top);
		int tabHeight = tabTop.getMeasuredHeight();
		int padding = (int) getResources().getDimension(R.dimen.menu_item_margin);
		mMenuContainer = (RelativeLayout) v.findViewById(R.id.menu_content);
		// Top padding is the tab height minus the item margin; for example 120 − 16 = 104 px.
		// Before a layout pass the measured height is 0, which gives −16.
		mMenuContainer.setPadding(0, tabHeight - padding, 0, 0);

		/**
		 * Inflate Layout
		 */
		inflater.inflate(R.layout.bus_route_explorer, mMenuContainer);

		/**
		 * Title Bar
		 */
		mTitle = (TextView) v.findViewById(R.id.tvTitle);

		/**
		 * Views
		 */
		mBusService = (TextView) v.findViewById(R.id.mBusService);
		mBusDirection = (TextView) v.findViewById(R.id.mBusDirection);
		mDirectionControl = (SegmentedGroup) v.findViewById(R.id.mDirectionControl);
		mDirection1 = (RadioButton) v.findViewById(R.id.mDirection1);
		mDirection2 = (RadioButton) v.findViewById(R.id.mDirection2);
		mBusDirectionFrom = (TextView) v.findViewById(R.id.mBusDirectionFrom);
		mBusDirectionTo = (TextView) v.findViewById(R.id.mBusDirectionTo);
		mViewRoute = (TextView) v.findViewById(R.id.mViewRoute);
		mCheckFare = (TextView) v.findViewById(R.id.mCheckFare);
		mServiceAtRoad = (TextView) v.findViewById(R.id.mServiceAtRoad);
		mBusArrivalTime = (TextView) v.findViewById(R.id.mBusArrivalTime);
		mProgressBusRoute = (ProgressBar) v.findViewById(R.id.mProgressBusRoute);
		mProgressDirection = (ProgressBar) v.findViewById(R.id.mProgressDirection);
		mBusServiceContainer = (LinearLayout) v.findViewById(R.id.mBusServiceContainer);
		mBusDirectionContainer = (RelativeLayout) v.findViewById(R.id.mBusDirectionContainer);
		mBusDirectionDetailContainer = (LinearLayout) v.findViewById(R.id.mBusDirectionDetailContainer);

		// Does nothing until both a service and its directions are known. The first button shows
		// mDirections entry 0 and the second shows entry 1, and selectedBusDirection is set to
		// match for the next view route.
		final RadioGroup.OnCheckedChangeListener mDirectionControlListener = new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkId) {
				if (selectedBusService != null && mDirections != null) {
					switch (checkId) {
					case R.id.mDirection1:
						selectedBusDirection = 1;
						mBusDirectionFrom.setText("From " + mDirections.get(0).getFrom());
						mBusDirectionTo.setText("To " + mDirections.get(0).getTo());
						break;
					case R.id.mDirection2:
						selectedBusDirection = 2;
						mBusDirectionFrom.setText("From " + mDirections.get(1).getFrom());
						mBusDirectionTo.setText("To " + mDirections.get(1).getTo());
						break;
					default:
						break;
					}
				}
			}
		};

		/**
		 * Set Default Values
		 */
		mDirection1.setChecked(true);

		/**
		 * Set Listener
		 */
		mCheckFare.setOnClickListener(this);
		mViewRoute.setOnClickListener(this);
		mBusService.setOnClickListener(this);
		mServiceAtRoad.setOnClickListener(this);
		mBusArrivalTime.setOnClickListener(this);
		// The listener is attached only after the default check, so setting the first button does
		// not fire it while no service is chosen.
		mDirectionControl.setOnCheckedChangeListener(mDirectionControlListener);

		/**
		 * Disable BusDirectionContainer by default before user selects a bus service
		 */
		disableBusDirectionContainer();

		/**
		 * Check for arguments before creating an instance
		 */
		show(this.getArguments());
		// Runs after every view is bound, because show() writes into mBusService and may open
		// child fragments.
		return v;
	}

	/**
	 * Show Instructions or BusStop when user selects on the map
	 */
	public void show(Bundle args) {
		// Kept so the arrival fragment can be handed the same bundle when it has to be pushed.
		mArgs = args;
		// The arrival fragment is made lazily and reused; back press and service at road set it to
		// null, so it is rebuilt here.
		if (mBusArrivalFrag == null) {
			mBusArrivalFrag = new BusArrival();
			mBusArrivalFrag.setListener(this);
			mBusArrivalFrag.setBackButtonListener(this);
		}

		// Refresh Service at Road Fragment
		if (mBusServiceAtRoadFrag != null) {
			// An inclusive pop by class name removes that fragment's entry and every entry above
			// it from the back stack.
			fragTag = mBusServiceAtRoadFrag.getClass().getName();
			getFragmentManager().popBackStackImmediate(fragTag, FragmentManager.POP_BACK_STACK_INCLUSIVE);
			mBusServiceAtRoadFrag = null;
		}

		// Refresh Bus Route Detail Fragment
		if (mBusRouteDetailFrag != null) {
			fragTag = mBusRouteDetailFrag.getClass().getName();
			getFragmentManager().popBackStackImmediate(fragTag, FragmentManager.POP_BACK_STACK_INCLUSIVE);
			mBusRouteDetailFrag = null;
		}

		// A BusRoute argument takes precedence over BusArrival. Both branches return early, so the
		// tap-to-find instructions below show only when neither key is present.
		if (mArgs != null) {
			if (mArgs.containsKey("BusRoute")) {
				// For example, a BusRoute carrying some service sets the label, starts the
				// direction lookup and slides the menu out.
				BusRoute br = (BusRoute) mArgs.getSerializable("BusRoute");
				selectedBusService = br.getBusService();
				mBusService.setText(selectedBusService);
				performAvailableDirection(selectedBusService);
				if (!slidingMenu.isMenuOut()) {
					slidingMenu.toggleMenu(true);
				}
				return;
			}
			if (mArgs.containsKey("BusArrival")) {
				mBusStop = (BusStop) mArgs.getSerializable("BusArrival");
				// A visible arrival fragment is updated in place; otherwise it gets the arguments
				// and is pushed into the info container.
				if (mBusArrivalFrag.isVisible()) {
					mBusArrivalFrag.setBusStop(mBusStop);
					mBusArrivalFrag.showBusArrival();
				} else {
					mBusArrivalFrag.setArguments(mArgs);
					updateInfoContainer(mBusArrivalFrag);
				}
				// Once a stop is shown, the next map tap goes back to the previous listener.
				tapToFindEnabled = false;
				return;
			}
		}

		// With no usable arguments, the instructions appear only when tap mode is on, as after
		// showBusArrival.
		if (tapToFindEnabled) {
			if (mBusArrivalFrag.isVisible()) {
				mBusArrivalFrag.showInstruction();
			} else {
				updateInfoContainer(mBusArrivalFrag);
			}
		}
	}

	/**
	 * Enable tap-to-find for Bus Arrival and show the instructions
	 */
	public void showBusArrival() {
		// The flags must be set before show(null) so that it takes the instruction branch. The
		// three route layers are cleared so the map is empty for stop picking.
		tapToFindEnabled = true;
		singleTapType = BUS_ARRIVAL_TIME;
		pinLayer.removeAll();
		routeLayer.removeAll();
		markerLayer.removeAll();
		show(null);
		if (slidingMenu.isMenuOut()) {
			slidingMenu.toggleMenu(false);
		}
	}

	/**
	 * @Method updateInfoContainer() Show the Info Container
	 * @param frag
	 */
	private void updateInfoContainer(Fragment frag) {
		// Using the class name as both tag and back stack name lets later popBackStackImmediate
		// calls by class name find this entry.
		fragTag = frag.getClass().getName();
		FragmentTransaction fragTransaction = fm.beginTransaction();
		fragTransaction.replace(R.id.infoContainer, frag, fragTag);
		fragTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
		fragTransaction.addToBackStack(fragTag);
		fragTransaction.commit();
	}

	/**
	 * @Method enableBusDirectionContainer() Enable the Bus Direction Container
	 */
	private void enableBusDirectionContainer() {
		// Mirror of disableBusDirectionContainer: restores the text colours and the tint, clears
		// the background filters and re-enables both buttons.
		mCheckFare.setTextColor(colorTextEnable);
		mViewRoute.setTextColor(colorTextEnable);
		mBusDirection.setTextColor(colorTextEnable);
		mDirectionControl.setTintColor(colorTextEnable);
		mBusDirectionTo.setTextColor(colorTextEnable);
		mBusDirectionFrom.setTextColor(colorTextEnable);

		mCheckFare.getBackground().clearColorFilter();
		mViewRoute.getBackground().clearColorFilter();

		mCheckFare.setEnabled(true);
		mViewRoute.setEnabled(true);
	}

	/**
	 * @Method disableBusDirectionContainer() Disable the Bus Direction Container
	 */
	private void disableBusDirectionContainer() {

		// The buttons are disabled first, then greyed, so a click during a pending request does
		// nothing.
		mCheckFare.setEnabled(false);
		mViewRoute.setEnabled(false);

		mCheckFare.setTextColor(colorTextDisable);
		mViewRoute.setTextColor(colorTextDisable);
		mBusDirection.setTextColor(colorTextDisable);
		mDirectionControl.setTintColor(colorTextDisable);
		mBusDirectionTo.setTextColor(colorTextDisable);
		mBusDirectionFrom.setTextColor(colorTextDisable);

		mCheckFare.getBackground().setColorFilter(disableFilter);
		mViewRoute.getBackground().setColorFilter(disableFilter);
	}

	/**
	 * @Method recreateBusRouteService() Cancel AsyncTask before a new one is called
	 */
	private void recreateBusRouteService() {
		// Any earlier task is cancelled and a new one replaces it, so only one request is tracked
		// at a time.
		if (mBusRouteServices != null) {
			mBusRouteServices.cancel(true);
		}
		mBusRouteServices = new BusRouteServices(this);
	}

	/**
	 * @Method performBusRoute() Perform routing depending on Bus Service and Bus Direction selected
	 * @param busService
	 * @param selectedBusDirection
	 */
	private void performBusRoute(String busService, int selectedBusDirection) {
		recreateBusRouteService();
		// The direction goes as a string; for example 2 becomes "2".
		mBusRouteServices.getBusRoute(busService, String.valueOf(selectedBusDirection));
	}

	/**
	 * @Method performAvailableDirection() Get all the available directions based on Bus Service selected
	 * @param busService
	 */
	private void performAvailableDirection(String busService) {
		recreateBusRouteService();
		mBusRouteServices.getAvailableDirection(busService);
		// The spinner shows and the detail is hidden until the GET_AVAILABLE_DIRECTION branch
		// reverses both.
		mProgressDirection.setVisibility(View.VISIBLE);
		mBusDirectionDetailContainer.setVisibility(View.GONE);
	}

	/**
	 * @Method performServiceAtRoad() Perform Service At Road based on the tapped map coordinate
	 * @param p
	 */
	private void performServiceAtRoad(Point p) {
		recreateBusRouteService();
		mBusRouteServices.getRouteOnRoad(p.getX(), p.getY());
		// Needs mBusServiceAtRoadFrag to be non-null; the service-at-road click creates it before
		// tap mode is armed.
		mBusServiceAtRoadFrag.showProgressing();
		// Kept for the zoom in the SHOW_ROUTE branch.
		mPoint = p;
	}

	/**
	 * @Method findBusStop() Find Bus Stop based on the tapped map point
	 * @param p
	 */
	private void findBusStop(Point p) {
		isRefreshing = false;
		recreateBusRouteService();
		mBusRouteServices.getBusStop(p);
		// Needs mBusArrivalFrag to be non-null; show() creates it before the bus arrival tap mode
		// starts.
		mBusArrivalFrag.showProgressing();
	}

	/**
	 * @Method performBusArrival() Refresh Bus Arrival using the same Bus Stop retrieved from the previous LTA_BUS_ARRIVAL
	 */
	private void performBusArrival() {
		isRefreshing = true;
		recreateBusRouteService();
		// Reuses mBusStop from the last LTA_BUS_ARRIVAL result or from the BusArrival argument.
		mBusRouteServices.getBusArrivalTime(mBusStop);
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	/**
	 * When a bus service is picked from the search, show it and load its directions.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 1003 matches the request code used by the service click. Only non-null data is checked,
		// not resultCode.
		if (requestCode == 1003 && data != null) {
			selectedBusService = data.getStringExtra("Bus");
			mBusService.setText(selectedBusService);
			performAvailableDirection(selectedBusService);
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		// Any pending request is cancelled before the layers it draws on are removed.
		if (mBusRouteServices != null) {
			mBusRouteServices.cancel(true);
		}

		// Remove routing layers
		mMapView.removeLayer(pinLayer);
		mMapView.removeLayer(routeLayer);
		mMapView.removeLayer(markerLayer);
		mMapView.removeLayer(hiddenSegmentsLayer);
		mMapView.removeLayer(busRouteLayer);

		for (GraphicsLayer brl : busRouteLayers) {
			mMapView.removeLayer(brl);
		}
		busRouteLayers.clear();

		if (mMapView.getCallout().isShowing()) {
			mMapView.getCallout().animatedHide();
		}

		// Restore original listeners
		mMapView.setOnSingleTapListener(prevSingleTapListener);
		// Restores the map's earlier tap handling, which this fragment had taken over in onCreate.
		mMapView.setOnLongPressListener(prevLongPressListener);

		// Remove back stack
		if (!getActivity().isFinishing()) {
			// The pop is skipped while the activity is finishing, so the back stack is only edited
			// on a normal removal.
			getFragmentManager().popBackStackImmediate(BusRouteExplorer.class.getName(),
					FragmentManager.POP_BACK_STACK_INCLUSIVE);
		}

		// Reset values
		singleTapType = 0;
		tapToFindEnabled = false;
		mBusRouteDetailFrag = null;
		mBusServiceAtRoadFrag = null;
		mBusRoute = null;
		// Clearing the arguments stops a later show(getArguments()) from replaying the same
		// BusRoute or BusArrival request.
		if (getArguments() != null) {
			getArguments().clear();
		}
	}

	@Override
	public void onSingleTap(float x, float y) {

		if (tapToFindEnabled) {

			if (singleTapType == SERVICE_AT_ROAD) {
				// Tap mode is one-shot: it is turned off before the request, and only the
				// no-result branches in onPostExecute turn it back on.
				tapToFindEnabled = false;
				performServiceAtRoad(mMapView.toMapPoint(x, y));
			} else if (singleTapType == BUS_ARRIVAL_TIME) {
				tapToFindEnabled = false;
				findBusStop(mMapView.toMapPoint(x, y));
			}

		} else {
			// With tap mode off, the tap is handled as if this fragment were not installed.
			prevSingleTapListener.onSingleTap(x, y);
		}
	}

	@Override
	public void onClick(View v) {

		// Haptic feedback when a button is pressed
		v.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
		FragmentTransaction fragTransaction;

		switch (v.getId()) {
		case R.id.mBusService:
			Log.i(tag, "OnClick > mBusService");

			// Start activity to search for a bus service
			Intent intent = new Intent(getActivity(), SearchActivity.class);
			intent.putExtra("requestCode", 1003);
			startActivityForResult(intent, 1003);
			break;

		// Disables and spins the refresh button, then queries arrivals again for the current stop.
		case R.id.mRefreshBtn:
			Log.i(tag, "OnClick > mRefreshBtn");
			v.setEnabled(false);
			v.startAnimation(rotation);
			performBusArrival();
			break;

		case R.id.mBusArrivalTime:
			Log.i(tag, "OnClick > mBusArrivalTime");
			showBusArrival();
			break;

		case R.id.mViewRoute:
			Log.i(tag, "OnClick > mViewRoute");

			// Enable those graphics layer when on Bus Route

			pinLayer.setVisible(true);
			routeLayer.setVisible(true);
			markerLayer.setVisible(true);

			// View route replaces the service-at-road layers; the route layers were made visible
			// just above.
			for (final GraphicsLayer brLayer : busRouteLayers) {
				mMapView.removeLayer(brLayer);
			}
			busRouteLayers.clear();

			removeBusArrivalLegend();

			// Check if there is an existing BusRoute object saved
			// To avoid multiple calls with the same Bus Service and Bus Direction
			if (mBusRoute != null && mBusRoute.getBusService().equalsIgnoreCase(selectedBusService)
					&& mBusRoute.getBusDirection() == selectedBusDirection) {

				// Same service (ignoring case) and same direction: the cached route is shown again
				// with no request.
				showBusRouteDetailFragment();

				// If null or different
			} else {

				// Clear the Map from existing routes
				pinLayer.removeAll();
				// A new route needs an empty map: the old pins, outline and markers are cleared
				// before the request.
				routeLayer.removeAll();
				markerLayer.removeAll();

				// The container stays greyed and the spinner runs until the GET_BUS_ROUTE branch
				// re-enables it.
				disableBusDirectionContainer();
				mProgressBusRoute.setVisibility(View.VISIBLE);

				performBusRoute(selectedBusService, selectedBusDirection);
			}
			break;

		case R.id.mCheckFare:
			Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri
					.parse("http://www.transitlink.com.sg/eservice/eguide/service_route.php?B1=Submit&service="
							+ selectedBusService));
			// Opens an external browser with the selected service appended to the query string.
			startActivity(browserIntent);
			break;

		case R.id.mServiceAtRoad:
			Log.i(tag, "OnClick > mServiceAtRoad");
			isRefreshing = false;
			// Route layers are hidden, not cleared, so view route can show the cached route again
			// later.
			pinLayer.setVisible(false);
			routeLayer.setVisible(false);
			markerLayer.setVisible(false);

			// Clear any remaining Bus Routes
			for (final GraphicsLayer brLayer : busRouteLayers) {
				mMapView.removeLayer(brLayer);
			}
			busRouteLayers.clear();

			// The detail fragment is popped if it exists; otherwise any arrival legend and callout
			// are removed.
			if (mBusRouteDetailFrag != null) {
				fragTag = mBusRouteDetailFrag.getClass().getName();
				getFragmentManager().popBackStackImmediate(fragTag, FragmentManager.POP_BACK_STACK_INCLUSIVE);
				mBusRouteDetailFrag = null;
			} else {
				removeBusArrivalLegend();
			}

			// Setting it to null makes show() build a new arrival fragment next time.
			if (mBusArrivalFrag != null) {
				fragTag = mBusArrivalFrag.getClass().getName();
				getFragmentManager().popBackStackImmediate(fragTag, FragmentManager.POP_BACK_STACK_INCLUSIVE);
				mBusArrivalFrag = null;
			}

			// A new service-at-road fragment is made on each click and pushed with its class name
			// as tag.
			mBusServiceAtRoadFrag = new BusServiceAtRoad();
			mBusServiceAtRoadFrag.setBackButtonListener(this);
			fragTag = mBusServiceAtRoadFrag.getClass().getName();
			fragTransaction = getFragmentManager().beginTransaction();
			fragTransaction.replace(R.id.infoContainer, mBusServiceAtRoadFrag, fragTag);
			fragTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
			fragTransaction.addToBackStack(fragTag);
			fragTransaction.commit();
			// Tap mode is armed and the menu slides in, so the next map tap picks the road.
			tapToFindEnabled = true;
			singleTapType = SERVICE_AT_ROAD;
			if (slidingMenu.isMenuOut()) {
				slidingMenu.toggleMenu(false);
			}
			break;
		}
	}

	/**
	 * Asks AppUtilities.removeTopStackIf to drop the legend fragment by its class-name tag, then
	 * hides any open callout.
	 */
	private void removeBusArrivalLegend() {
		// Remove Bus Arrival Legend Fragment
		AppUtilities.removeTopStackIf(getFragmentManager(), BusArrivalLegend.class.getName());
		if (mMapView.getCallout().isShowing()) {
			mMapView.getCallout().animatedHide();
		}
	}

	@Override
	public boolean onLongPress(float x, float y) {
		// Long presses are always consumed (true is returned) but passed on only when tap mode is
		// off.
		if (!tapToFindEnabled) {
			prevLongPressListener.onLongPress(x, y);
		}
		// Consume the Event;
		return true;
	}

	@Override
	public void onPreExecute(Class<?> cname) {
		/**
		 * No Implementation
		 */
	}

	@SuppressLint("NewApi")
	@Override
	public void onProgressUpdate(Class<?> cname, Object... values) {
		/**
		 * No Implementation
		 */
	}

	@Override
	public void onPostExecute(Class<?> cname, Object result) {
		// Dispatches on the service type of the current task, not on cname. The result is cast to
		// the type that branch expects.
		switch (mBusRouteServices.getServiceType()) {
		case GET_AVAILABLE_DIRECTION:
			Log.i(tag, "PostExecute > GET_AVAILABLE_DIRECTION");
			mDirections = (ArrayList<Direction>) result;
			// For example, a list of one direction means the route runs one way only.
			isOnlyRoute = (mDirections.size() == 1) ? true : false;
			enableBusDirectionContainer();

			int checkId = 0;
			if (isOnlyRoute) {
				selectedBusDirection = 1;
				checkId = R.id.mDirection1;
				// With one direction, the first button is forced on and the second greyed, so the
				// text always comes from entry 0.
				if (mDirection2.isEnabled()) {
					mDirection2.setEnabled(false);
				}
				mDirection1.setChecked(true);
				mDirection2.setTextColor(colorTextDisable);
			} else {
				// With two directions, the user's current choice is kept: the second button maps
				// to 2, anything else to 1.
				checkId = mDirectionControl.getCheckedRadioButtonId();
				selectedBusDirection = (checkId == R.id.mDirection2) ? 2 : 1;
				if (!mDirection2.isEnabled()) {
					mDirection2.setEnabled(true);
				}
			}

			switch (checkId) {
			case R.id.mDirection1:
				mBusDirectionFrom.setText("From " + mDirections.get(0).getFrom());
				mBusDirectionTo.setText("To " + mDirections.get(0).getTo());
				break;
			case R.id.mDirection2:
				mBusDirectionFrom.setText("From " + mDirections.get(1).getFrom());
				mBusDirectionTo.setText("To " + mDirections.get(1).getTo());
				break;
			default:
				break;
			}

			mProgressDirection.setVisibility(View.GONE);
			mBusDirectionDetailContainer.setVisibility(View.VISIBLE);
			break;

		case GET_BUS_ROUTE:
			Log.i(tag, "PostExecute > GET_BUS_ROUTE");
			mBusRoute = (BusRoute) result;
			// Converts the one-based direction to a list index; for example, direction 2 uses
			// mDirections.get(1).
			mBusRoute.setBusDirection(mDirections.get(selectedBusDirection - 1));

			Point startPoint = mBusRoute.getPathStart();
			Point endPoint = mBusRoute.getPathEnd();

			// Draw Routes
			routeLayer.addGraphic(mBusRoute.getOutline());

			// Markers, leaving out the last one
			for (int i = 0; i < mBusRoute.getMarkers().size() - 1; i++) {
				// The loop stops at size − 1, so the last marker is left out. With 5 markers,
				// indices 0 to 3 are drawn; with 0 or 1 marker, none are.
				Graphic marker = (Graphic) mBusRoute.getMarkers().get(i);
				markerLayer.addGraphic(marker);
			}

			// Start Marker
			PictureMarkerSymbol ms = new PictureMarkerSymbol(getResources().getDrawable(R.drawable.pin_a));
			// Offsets the symbol by half its height; for example, a 48-px pin moves by 24.
			ms.setOffsetY(ms.getHeight() / 2.0F);
			Graphic marker = new Graphic(startPoint, ms);
			pinLayer.addGraphic(marker);

			// End Marker
			ms = new PictureMarkerSymbol(getResources().getDrawable(R.drawable.pin_b));
			ms.setOffsetY(ms.getHeight() / 2.0F);
			marker = new Graphic(endPoint, ms);
			pinLayer.addGraphic(marker);

			// The detail fragment is shown first, and then the container is re-enabled and the
			// spinner hidden.
			showBusRouteDetailFragment();
			enableBusDirectionContainer();
			mProgressBusRoute.setVisibility(View.GONE);
			break;

		case SERVICE_AT_ROAD:
			Log.i(tag, "PostExecute > SERVICE_AT_ROAD");
			// This branch re-arms tap mode and reports that no route was found, so the user can
			// tap again.
			tapToFindEnabled = true;
			mBusServiceAtRoadFrag.hideProgressing();
			AppUtilities.showToast("No Route Found");
			break;

		case SHOW_ROUTE:
			Log.i(tag, "PostExecute > SHOW_ROUTE");
			mBusRoutes = (ArrayList<BusRoute>) result;

			if (mBusRouteDetailFrag != null) {
				fragTag = mBusRouteDetailFrag.getClass().getName();
				getFragmentManager().popBackStackImmediate(fragTag, FragmentManager.POP_BACK_STACK_INCLUSIVE);
				mBusRouteDetailFrag = null;
			}

			// Route layers are added only while the service-at-road fragment is open; the detail
			// fragment is popped in every case.
			if (mBusServiceAtRoadFrag != null) {
				for (BusRoute busroute : mBusRoutes) {
					busRouteLayers.add(busroute.getBusRouteLayer());
					mMapView.addLayer(busroute.getBusRouteLayer());
				}
				mBusServiceAtRoadFrag.setBusRoutes(mBusRoutes);
			}

			// Zooms to the tapped point stored by performServiceAtRoad.
			mMapView.zoomToScale(mPoint, MapUtilities.Scale.getScale(1));
			break;

		case GET_BUS_STOP:
			// Re-arms tap mode and stops the progress display, so another tap can look for a stop.
			tapToFindEnabled = true;
			if (mBusArrivalFrag != null) {
				mBusArrivalFrag.hideProgressing();
			}
			AppUtilities.showToast("No Bus Stop Found");
			break;

		case LTA_BUS_ARRIVAL:
			mBusStop = (BusStop) result;
			// The arrival fragment may already have been closed by a back press; the result is
			// then stored but not shown.
			if (mBusArrivalFrag == null) {
				break;
			}
			mBusArrivalFrag.setBusStop(mBusStop);
			// A new stop gets a map callout; a refresh updates the fragment and clears the flag.
			if (!isRefreshing) {
				mMapView.showBusStopCallout(mBusStop.getCoordinate(), mBusStop);
			} else {
				isRefreshing = false;
				mBusArrivalFrag.showBusArrival();
			}
			break;

		default:
			break;
		}

		/**
		 * Reset Object
		 */
		mBusRouteServices = null;
	}

	public void clearInfoPanel(FragmentManager fm) {

		// Checks the detail fragment first; at most one of the two branches runs per call. Route
		// layers are hidden, while service-at-road layers are removed.
		if (AppUtilities.removeTopStackIf(fm, BusRouteDetail.class.getName())) {
			if (pinLayer != null) {
				pinLayer.setVisible(false);
			}
			if (routeLayer != null) {
				routeLayer.setVisible(false);
			}
			if (markerLayer != null) {
				markerLayer.setVisible(false);
			}
			mBusRouteDetailFrag = null;
		} else if (AppUtilities.removeTopStackIf(fm, BusServiceAtRoad.class.getName())) {
			for (final GraphicsLayer brLayer : busRouteLayers) {
				mMapView.removeLayer(brLayer);
			}
			if (!busRouteLayers.isEmpty()) {
				busRouteLayers.clear();
			}
			tapToFindEnabled = false;
			mBusServiceAtRoadFrag = null;
		}
	}

	/**
	 * @Method showBusRouteDetailFragment() Create an instance of BusRouteDetail and show Bus Route Detail Fragment
	 */
	public void showBusRouteDetailFragment() {

		// The detail fragment is reused across calls; only back press and the other pops set it to
		// null.
		if (mBusRouteDetailFrag == null) {
			mBusRouteDetailFrag = new BusRouteDetail();
		}

		// Service at road and route detail share the info container, so the service-at-road
		// fragment is popped first.
		if (mBusServiceAtRoadFrag != null) {
			fragTag = mBusServiceAtRoadFrag.getClass().getName();
			getFragmentManager().popBackStackImmediate(fragTag, FragmentManager.POP_BACK_STACK_INCLUSIVE);
			mBusServiceAtRoadFrag = null;
		}

		mBusRouteDetailFrag.setBackButtonListener(this);
		// Needs mBusRoute to be non-null; it is set by GET_BUS_ROUTE or kept from an earlier one.
		mBusRouteDetailFrag.setBusRoute(mBusRoute);
		fragTag = mBusRouteDetailFrag.getClass().getName();
		FragmentTransaction fragTransaction = getFragmentManager().beginTransaction();
		fragTransaction.replace(R.id.infoContainer, mBusRouteDetailFrag, fragTag);
		fragTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
		fragTransaction.addToBackStack(fragTag);
		fragTransaction.commit();
		// Moves the map to the route start through the map widget, then slides the menu in.
		mMapView.setExtent(mBusRoute.getPathStart(), 4000);
		slidingMenu.toggleMenu(false);
	}

	@Override
	public void onBackButtonPressed(ServerUtilities.BusRouteServices.Method service) {
		// Each case slides the menu back out and sets the matching fragment reference to null, so
		// later code builds a fresh fragment.
		switch (service) {
		case GET_BUS_ROUTE:
			Log.i(tag, "onBackButtonPressed > BusRouteDetail");
			// Hides the route but keeps its graphics and mBusRoute, so view route can show it
			// again without a request.
			pinLayer.setVisible(false);
			routeLayer.setVisible(false);
			markerLayer.setVisible(false);
			if (!slidingMenu.isMenuOut()) {
				slidingMenu.toggleMenu(true);
			}
			mBusRouteDetailFrag = null;
			break;

		case SERVICE_AT_ROAD:
			Log.i(tag, "onBackButtonPressed > BusServiceAtRoad");
			tapToFindEnabled = false;
			for (final GraphicsLayer brLayer : busRouteLayers) {
				mMapView.removeLayer(brLayer);
			}
			if (!busRouteLayers.isEmpty()) {
				busRouteLayers.clear();
			}
			if (!slidingMenu.isMenuOut()) {
				slidingMenu.toggleMenu(true);
			}
			mBusServiceAtRoadFrag = null;
			break;

		case LTA_BUS_ARRIVAL:
			// Turns tap mode off and hides the stop callout before the arrival fragment is
			// dropped.
			tapToFindEnabled = false;
			if (mMapView.getCallout().isShowing()) {
				mMapView.getCallout().animatedHide();
			}
			if (!slidingMenu.isMenuOut()) {
				slidingMenu.toggleMenu(true);
			}
			mBusArrivalFrag = null;
			break;

		default:
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if (!slidingMenu.isMenuOut()) {
			slidingMenu.toggleMenu(true);
		}
		// The item position indexes the stop's service list, and each element is cast to BusRoute.
		selectedBusService = ((BusRoute) mBusStop.getBusServices().get(position)).getBusService();
		mBusService.setText(selectedBusService);
		performAvailableDirection(selectedBusService);
	}

	@Override
	protected void onMenuPressed() {
		super.onMenuPressed();

		// Only the first open fragment, checked in the order detail, service at road, arrival,
		// gets a back press.
		if (mBusRouteDetailFrag != null) {
			onBackButtonPressed(ServerUtilities.BusRouteServices.Method.GET_BUS_ROUTE);
		} else if (mBusServiceAtRoadFrag != null) {
			onBackButtonPressed(ServerUtilities.BusRouteServices.Method.SERVICE_AT_ROAD);
		} else if (mBusArrivalFrag != null) {
			onBackButtonPressed(ServerUtilities.BusRouteServices.Method.LTA_BUS_ARRIVAL);
		}

		if (mMapView.getCallout().isShowing()) {
			// Hides the callout at once, without the animation used elsewhere.
			mMapView.getCallout().hide();
		}
	}
}
