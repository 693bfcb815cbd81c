/*
 * Runs the school query menu panel, where the user picks a search location (address search,
 * current location or a tapped map point) and a school. From there it opens either a results
 * fragment in the menu container or the building info fragment in the info container. In onCreate
 * it adds its own graphics layer to the shared MapView, takes over the single-tap listener and
 * clears the callout click listener, and onDestroy reverses all three. Choices come back through
 * onActivityResult under request codes 1001 (address) and 1002 (school) and are kept in fields
 * that the button handlers read. Each new info fragment is added under infoTag after popping any
 * earlier one.
 */
package com.gallelix.onemap.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.method.LinkMovementMethod;
import android.view.HapticFeedbackConstants;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.esri.android.map.GraphicsLayer;
import com.esri.android.map.LocationDisplayManager;
import com.esri.android.map.event.OnSingleTapListener;
import com.esri.core.geometry.Point;
import com.gallelix.onemap.R;
import com.gallelix.onemap.activities.SearchActivity;
import com.gallelix.onemap.objectmodel.AddressSearchResult;
import com.gallelix.onemap.objectmodel.SchoolQueryResult;
import com.gallelix.onemap.sqlite.SchoolsDBHandler;
import com.gallelix.onemap.tasks.SchoolQueryTask;
import com.gallelix.onemap.utilities.AppUtilities;
import com.gallelix.onemap.widgets.MapView;
import com.gallelix.onemap.widgets.SlidingMenu;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * SchoolQuery fragment to maintain the application state for School Query.
 * 
 */
public class SchoolQuery extends BaseMenu implements View.OnClickListener, OnSingleTapListener {

	private static final long serialVersionUID = 1L;

	// task for school query
	static SchoolQueryTask aSchoolSearch;
	private SchoolQueryTask aSchoolQuery;

	/**
	 * Static, so every instance shares it, and each onCreate overwrites it with the activity's
	 * map.
	 */
	public static MapView mMapView;

	/**
	 * Also static and replaced on each onCreate; onDestroy removes whichever layer is current from
	 * the map.
	 */
	public static GraphicsLayer schLayer;

	private TextView addressSearch;
	private TextView schoolSearch;
	/**
	 * Location used by both school searches; null until a current-location fix or address result
	 * arrives, and the find-schools paths do nothing while it is null.
	 */
	private Point addressSearchPoint;
	private String addressSearchText;
	private String schoolSearchText;
	/**
	 * Postal code of the school chosen through the 1002 search, passed on to the info fragment.
	 */
	private String schoolPostal;

	private OnSingleTapListener prevSingleTapListener;
	private View.OnClickListener prevCalloutClickListener;

	private SchoolQueryResult searchAddress;

	/**
	 * Tag and back-stack name for the info fragment; SchoolBldInfo's close button pops the same
	 * name.
	 */
	private final String infoTag = SchoolBldInfo.class.getName();

	private SlidingMenu slidingMenu;

	/**
	 * Set by the tap-to-find button; while true, each single map tap starts a query at the tapped
	 * point.
	 */
	private boolean tapToFindEnabled = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Looked up in onCreate, so the activity's views must already exist at that point.
		slidingMenu = (SlidingMenu) getActivity().findViewById(R.id.mScrollView);

		mMapView = (MapView) getActivity().findViewById(R.id.mMapView);
		schLayer = new GraphicsLayer();
		mMapView.addLayer(schLayer);
		// The previous listeners are saved before being replaced, and onDestroy puts them back.
		prevSingleTapListener = mMapView.getOnSingleTapListener();
		mMapView.setOnSingleTapListener(this);
		prevCalloutClickListener = mMapView.getCalloutClickListener();
		// Null clears callout click handling while this menu is open.
		mMapView.setCalloutClickListener(null);

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		View v = super.onCreateView(inflater, container, savedInstanceState);

		View tabTop = v.findViewById(R.id.tab_top);

		// Top padding subtracts the margin from the tab height, e.g. a 120-pixel tab and a
		// 16-pixel margin give 104.
		int tabHeight = tabTop.getMeasuredHeight();
		int padding = (int) getResources().getDimension(R.dimen.menu_item_margin);
		// set layout programmatically to correct the preview layout value
		RelativeLayout rl = (RelativeLayout) v.findViewById(R.id.menu_content);
		rl.setPadding(padding, tabHeight - padding, padding, 0);

		// The query layout is attached inside menu_content, so the lookups below find its buttons
		// through v.
		inflater.inflate(R.layout.school_query, rl);

		addressSearch = (TextView) v.findViewById(R.id.btn_address_search);
		addressSearch.setOnClickListener(this);

		schoolSearch = (TextView) v.findViewById(R.id.btn_sch_search);
		schoolSearch.setOnClickListener(this);
		v.findViewById(R.id.btn_tap_to_find).setOnClickListener(this);
		v.findViewById(R.id.btn_find_sch).setOnClickListener(this);
		v.findViewById(R.id.btn_find_bld).setOnClickListener(this);

		TextView textView = (TextView) v.findViewById(R.id.notetv);
		textView.setClickable(true);
		// LinkMovementMethod lets links in the note text respond to taps.
		textView.setMovementMethod(LinkMovementMethod.getInstance());

		// if addressSearchPoint == null, no address result or location
		// has been received yet
		if (addressSearchPoint == null) {
			clearSearch();
		} else {
			// On a recreated view the earlier search label is shown again rather than reset.
			addressSearch.setText(addressSearchText);
		}

		return v;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		mMapView.setOnSingleTapListener(prevSingleTapListener);
		mMapView.setCalloutClickListener(prevCalloutClickListener);
		mMapView.removeLayer(schLayer);

		// the back stack is only popped when the Activity is not finishing
		if (!getActivity().isFinishing()) {
			// Popping infoTag inclusively removes the info fragment along with anything stacked
			// above it.
			getFragmentManager().popBackStackImmediate(infoTag, FragmentManager.POP_BACK_STACK_INCLUSIVE);
		}
	}

	/**
	 * Initiate the School Search Service
	 */
	private void performSchoolQuery(Point p) {

		// Requires an earlier location even though the query uses p, and the label sent with it is
		// still addressSearchText.
		if (addressSearchPoint != null) {
			// Clears any open building info before the results are shown.
			getFragmentManager().popBackStackImmediate(infoTag, FragmentManager.POP_BACK_STACK_INCLUSIVE);
			Bundle args = new Bundle();
			args.putDouble("searchX", p.getX());
			args.putDouble("searchY", p.getY());
			args.putString("searchText", addressSearchText);

			FragmentTransaction fragTransaction = getFragmentManager().beginTransaction();
			SchoolResult frag = new SchoolResult();
			frag.setArguments(args);
			String tag = frag.getClass().getName();
			// Results replace the menu content and are pushed under their class name, so going
			// back returns to this menu.
			fragTransaction.replace(R.id.menuContainer, frag, tag);
			fragTransaction.addToBackStack(tag);
			fragTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
			fragTransaction.commit();
			// Reopens the menu to show the results; tapToFindEnabled is not reset here, so later
			// taps run further queries.
			slidingMenu.toggleMenu(true);
		}

	}

	private void clearSearch() {
		// Starts from the hint label and switches to the current location only when the display
		// manager has a point; otherwise addressSearchPoint keeps its value.
		addressSearchText = getString(R.string.hint_schbld_location);
		MapView mMapView = (MapView) getActivity().findViewById(R.id.mMapView);
		LocationDisplayManager locationService = mMapView.getLocationDisplayManager();
		if (locationService != null) {
			Point p = locationService.getPoint();
			if (p != null) {
				addressSearchPoint = p;
				addressSearchText = getString(R.string.my_location);
			}
		}
		addressSearch.setText(addressSearchText);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		// 1001 returns an address search as a JSON string; a parse failure prints the trace and
		// keeps the previous location and label.
		if (requestCode == 1001 && data != null) {
			String jsonResult = data.getStringExtra("SearchResults");
			try {
				JSONObject json = new JSONObject(jsonResult);
				AddressSearchResult result = new AddressSearchResult();
				result.fromJson(json);
				addressSearchText = result.getSearchVal();
				addressSearchPoint = result.getPoint();
				addressSearch.setText(addressSearchText);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else if (requestCode == 1002 && data != null) {
			// 1002 returns a postal code, resolved against the local schools database; the
			// school's name also serves as the flag that btn_find_bld checks.
			String postalCode = data.getStringExtra("POSTAL_CODE");
			SchoolsDBHandler dbHandler = new SchoolsDBHandler(getActivity());
			SchoolQueryResult sch = dbHandler.retrieveSchool(postalCode);
			schoolSearchText = sch.getSchoolName();
			schoolSearch.setText(sch.getSchoolName());
			schoolPostal = sch.getPostalCode();
		}
	}

	public void onPreExecute(Class<?> cname) {
		
	}

	public void onProgressUpdate(Class<?> cname, Object... values) {
		
	}

	public void onPostExecute(Class<?> cname, Object result) {

	}

	@Override
	public void onSingleTap(float x, float y) {

		if (tapToFindEnabled) {
			// toMapPoint converts screen pixels to map coordinates before the query.
			performSchoolQuery(mMapView.toMapPoint(x, y));
		}
	}

	@Override
	public void onClick(View v) {
		v.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
		switch (v.getId()) {
			case R.id.btn_address_search:
				// Both search buttons open the same SearchActivity, told by the requestCode extra
				// which kind of search to run, and the same value is used as the result request
				// code.
				Intent intent = new Intent(getActivity(), SearchActivity.class);
				intent.putExtra("requestCode", 1001);
				startActivityForResult(intent, 1001);
				break;
			case R.id.btn_tap_to_find:
				tapToFindEnabled = true;
				// The menu is hidden so the map can be tapped.
				slidingMenu.toggleMenu(false);
				AppUtilities.showToast("Tap on the map to find schools near a building.");
				break;
			case R.id.btn_find_sch:
				if (addressSearchPoint != null) {
					getFragmentManager().popBackStackImmediate(infoTag, FragmentManager.POP_BACK_STACK_INCLUSIVE);
					Bundle args = new Bundle();
					args.putDouble("searchX", addressSearchPoint.getX());
					args.putDouble("searchY", addressSearchPoint.getY());
					args.putString("searchText", addressSearchText);

					FragmentTransaction fragTransaction = getFragmentManager().beginTransaction();
					SchoolResult frag = new SchoolResult();
					frag.setArguments(args);
					String tag = frag.getClass().getName();
					fragTransaction.replace(R.id.menuContainer, frag, tag);
					fragTransaction.addToBackStack(tag);
					fragTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
					fragTransaction.commit();
					// Choosing an explicit search ends tap-to-find mode.
					tapToFindEnabled = false;
				}
				break;
			case R.id.btn_sch_search:
				Intent intent1 = new Intent(getActivity(), SearchActivity.class);
				intent1.putExtra("requestCode", 1002);
				startActivityForResult(intent1, 1002);
				break;
			case R.id.btn_find_bld:
				if (schoolSearchText != null) {
					getFragmentManager().popBackStackImmediate(infoTag, FragmentManager.POP_BACK_STACK_INCLUSIVE);
					Bundle args = new Bundle();
					// The info fragment looks the school up again by this postal code.
					args.putString("POSTAL_CODE", schoolPostal);

					SchoolBldInfo bldInfoFrag = new SchoolBldInfo();
					bldInfoFrag.setArguments(args);
					FragmentTransaction fragTransaction = getFragmentManager().beginTransaction();
					// Added to the info container with infoTag as both tag and back-stack name,
					// which is what every infoTag pop targets.
					fragTransaction.replace(R.id.infoContainer, bldInfoFrag, infoTag);
					fragTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
					fragTransaction.addToBackStack(infoTag);
					fragTransaction.commit();
					tapToFindEnabled = false;
				}
				break;
		}
	}
}
