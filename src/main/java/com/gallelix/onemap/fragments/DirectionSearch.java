package com.gallelix.onemap.fragments;

import android.annotation.SuppressLint;
import android.app.Service;
import android.content.ClipData;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.HapticFeedbackConstants;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.esri.android.map.LocationDisplayManager;
import com.esri.core.geometry.Point;
import com.gallelix.onemap.R;
import com.gallelix.onemap.activities.OneMap;
import com.gallelix.onemap.activities.SearchActivity;
import com.gallelix.onemap.objectmodel.AddressSearchResult;
import com.gallelix.onemap.utilities.AppUtilities;
import com.gallelix.onemap.widgets.MapView;
import com.gallelix.onemap.widgets.SlidingMenu;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Menu fragment that gathers a start and end address and route options, then opens DirectionResult
 * with them as string arguments. While it is shown, this fragment handles the map's callout clicks
 * in place of the previous listener.
 */
public class DirectionSearch extends BaseMenu implements View.OnClickListener {
	private AddressSearchResult startAddress;
	private AddressSearchResult endAddress;
	private TextView searchStart;
	private TextView searchEnd;
	private RadioButton rbtn_opt1, rbtn_opt2;

	private CheckBox cb_avoidERP;
	private Spinner spinner1;

	private LinearLayout ll;
	private TextView tvspin;

	private SlidingMenu slidingMenu;
	private MapView mMapView;
	private View.OnClickListener prevCalloutClickListener;

	/**
	 * The map's callout listener must be captured here, before onCreateView installs this fragment
	 * as the listener. Otherwise onDestroy and btn_go would hand back this fragment instead of the
	 * earlier listener.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Get the slidingMenu and mapView objects from the Activity
		slidingMenu = ((SlidingMenu) getActivity().findViewById(R.id.mScrollView));
		mMapView = ((MapView) getActivity().findViewById(R.id.mMapView));

		// Store the current onClickListener associated with mapView
		prevCalloutClickListener = mMapView.getCalloutClickListener();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = super.onCreateView(inflater, container, savedInstanceState);

		// set padding
		View tabTop = v.findViewById(R.id.tab_top);
		// Top padding is the tab height minus the margin. For example, a 120px tab and a 16px
		// margin give 104px.
		int tabHeight = tabTop.getMeasuredHeight();
		int padding = (int) getResources().getDimension(R.dimen.menu_item_margin);

		RelativeLayout rl = (RelativeLayout) v.findViewById(R.id.menu_content);
		rl.setPadding(padding, tabHeight - padding, padding, 0);

		inflater.inflate(R.layout.directions_search, rl);

		// Callout clicks on the mapView are now handled by onClick() in this
		// fragment
		mMapView.setCalloutClickListener(this);

		searchStart = (TextView) v.findViewById(R.id.btn_search_start);
		searchStart.setOnClickListener(this);

		searchEnd = (TextView) v.findViewById(R.id.btn_search_destination);
		searchEnd.setOnClickListener(this);

		// initialise
		rbtn_opt1 = (RadioButton) v.findViewById(R.id.rbtn_routeopt1);
		rbtn_opt2 = (RadioButton) v.findViewById(R.id.rbtn_routeopt2);

		cb_avoidERP = (CheckBox) v.findViewById(R.id.cb_avoidERP);

		// Only the newly checked button acts, because the button being unchecked also fires with
		// isChecked false. The ll, spinner1 and tvspin fields are assigned further down. This
		// callback only runs on a later check change, so they are set by then.
		CompoundButton.OnCheckedChangeListener rbtnListener = new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

				if (isChecked) {
					switch (buttonView.getId()) {
					case R.id.rbtn_car:
						// This label is not only display text: btn_go sends the checked option's
						// text as the route option value.
						rbtn_opt1.setText("Shortest");
						cb_avoidERP.setVisibility(View.VISIBLE);
						ll.setVisibility(View.GONE);
						spinner1.setVisibility(View.GONE);
						tvspin.setVisibility(View.GONE);
						break;
					case R.id.rbtn_bus:
					case R.id.rbtn_busmrt:
						rbtn_opt1.setText("Cheapest");
						cb_avoidERP.setVisibility(View.GONE);
						ll.setVisibility(View.VISIBLE);
						spinner1.setVisibility(View.VISIBLE);
						tvspin.setVisibility(View.VISIBLE);
						break;
					default:
						break;
					}
				}
			}
		};

		RadioButton rbtn_car = (RadioButton) v.findViewById(R.id.rbtn_car);
		rbtn_car.setOnCheckedChangeListener(rbtnListener);
		RadioButton rbtn_bus = (RadioButton) v.findViewById(R.id.rbtn_bus);
		rbtn_bus.setOnCheckedChangeListener(rbtnListener);
		RadioButton rbtn_busmrt = (RadioButton) v.findViewById(R.id.rbtn_busmrt);
		rbtn_busmrt.setOnCheckedChangeListener(rbtnListener);

		spinner1 = (Spinner) v.findViewById(R.id.spinner1);
		spinner1.setOnItemSelectedListener(new DirectionSearchOnItemSelectedListener());
		ll = (LinearLayout) v.findViewById(R.id.ll);
		tvspin = (TextView) v.findViewById(R.id.tvspin);

		v.findViewById(R.id.btn_clear).setOnClickListener(this);
		v.findViewById(R.id.btn_go).setOnClickListener(this);

		// Selects the third entry as the default. The item listener stores that entry's text in
		// DirectionSearchOnItemSelectedListener.selectedWalkDist.
		spinner1.setSelection(2);

		// Get the starting location
		if (startAddress == null) {
			// Set to My Location if start location has not been set
			setMyLocation();
		} else {// Else display the start location
			searchStart.setText(startAddress.getSearchVal());
		}

		// Get arguments, if they are bundled in when this fragment is displayed
		if (endAddress != null) {
			// Keep the destination already chosen when the view is rebuilt
			searchEnd.setText(endAddress.getSearchVal());
		} else if (getArguments() != null) {
			double endX = getArguments().getDouble("XCOORD");
			double endY = getArguments().getDouble("YCOORD");
			String endText = getArguments().getString("GeocodeInfo");

			// Set ending location
			endAddress = new AddressSearchResult();
			endAddress.setxCoord(endX);
			endAddress.setyCoord(endY);
			endAddress.setSearchVal(endText);

			// Display ending location
			searchEnd.setText(endText);
		} else {
			endAddress = null;
			searchEnd.setText(R.string.direction_destination);
		}

		return v;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		// Restore previously running onClickListener associated with MapView
		mMapView.setCalloutClickListener(prevCalloutClickListener);

		// Hide the callout as this is no longer needed
		mMapView.getCallout().animatedHide();
	}

	/*
	 * @params: void
	 * 
	 * setMyLocation() gets the LocationDisplayManager of the map view and
	 * the point of the current location
	 * 
	 * Then it will create a search result object with the address (my location)
	 * x and y coordinates to the current location
	 */
	private void setMyLocation() {
		MapView mMapView = (MapView) getActivity().findViewById(R.id.mMapView);
		LocationDisplayManager locationService = mMapView.getLocationDisplayManager();
		// With no location manager or no fix yet, startAddress keeps its previous value, which is
		// null on first show.
		if (locationService != null) {
			Point p = locationService.getPoint();
			if (p != null) {
				// Set start location to current location
				startAddress = new AddressSearchResult();
				startAddress.setSearchVal(getString(R.string.my_location));
				startAddress.setxCoord(p.getX());
				startAddress.setyCoord(p.getY());
			}
		}
	}

	/*
	 * @params: void
	 * 
	 * This function will clear the start and end location search term
	 */
	private void clearSearch() {
		// The start label is reset while startAddress is null. btn_go then does nothing until a
		// start is picked through search.
		startAddress = null;
		endAddress = null;

		searchStart.setText(R.string.direction_current);
		searchEnd.setText(R.string.direction_destination);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 2001 is the start field and 2002 the destination, matching the codes used in onClick.
		// resultCode is not checked, and a null Intent is ignored.
		if ((requestCode == 2001 || requestCode == 2002) && data != null) {
			String jsonResult = data.getStringExtra("SearchResults");
			// Malformed JSON is only logged, and both the address and its label keep their earlier
			// values.
			try {
				JSONObject json = new JSONObject(jsonResult);
				AddressSearchResult result = new AddressSearchResult();
				result.fromJson(json);

				TextView searchText = null;
				switch (requestCode) {
				case 2001:
					startAddress = result;
					searchText = searchStart;
					break;
				case 2002:
					endAddress = result;
					searchText = searchEnd;
					break;
				}
				if (searchText != null) {
					searchText.setText(result.getSearchVal());
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

	}

	/*
	 * @params: View v
	 * 
	 * This function listens for all buttons that were clicked, using
	 * getId(): Returns integer value of the ID associated with the layout
	 * performHapticFeedback(): Perform feedback to the user through
	 * the vibrator. btn_clear: Clears the start and end locations.
	 * callout: Shows the address options dialog.
	 * btn_search_start / btn_search_destination: Opens the search screen.
	 * btn_go: Reads the route options and shows the direction results
	 */
	@Override
	public void onClick(View v) {
		// Perform haptic feedback for click events
		v.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
		switch (v.getId()) {
		case R.id.btn_clear:
			clearSearch();
			break;
		// Reaches here because onCreateView made this fragment the map's callout listener. Nothing
		// happens until OneMap.geocodeInfo is set.
		case R.id.callout:
			if (OneMap.geocodeInfo != null) {

				DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
					@SuppressLint("NewApi")
					@Override
					public void onClick(DialogInterface dialog, int which) {

						String address = OneMap.geocodeInfo.getAddress();

						// which is the index into the options array below, so the order of cases
						// must match that array.
						switch (which) {
						case 0:
							// Get Directions
							searchEnd.setText(address);

							// Set ending location
							endAddress = new AddressSearchResult();
							endAddress.setSearchVal(address);
							endAddress.setxCoord(OneMap.coordinates.getX());
							endAddress.setyCoord(OneMap.coordinates.getY());

							// Toggles menu
							slidingMenu.toggleMenu(true);
							break;
						case 1:
							// Copy to clipboard
							if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
								android.text.ClipboardManager clipboard = (android.text.ClipboardManager) AppUtilities
										.getContext().getSystemService(Service.CLIPBOARD_SERVICE);
								clipboard.setText(address);
							} else {
								android.content.ClipboardManager clipboard = (android.content.ClipboardManager) AppUtilities
										.getContext().getSystemService(Service.CLIPBOARD_SERVICE);
								ClipData clip = ClipData.newPlainText("Address", address);
								clipboard.setPrimaryClip(clip);
							}
							AppUtilities.showToast("Copied to clipboard");
							break;
						case 2:
							// Duplicates are detected by title and subtitle only; the coordinates
							// are not compared.
							if (!(OneMap.favDB.checkIfExist(OneMap.title, OneMap.subtitle))) {
								OneMap.favDB.insertFavourite(OneMap.title, OneMap.subtitle, OneMap.coordinates.getX()
										+ "," + OneMap.coordinates.getY());

								AppUtilities.showToast("Added to favourites");
							} else {
								// Does not add to favourites if this title and
								// subtitle already exists
								AppUtilities.showToast("This Address already exists in favourites");
							}
							break;
						default:
							break;
						}

					}
				};

				String[] options = { "Get Directions", "Copy Address", "Add to Favourites" };

				AppUtilities.showDialog("Address Options", options, dialogClickListener, true);
			}
			break;
		case R.id.btn_search_start: {
			// The "requestCode" extra (1001) is read by SearchActivity. 2001 is the code
			// onActivityResult uses to route the result to the start field.
			int requestCode = 2001;
			Intent intent = new Intent(getActivity(), SearchActivity.class);
			intent.putExtra("requestCode", 1001);
			startActivityForResult(intent, requestCode);
			break;
		}
		case R.id.btn_search_destination: {
			int requestCode = 2002;
			Intent intent = new Intent(getActivity(), SearchActivity.class);
			intent.putExtra("requestCode", 1001);
			startActivityForResult(intent, requestCode);
			break;
		}
		case R.id.btn_go:

			// Only proceed if both start and end addresses are filled in
			if ((startAddress != null) && (endAddress != null)) {
				// Restore the previous callout listener associated with MapView
				mMapView.setCalloutClickListener(prevCalloutClickListener);

				Bundle args = new Bundle();

				// Start location is the original starting location
				args.putString("start", startAddress.getJsonString());

				// Destination is the location we just picked
				args.putString("destination", endAddress.getJsonString());

				System.out.println("DirectionSearch - chai start     " + startAddress.getJsonString());
				System.out.println("DirectionSearch - chai start     " + startAddress.getJsonString());

				// Sets routeMode and routeOptionParam depending on the
				// selected mode of transport
				String routeMode = null;
				// The argument key differs by mode: car uses "routeOption", while bus and bus/MRT
				// use "routeopt".
				String routeOption = null, routeOptionParam = null;

				RadioGroup gp_rm = (RadioGroup) getView().findViewById(R.id.routeMode);

				switch (gp_rm.getCheckedRadioButtonId()) {
				// Car
				case R.id.rbtn_car:
					routeMode = getString(R.string.by_car);
					routeOptionParam = "routeOption";

					// Checks the value of cb_avoidERP
					String avoidERP;
					// Sent as the string "1" or "0", not as a boolean.
					if (cb_avoidERP.isChecked()) {// 1 represent checked and 0
													// represent unchecked
						avoidERP = "1";
					} else {
						avoidERP = "0";
					}
					args.putString("avoidERP", avoidERP);
					break;

				// Bus
				case R.id.rbtn_bus:
					routeMode = getString(R.string.by_bus);
					// Bus modes also pass the start label text under "startName".
					args.putString("startName", (String) searchStart.getText());
					routeOptionParam = "routeopt";
					break;

				// MRT/BUS
				case R.id.rbtn_busmrt:
					routeMode = getString(R.string.by_busmrt);
					args.putString("startName", (String) searchStart.getText());
					routeOptionParam = "routeopt";
					break;
				}

				// Gets the routeOption
				RadioGroup gp_ro = (RadioGroup) getView().findViewById(R.id.routeOption);

				// The value sent is the checked button's label, for example "Shortest" for car or
				// "Cheapest" for bus modes.
				switch (gp_ro.getCheckedRadioButtonId()) {
				case R.id.rbtn_routeopt1:
					routeOption = rbtn_opt1.getText() + "";
					break;
				case R.id.rbtn_routeopt2:
					routeOption = rbtn_opt2.getText() + "";
					break;
				}

				args.putString("routeMode", routeMode);
				args.putString(routeOptionParam, routeOption);

				System.out.println("DirectionSearch - LALALA " + "routeMode, " + routeMode);
				System.out.println("DirectionSearch - LALALA " + routeOptionParam + ", " + routeOption);

				FragmentTransaction fragTransaction = getFragmentManager().beginTransaction();
				DirectionResult frag = new DirectionResult();
				frag.setArguments(args);

				// The class name serves both as the fragment tag and as the back-stack entry name.
				String tag = frag.getClass().getName();

				// Place fragment into the container/FrameLayout in the main
				// activity
				fragTransaction.replace(R.id.menuContainer, frag, tag);

				// Keeping this on the back stack lets Back return here, with the view rebuilt and
				// the address fields kept.
				fragTransaction.addToBackStack(tag);
				fragTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
				fragTransaction.commit();
			}
			break;
		}
	}
}
