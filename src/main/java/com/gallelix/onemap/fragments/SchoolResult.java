/*
 * Shows the schools found around a searched location, both as markers on the shared map and as
 * rows in a sectioned list. The fragment arguments carry the search text and x/y coordinates, and
 * onCreateView starts a reverse geocode from them. The geocode result in onPostExecute drops a pin
 * and starts a school query, using the point, the postal code alone, or the postal code with the
 * block. Each school streamed to onProgressUpdate becomes a marker in schoolsLayer and an adapter
 * item whose uid is that marker's graphic id, which links taps, list clicks and callout clicks.
 * The map's earlier tap and callout listeners are saved in onCreate and restored in onDestroy.
 */
package com.gallelix.onemap.fragments;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.HapticFeedbackConstants;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.esri.android.map.GraphicsLayer;
import com.esri.android.map.event.OnSingleTapListener;
import com.esri.core.geometry.Envelope;
import com.esri.core.geometry.GeometryEngine;
import com.esri.core.geometry.Point;
import com.esri.core.map.Graphic;
import com.esri.core.symbol.PictureMarkerSymbol;
import com.gallelix.onemap.R;
import com.gallelix.onemap.activities.SchoolQueryViewSummary;
import com.gallelix.onemap.activities.SplashScreen;
import com.gallelix.onemap.listeners.TaskListener;
import com.gallelix.onemap.objectmodel.GeocodeInfo;
import com.gallelix.onemap.objectmodel.SchoolQueryResult;
import com.gallelix.onemap.tasks.ReverseGeocodeTask;
import com.gallelix.onemap.tasks.SchoolQueryTask;
import com.gallelix.onemap.utilities.MapUtilities;
import com.gallelix.onemap.widgets.MapView;
import com.gallelix.onemap.widgets.SlidingMenu;
import com.gallelix.onemap.widgets.adapters.SchoolResultsAdapter;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

import za.co.immedia.pinnedheaderlistview.PinnedHeaderListView;

public class SchoolResult extends BaseMenu implements TaskListener,
		AbsListView.OnScrollListener, View.OnClickListener, OnSingleTapListener {

	private static final long serialVersionUID = 6953836170448834191L;
	public static final String PARAM_SEARCH = "searchText";
	public static final String PARAM_SEARCHX = "searchX";
	public static final String PARAM_SEARCHY = "searchY";
	/**
	 * Static, so every instance shares it; onPostExecute sets it to the time the geocode result
	 * arrived, in a 12-hour clock with an AM/PM marker.
	 */
	public static String currentDate;
	/**
	 * Graphic id of the school whose callout is showing, or -1 when the search pin's callout is
	 * showing; onClick looks the school up by this id.
	 */
	private int selectedUid = -1;
	private SchoolResultsAdapter adapter;
	private MapView mMapView;
	private GraphicsLayer pinLayer;
	private GraphicsLayer schoolsLayer;
	private ReverseGeocodeTask aRevGeocode;
	private SchoolQueryTask aSchoolSearch;
	private PictureMarkerSymbol redSchSymbol;
	private PictureMarkerSymbol blueSchSymbol;
	/**
	 * The map's listeners from before this fragment took over taps, put back in onDestroy.
	 */
	private OnSingleTapListener prevSingleTapListener;
	private View.OnClickListener prevCalloutClickListener;
	/**
	 * True while the indeterminate spinner sits in menu_content; the first school result clears
	 * it.
	 */
	private boolean isProgress;
	Context mContext = SplashScreen.getContextOfApplication();
	/**
	 * Block, road and postal code from the geocode result, sent by the View button to the summary
	 * screen.
	 */
	String hbn;
	String streetname;
	String postalcode;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		super.showMenuButton(true);
		mMapView = (MapView) getActivity().findViewById(R.id.mMapView);

		// add the pin graphic layer
		pinLayer = new GraphicsLayer();
		mMapView.addLayer(pinLayer);

		// add the schools graphic layer
		schoolsLayer = new GraphicsLayer();
		mMapView.addLayer(schoolsLayer);

		// Saved before the tap listener is replaced, so that onDestroy can restore both listeners.
		prevCalloutClickListener = mMapView.getCalloutClickListener();
		prevSingleTapListener = mMapView.getOnSingleTapListener();
		mMapView.setOnSingleTapListener(this);

		redSchSymbol = new PictureMarkerSymbol(getResources().getDrawable(
				R.drawable.ic_sch_red1));
		blueSchSymbol = new PictureMarkerSymbol(getResources().getDrawable(
				R.drawable.ic_sch_blue1));
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = super.onCreateView(inflater, container, savedInstanceState);

		final View tabTop = v.findViewById(R.id.tab_top);
		// The content is padded down by the tab height minus the item margin, so the results start
		// below the top tab.
		int tabHeight = tabTop.getMeasuredHeight();
		int padding = (int) getResources().getDimension(R.dimen.menu_item_margin);
		final RelativeLayout menuContent = (RelativeLayout) v.findViewById(R.id.menu_content);
		menuContent.setPadding(0, tabHeight - padding, 0, 0);

		// add the progress bar
		ProgressBar pb = new ProgressBar(getActivity());
		pb.setIndeterminate(true);
		// Uses a fixed id so that onProgressUpdate can find the spinner and remove it.
		pb.setId(android.R.id.progress);
		isProgress = true;
		int WRAP_CONTENT = ViewGroup.LayoutParams.WRAP_CONTENT;
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT);
		params.addRule(RelativeLayout.CENTER_IN_PARENT);
		pb.setLayoutParams(params);
		menuContent.addView(pb);

		// Inflated unattached and hidden, then added after the spinner; onProgressUpdate reveals
		// it with getChildAt(0) once the spinner is removed.
		final View resultView = inflater.inflate(R.layout.school_result, menuContent, false);
		resultView.setVisibility(View.GONE);
		adapter = new SchoolResultsAdapter();
		final PinnedHeaderListView schoolList = (PinnedHeaderListView) resultView.findViewById(R.id.school_list);
		schoolList.setAdapter(adapter);
		schoolList.setOnScrollListener(this);
		schoolList.setOnItemClickListener(new OnItemClickListener());
		// Stored as the list's tag so that onScroll can reach the arrows and the item click can
		// reach the sliding menu.
		ViewHolder viewHolder = new ViewHolder();
		viewHolder.arrowUp = (ImageView) resultView.findViewById(R.id.iv_arrow_up);
		viewHolder.arrowDown = (ImageView) resultView.findViewById(R.id.iv_arrow_down);
		viewHolder.slidingMenu = (SlidingMenu) getActivity().findViewById(R.id.mScrollView);
		schoolList.setTag(viewHolder);
		menuContent.addView(resultView);
		// With no arguments no geocode runs, so no schools load and the spinner stays.
		if (getArguments() != null) {
			TextView txtSearch = (TextView) resultView
					.findViewById(R.id.text_search);
			txtSearch.setText(this.getArguments().getString(PARAM_SEARCH));

			// Bundle returns 0.0 for missing keys.
			double x = this.getArguments().getDouble(PARAM_SEARCHX);
			double y = this.getArguments().getDouble(PARAM_SEARCHY);
			this.performRevGeocode(x, y);
		}

		TextView btn = (TextView) resultView.findViewById(R.id.btnView);
		btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// Sends the values that onPostExecute stored; before the geocode result arrives
				// they are null.
				Intent i = new Intent(mContext, SchoolQueryViewSummary.class);
				i.putExtra("hbn", hbn);
				i.putExtra("streetname", streetname);
				i.putExtra("postalcode", postalcode);
				startActivity(i);
			}
		});
		return v;
	}

	/*
	 * 
	 * ASYNC TASKS
	 */
	private void performRevGeocode(double x, double y) {
		// Cancels any earlier lookup, so that only one reverse geocode is held at a time.
		if (aRevGeocode != null) {
			aRevGeocode.cancel(true);
		}
		aRevGeocode = new ReverseGeocodeTask(this);
		aRevGeocode.execute(x, y);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		if (aRevGeocode != null) {
			aRevGeocode.cancel(true);
		}
		if (aSchoolSearch != null) {
			aSchoolSearch.cancel(true);
		}
		// Both layers are removed from the shared map and emptied, and the earlier listeners are
		// restored, so the map goes back to how it was before this fragment.
		mMapView.removeLayer(pinLayer);
		pinLayer.removeAll();
		pinLayer = null;

		mMapView.removeLayer(schoolsLayer);
		schoolsLayer.removeAll();
		schoolsLayer = null;

		mMapView.setCalloutClickListener(prevCalloutClickListener);
		mMapView.setOnSingleTapListener(prevSingleTapListener);
		mMapView.getCallout().animatedHide();
	}

	@Override
	public void onPreExecute(Class<?> cname) {
	}

	@Override
	public void onProgressUpdate(Class<?> cname, Object... values) {

		for (Object value : values) {
			// Only SchoolQueryResult values are handled; other progress values are ignored.
			if (value instanceof SchoolQueryResult) {
				// Only the first result swaps the spinner for the list.
				if (isProgress) {
					RelativeLayout menuContent = (RelativeLayout) getView()
							.findViewById(R.id.menu_content);
					menuContent.removeView(getView().findViewById(
							android.R.id.progress));
					menuContent.getChildAt(0).setVisibility(View.VISIBLE);
					isProgress = false;
				}

				SchoolQueryResult schoolInfo = (SchoolQueryResult) value;

				Graphic schGraphic = null;
				// District code 1 gets a red marker and 2 gets a blue one. A negative code adds a
				// list-only row with no marker, and 0 or any code above 2 is dropped.
				if (schoolInfo.getDistCode() == 1) {
					schGraphic = new Graphic(schoolInfo.getPoint(), redSchSymbol);
				} else if (schoolInfo.getDistCode() == 2) {
					schGraphic = new Graphic(schoolInfo.getPoint(), blueSchSymbol);
				}
				if (schGraphic != null) {
					// A negative id means the graphic was not added, so the item is left out of
					// the list too.
					int id = schoolsLayer.addGraphic(schGraphic);
					if (id >= 0) {
						int location = adapter.addItem(schoolInfo);
						if (location < 0) {
							// if item was not added to the list for some reason, delete it from the map
							schoolsLayer.removeGraphic(id);
						}
						// This uid is what findItemById matches when a marker is tapped.
						schoolInfo.setUid(id);
					}
				} else if (schoolInfo.getDistCode() < 0) {
					adapter.addItem(schoolInfo);
				}
			}
		}
	}

	@Override
	public void onPostExecute(Class<?> cname, Object result) {
		if (result instanceof GeocodeInfo) {
			GeocodeInfo info = (GeocodeInfo) result;
			// Cancels an earlier school query before the new one starts.
			if (aSchoolSearch != null) {
				aSchoolSearch.cancel(true);
			}
			aSchoolSearch = new SchoolQueryTask(this);
			String postalCode = info.getPostalCode();
			// The query takes the point when there is no postal code; otherwise it takes the
			// postal code plus the block when a block exists, or the postal code alone.
			if (postalCode == null || postalCode.isEmpty()) {
				aSchoolSearch.execute(info.getPoint());
			} else {
				// hbn is only assigned when a postal code exists; otherwise it keeps its earlier
				// value.
				hbn = info.getBlock();
				if (hbn != null && !hbn.isEmpty()) {
					aSchoolSearch.execute(postalCode, hbn);
				} else {
					aSchoolSearch.execute(postalCode);
				}
			}
			
			streetname = info.getRoad();
			postalcode = info.getPostalCode();

			String address = info.getAddress();
			SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy hh:mm:ss a");
			currentDate = sdf.format(new Date());

			// The pin and its callout appear only when an address came back, while the school
			// query runs either way.
			if (address != null && !address.isEmpty()) {
				TextView txtSearch = (TextView) getView().findViewById(R.id.text_search);
				txtSearch.setText(address);

				PictureMarkerSymbol symbol = new PictureMarkerSymbol(getResources().getDrawable(R.drawable.pin_building));
				// Shifting the symbol up by half its height puts the pin's bottom, not its centre,
				// on the point.
				symbol.setOffsetY(symbol.getHeight() / 2);

				HashMap<String, Object> attr = new HashMap<String, Object>();
				// onSingleTap reads these keys back as the pin callout's subtitle and title.
				attr.put("GeocodeInfo", info.getFullAddress());
				if (info.getBuildingName() != null && !info.getBuildingName().isEmpty()) {
					attr.put("BUILDINGNAME", info.getBuildingName());
				}

				Graphic graphic = new Graphic(info.getPoint(), symbol, attr);
				pinLayer.addGraphic(graphic);

				// Simulates a tap on the pin to open its callout; because schoolsLayer is
				// hit-tested first, a school marker within 50 px would be chosen instead.
				Point screenPoint = mMapView.toScreenPoint(info.getPoint());
				onSingleTap((float) screenPoint.getX(), (float) screenPoint.getY());
			}
		} else if (cname == SchoolQueryTask.class && adapter.getSectionCount() > 0) {
			int section = adapter.getSectionCount() - 1;
			int position = adapter.getCountForSection(section) - 1;
			SchoolQueryResult schoolInfo = adapter.getItem(section, position);
			// List-only items (code 0 or below) do not trigger a zoom.
			if (schoolInfo != null && schoolInfo.getDistCode() > 0) {
				Point furthest = schoolInfo.getPoint();
				// Distance is measured from the original search coordinates, not from the geocoded
				// point.
				double x = this.getArguments().getDouble(PARAM_SEARCHX);
				double y = this.getArguments().getDouble(PARAM_SEARCHY);
				Point fromPoint = new Point(x, y);
				double distance = GeometryEngine.distance(fromPoint, furthest, mMapView.getSpatialReference());

				// Envelope(center, width, height) with sides twice the distance covers every point
				// within that distance. For example, a school 800 units away gives a 1600 by 1600
				// square around the search point, fitted with a padding of 50.
				Envelope env = new Envelope(fromPoint, distance * 2, distance * 2);
				mMapView.setExtent(env, 50);
			}
		}
	}

	/*
	 * 
	 * LISTENERS
	 */
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// Arrow images are not updated while the list is hidden.
		if (!view.isShown()) {
			return;
		}

		switch (view.getId()) {
		case R.id.school_list:
			ViewHolder viewHolder = (ViewHolder) view.getTag();
			ImageView up = viewHolder.arrowUp;
			ImageView down = viewHolder.arrowDown;

			// One past the last visible index, so it equals totalItemCount when the end is on
			// screen. For example, first 0, 8 visible and 8 total disables both arrows; first 3, 5
			// visible and 8 total enables only up.
			int lastItem = firstVisibleItem + visibleItemCount;
			if (firstVisibleItem == 0 && lastItem == totalItemCount) {
				// if all items are visible, disable up and down arrows
				up.setImageDrawable(getResources().getDrawable(R.drawable.ic_arrow_up_disabled));
				down.setImageDrawable(getResources().getDrawable(R.drawable.ic_arrow_down_disabled));

			} else if (lastItem == totalItemCount) {
				up.setImageDrawable(getResources().getDrawable(R.drawable.ic_arrow_up_enabled));
				down.setImageDrawable(getResources().getDrawable(R.drawable.ic_arrow_down_disabled));

			} else if (firstVisibleItem == 0) {
				up.setImageDrawable(getResources().getDrawable(R.drawable.ic_arrow_up_disabled));
				down.setImageDrawable(getResources().getDrawable(R.drawable.ic_arrow_down_enabled));

			} else {
				up.setImageDrawable(getResources().getDrawable(R.drawable.ic_arrow_up_enabled));
				down.setImageDrawable(getResources().getDrawable(R.drawable.ic_arrow_down_enabled));

			}
			break;

		default:
			break;
		}
	}

	@Override
	public void onClick(View v) {
		v.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);

		switch (v.getId()) {
		// A callout click opens the selected school's more-info link; a selectedUid of -1 matches
		// no item.
		case R.id.callout:
			SchoolQueryResult schoolInfo = adapter.findItemById(selectedUid);
			if (schoolInfo != null) {
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(schoolInfo.getMoreInfo()));
				startActivity(intent);
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onSingleTap(float x, float y) {
		// Hit-tests with a 50 px tolerance and returns at most one graphic; school markers take
		// priority over the search pin.
		int[] graphicIds = schoolsLayer.getGraphicIDs(x, y, 50, 1);
		if (graphicIds != null && graphicIds.length > 0) {
			SchoolQueryResult schoolInfo = adapter.findItemById(graphicIds[0]);
			Point schPoint = schoolInfo.getPoint();
			String title = schoolInfo.getSchoolName();
			String subtitle = schoolInfo.getFullAddress();
			String moreinfo = "[More Info]";
			// Only school callouts route clicks to onClick; the pin callout clears the listener
			// and resets selectedUid.
			mMapView.setCalloutClickListener(this);
			mMapView.showCallout(schPoint, title, subtitle, null, moreinfo);
			selectedUid = graphicIds[0];
		} else {
			graphicIds = pinLayer.getGraphicIDs(x, y, 50, 1);
			if (graphicIds != null && graphicIds.length > 0) {
				Graphic graphic = pinLayer.getGraphic(graphicIds[0]);
				// BUILDINGNAME is only stored when a building name exists, so the title can be
				// null.
				String title = (String) graphic.getAttributeValue("BUILDINGNAME");
				String subtitle = (String) graphic.getAttributeValue("GeocodeInfo");
				String moreinfo = "[More Info]";
				mMapView.setCalloutClickListener(null);
				mMapView.showCallout((Point) graphic.getGeometry(), title, subtitle, null, moreinfo);
				selectedUid = -1;
			}
		}
	}

	/*
	 * 
	 * SUPPORTING CLASSES
	 */
	private static final class ViewHolder {
		private ImageView arrowUp, arrowDown;
		private SlidingMenu slidingMenu;
	}

	private final class OnItemClickListener extends PinnedHeaderListView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> adapterView, View view, int section, int position, long id) {
			// Zooms to the school at scale level 7, taps its screen point to open its callout,
			// then closes the sliding menu to uncover the map.
			SchoolQueryResult schoolInfo = adapter.getItem(section, position);
			Point schPoint = schoolInfo.getPoint();
			mMapView.zoomToScale(schPoint, MapUtilities.Scale.getScale(7));
			Point screenPoint = mMapView.toScreenPoint(schPoint);
			onSingleTap((int) screenPoint.getX(), (int) screenPoint.getY());

			ViewHolder viewHolder = (ViewHolder) adapterView.getTag();
			viewHolder.slidingMenu.toggleMenu(false);
		}

		@Override
		public void onSectionClick(AdapterView<?> adapterView, View view, int section, long id) {
			// Turns a section index into a flat list position: each earlier section adds its item
			// count, and the section index adds one header row per earlier section. For example,
			// with sections of 3 and 2 items, section 2 starts at 2 + 3 + 2 = 7.
			int position = section;
			for (int i = 0; i < section; i++) {
				position += adapter.getCountForSection(i);
			}
			adapterView.setSelection(position);
		}
	}
}
