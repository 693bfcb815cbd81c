/*
 * Lets the user query land ownership or land lots by tapping the map, or look up a lot by key
 * through a dialog, and draws the returned lot geometry on its own graphics layer with an info
 * callout. onCreate adds that layer and takes over the map's single-tap and callout-click
 * listeners, keeping the old ones so onDestroy can put them back. A menu button sets the static
 * queryType, the next tap becomes a map point that starts a LandQueryTask, and onPostExecute
 * clears queryType, draws the result graphic and calls showLotInfo. While queryType is null, taps
 * on a drawn lot re-show its callout and other taps go to the map's previous listener.
 */
package com.gallelix.onemap.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.HapticFeedbackConstants;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.esri.android.map.GraphicsLayer;
import com.esri.android.map.event.OnSingleTapListener;
import com.esri.core.geometry.AreaUnit;
import com.esri.core.geometry.Envelope;
import com.esri.core.geometry.Point;
import com.esri.core.geometry.Unit;
import com.esri.core.map.Graphic;
import com.gallelix.onemap.R;
import com.gallelix.onemap.listeners.TaskListener;
import com.gallelix.onemap.objectmodel.LandQueryResult;
import com.gallelix.onemap.tasks.LandQueryTask;
import com.gallelix.onemap.utilities.AppUtilities;
import com.gallelix.onemap.utilities.ServerUtilities.LandQuery.QUERY_TYPE;
import com.gallelix.onemap.widgets.MapView;
import com.gallelix.onemap.widgets.SlidingMenu;

import java.text.DecimalFormat;
import java.util.Map;

/**
 * 
 * Display the land query options. Such as Land Lot Search, Query by Land
 * Ownership and Land Lot & handles the queries of land lots
 * 
 */
public class LandQuery extends BaseMenu implements TaskListener, OnClickListener, OnSingleTapListener {

	private static final long serialVersionUID = 4827737121932392549L;

	/**
	 * Static so other code can reach the map and this fragment's lot layer; landLayer is set back
	 * to null by onDestroy.
	 */
	public static MapView mMapView;
	public static GraphicsLayer landLayer;
	/**
	 * The pending tap query kind; null means taps select drawn lots instead of querying, and
	 * onPostExecute resets it after each non-null result.
	 */
	static QUERY_TYPE queryType;

	/**
	 * Given to the lot key dialog as its target request code; onActivityResult only handles
	 * results carrying this value.
	 */
	private final int requestCode = 9001;
	private OnSingleTapListener prevSingleTapListener;
	private OnClickListener prevCalloutClickListener;

	private LandQueryTask aLandQuery;
	private SlidingMenu slidingMenu;

	/**
	 * Must run before any tap or query result arrives, since onSingleTap and onPostExecute use the
	 * layer and listeners set here, and onDestroy undoes them.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.showMenuButton(true);

		slidingMenu = (SlidingMenu) getActivity().findViewById(R.id.mScrollView);

		mMapView = (MapView) getActivity().findViewById(R.id.mMapView);

		landLayer = new GraphicsLayer();
		mMapView.addLayer(landLayer);

		// Set custom OnSingleTapListener
		prevSingleTapListener = mMapView.getOnSingleTapListener();
		// The previous listener is kept so onDestroy can restore it and unhandled taps can be
		// forwarded to it.
		mMapView.setOnSingleTapListener(this);

		// Disable action when users click on the Callout view.
		prevCalloutClickListener = mMapView.getCalloutClickListener();
		mMapView.setCalloutClickListener(null);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = super.onCreateView(inflater, container, savedInstanceState);

		// Set top margin of menu based on tab bar height
		View tabTop = v.findViewById(R.id.tab_top);
		final int tabHeight = tabTop.getMeasuredHeight();
		final int padding = (int) getResources().getDimension(R.dimen.menu_item_margin);
		RelativeLayout rl = (RelativeLayout) v.findViewById(R.id.menu_content);
		// Top padding is the tab bar height less the item margin, so a 48 px bar with an 8 px
		// margin gives 40 px.
		rl.setPadding(padding, tabHeight - padding, padding, 0);

		inflater.inflate(R.layout.land_query, rl);

		rl.findViewById(R.id.btn_land_owner).setOnClickListener(this);
		rl.findViewById(R.id.btn_land_lot).setOnClickListener(this);
		View btnLotSearch = rl.findViewById(R.id.btn_lot_search);
		btnLotSearch.setOnClickListener(this);

		return v;
	}

	/**
	 * Handles the lot key chosen in the LandLotKey dialog: an OK result with data starts a query
	 * by that key string, and anything else falls through to the base class.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == this.requestCode && resultCode == Activity.RESULT_OK && data != null) {
			String lotKey = data.getStringExtra("lotKey");
			// Start query task
			performLandQuery(lotKey);
		} else
			super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Undoes what onCreate set up: cancels a running query, removes and empties the lot layer,
	 * restores the saved tap and callout listeners, then hides the callout.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		if (aLandQuery != null)
			aLandQuery.cancel(true);

		mMapView.removeLayer(landLayer);
		landLayer.removeAll();
		landLayer = null;

		mMapView.setOnSingleTapListener(prevSingleTapListener);
		mMapView.setCalloutClickListener(prevCalloutClickListener);
		mMapView.getCallout().animatedHide();
	}

	/**
	 * Asks any earlier query to cancel and forgets it, so only the newest task is tracked, then
	 * queries at the map point with the current queryType and shows a loading marker there.
	 */
	private void performLandQuery(Point p) {
		if (aLandQuery != null) {
			aLandQuery.cancel(true);
			aLandQuery = null;
		}

		aLandQuery = new LandQueryTask(this);
		aLandQuery.execute(p, queryType);

		mMapView.showLoading(p);

	}

	/**
	 * Same as the point query but by lot key, with no query type and no loading marker.
	 */
	private void performLandQuery(String lotKey) {
		if (aLandQuery != null) {
			aLandQuery.cancel(true);
			aLandQuery = null;
		}

		aLandQuery = new LandQueryTask(this);
		aLandQuery.execute(lotKey);

	}

	/**
	 * Shows a callout at the centre of the graphic's envelope; zoomTo fits the map to the envelope
	 * with 50 of padding, otherwise the map only pans to the centre with animation.
	 */
	private void showLotInfo(Graphic graphic, boolean zoomTo) {
		Envelope env = new Envelope();
		graphic.getGeometry().queryEnvelope(env);

		if (zoomTo)
			mMapView.setExtent(env, 50);
		else
			mMapView.centerAt(env.getCenter(), true);

		Map<String, Object> attr = graphic.getAttributes();

		if (attr != null) {
			// A LOT_KEY attribute takes priority: the callout title is the lot key and its other
			// lines are empty.
			if (attr.containsKey("LOT_KEY")) {
				String lotKey = attr.get("LOT_KEY").toString();
				double sqMetre = graphic.getGeometry().calculateArea2D();
				Unit unitFrom = AreaUnit.create(109404);
				DecimalFormat df = new DecimalFormat("#.##");

				String area = "Area: ";
				area += df.format(sqMetre) + " ";
				area += unitFrom.getDisplayName() + "s";

				mMapView.showCallout(env.getCenter(), lotKey, "", null, null);

			} else {
				// OWNERSHIP_CLASS must hold an Integer, since any other type makes the cast throw
				// ClassCastException.
				if (attr.containsKey("OWNERSHIP_CLASS")) {
					// Set Callout Info
					int classValue = (Integer) attr.get("OWNERSHIP_CLASS");
					String classType = "Ownership: " + LandQueryResult.getClassType(classValue);
					String telephone = "";
					String contact = "";
					String info = "";

					// Classes 0 to 2 get the ground information wording, class 4 points to Query
					// Land Lot with no contact name, and every other class gets a plain "Contact:"
					// line; each contact line needs a non-null description attribute.
					if (classValue == 0 || classValue == 1 || classValue == 2) {
						if (attr.containsKey("OWNDET.LOCODELONGDESCRIPTION")
								&& attr.get("OWNDET.LOCODELONGDESCRIPTION") != null) {
							contact = "For first hand ground information, contact: "
									+ (String) attr.get("OWNDET.LOCODELONGDESCRIPTION").toString();
						}
					} else if (classValue == 4) {
						contact = "To conduct searches on public land register, use Query Land Lot.";
					} else {
						if (attr.containsKey("OWNDET.LOCODELONGDESCRIPTION")
								&& attr.get("OWNDET.LOCODELONGDESCRIPTION") != null) {
							contact = "Contact: " + (String) attr.get("OWNDET.LOCODELONGDESCRIPTION").toString();
						}
					}

					// The telephone line is added for any ownership class whenever that attribute
					// is present and non-null.
					if (attr.containsKey("OWNDET.TELEPHONENO") && attr.get("OWNDET.TELEPHONENO") != null) {
						telephone = "Telephone: " + attr.get("OWNDET.TELEPHONENO");
					}

					mMapView.showCallout(env.getCenter(), classType, info, contact, telephone);

				} else {
					// No ownership class: show the default contact details
					String classType = "Ownership: " + LandQueryResult.getClassType(1);
					// With no ownership class, LandQueryTask's static contact and telephone are
					// shown under the class 1 label.
					String contact = "For first hand ground information, contact: " + LandQueryTask.contact;
					String telephone = "Telephone: " + LandQueryTask.telephone;
					String info = "";
					mMapView.showCallout(env.getCenter(), classType, info, contact, telephone);
				}
			}

		}
	}

	/*
	 * Runs on UI Thread before start of background task. Perform initializing
	 * tasks.
	 */
	@Override
	public void onPreExecute(Class<?> cname) {

	}

	/*
	 * Runs on the UI Thread after background task started, therefore can be
	 * used to update UI while background task is running.
	 */
	@Override
	public void onProgressUpdate(Class<?> cname, Object... values) {

	}

	/*
	 * Runs on UI Thread after background tasks completes. Can be used to update
	 * UI with results received from background task.
	 */
	@Override
	public void onPostExecute(Class<?> cname, Object result) {
		// A null result means no lot was found; queryType is left set, so the user can tap again
		// in the same mode.
		if (result != null) {
			Graphic graphic = null;
			// Cleared before the type check, so even a non-Graphic result ends the tap query mode.
			queryType = null;

			if ((result) instanceof Graphic) {
				graphic = (Graphic) result;

				mMapView.getCallout().animatedHide();

				// Update land lot graphics
				landLayer.removeAll();
				// The layer is emptied first so only the latest lot is drawn, then the map zooms
				// to it.
				landLayer.addGraphic(graphic);

				// Show the lot
				showLotInfo(graphic, true);
			}
		} else {
			AppUtilities.showToast("Land Lot not available.");
			mMapView.getCallout().animatedHide();
		}
	}

	/**
	 * Screen coordinates become a map point only while a query mode is pending; otherwise the tap
	 * is matched against drawn lots within 50 pixels, taking at most one.
	 */
	@Override
	public void onSingleTap(float x, float y) {
		if (queryType == QUERY_TYPE.LANDOWNER || queryType == QUERY_TYPE.LANDLOT) {
			Point p = mMapView.toMapPoint(x, y);
			performLandQuery(p);
		} else {
			// See if the user tap onto any Land Lot graphic
			int[] graphicIds = landLayer.getGraphicIDs(x, y, 50, 1);

			// If no lot is under the tap, the tap goes to the map's earlier listener so normal map
			// behaviour continues.
			if (graphicIds != null && graphicIds.length > 0) {
				Graphic graphic = landLayer.getGraphic(graphicIds[0]);
				// Center map at the Lot
				showLotInfo(graphic, false);
			} else
				prevSingleTapListener.onSingleTap(x, y);
		}
	}

	@Override
	public void onClick(View v) {
		v.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);

		switch (v.getId()) {
		case R.id.btn_land_owner:
			queryType = QUERY_TYPE.LANDOWNER;
			AppUtilities.showToast("Tap on the map to query land ownership.");
			break;
		case R.id.btn_land_lot:
			queryType = QUERY_TYPE.LANDLOT;
			AppUtilities.showToast("Tap on the map to query land lot");

			break;
		case R.id.btn_lot_search:
			LandLotKey frag1 = new LandLotKey();
			// Making this fragment the target lets the dialog send the chosen lot key back through
			// onActivityResult with the same request code.
			frag1.setTargetFragment(this, requestCode);
			frag1.show(getFragmentManager(), frag1.getClass().getName());

			break;
		default:
			break;
		}

		// Runs after every button, including unknown ids, so each click calls toggleMenu(false).
		slidingMenu.toggleMenu(false);
	}
}
