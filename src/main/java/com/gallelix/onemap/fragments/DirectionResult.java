/*
 * Shows a computed route between two addresses inside a slide-out menu and draws it on the shared
 * map. onCreate adds three graphics layers (route, per-step highlight overlays, start and end
 * pins) and installs this fragment's map tap and long-press handlers, saving the earlier ones for
 * onDestroy to put back. onViewCreated parses the start and destination JSON from the arguments
 * and starts either a driving or a public-transport background task. That task reports back
 * through onProgressUpdate and onPostExecute, which fill the direction list, the header totals and
 * the solution spinner. Each list row's id is the graphic id of its overlay or pin, and that id
 * links list clicks, map taps and callout clicks to the same highlighted segment.
 */
package com.gallelix.onemap.fragments;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.HapticFeedbackConstants;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.esri.android.map.GraphicsLayer;
import com.esri.android.map.event.OnLongPressListener;
import com.esri.android.map.event.OnSingleTapListener;
import com.esri.core.geometry.Envelope;
import com.esri.core.geometry.Geometry;
import com.esri.core.geometry.LinearUnit;
import com.esri.core.geometry.Point;
import com.esri.core.geometry.Polyline;
import com.esri.core.map.Graphic;
import com.esri.core.symbol.PictureMarkerSymbol;
import com.esri.core.symbol.SimpleLineSymbol;
import com.esri.core.tasks.na.RouteDirection;
import com.gallelix.onemap.R;
import com.gallelix.onemap.listeners.TaskListener;
import com.gallelix.onemap.objectmodel.AddressSearchResult;
import com.gallelix.onemap.objectmodel.GeocodeInfo;
import com.gallelix.onemap.objectmodel.PublicRouteDetails;
import com.gallelix.onemap.objectmodel.RouteGraphic;
import com.gallelix.onemap.tasks.GetDirectionsTask;
import com.gallelix.onemap.tasks.GetPublicDirectionsTask;
import com.gallelix.onemap.utilities.AppUtilities;
import com.gallelix.onemap.widgets.MapView;
import com.gallelix.onemap.widgets.SlidingMenu;
import com.gallelix.onemap.widgets.adapters.DirectionsAdapter;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as its own listener for the step button, the callout, list scrolling and clicks, map taps
 * and long presses, and task callbacks; onClick tells its two buttons apart by view id.
 */
public class DirectionResult extends BaseMenu implements OnClickListener, TaskListener, OnScrollListener, OnItemClickListener, OnSingleTapListener, OnLongPressListener {

	/**
	 * Set as the direction list's tag in onCreateView, so the scroll, item-click and callout
	 * handlers can reach the arrow icons and the sliding menu from the list alone.
	 */
	protected static final class ViewHolder {
		private ImageView arrowDown;
		private ImageView arrowUp;
		protected SlidingMenu scrollView;
	}

	private static final long serialVersionUID = -7620194158949720247L;
	/**
	 * Keys of the arguments bundle read in onViewCreated; the start and destination values are
	 * JSON parsed by AddressSearchResult.fromJson.
	 */
	public static final String PARAM_START = "start";
	public static final String PARAM_DESTINATION = "destination";
	public static final String PARAM_MODE = "routeMode";
	public static final String PARAM_AVOIDERP = "avoidERP";
	public static final String PARAM_STARTNAME = "startName";

	private MapView mMapView;

	/**
	 * True while the indeterminate progress bar from onCreateView is showing; onPostExecute clears
	 * it after swapping in the result view, so that swap happens only once.
	 */
	private boolean isProgress;

	/**
	 * routeLayer holds the drawn route, hiddenSegmentsLayer holds one overlay per step drawn with
	 * segmentHider, and pinLayer holds the start and end markers.
	 */
	private GraphicsLayer routeLayer;
	private GraphicsLayer hiddenSegmentsLayer;
	private GraphicsLayer pinLayer;

	/**
	 * Graphic id of the highlighted overlay or pin, compared with the adapter's item ids; -1 means
	 * nothing is selected.
	 */
	private int selectedSegmentID = -1;

	private GetDirectionsTask aGetDirections;
	private GetPublicDirectionsTask aGetPublicDirections;

	private DirectionsAdapter adapter;

	/**
	 * segmentHider is the resting symbol of every overlay; segmentShower is swapped onto the
	 * selected overlay in onItemClick and swapped back when the selection moves or is cleared.
	 */
	private SimpleLineSymbol segmentShower;
	private SimpleLineSymbol segmentHider;

	private AddressSearchResult startAddress;
	private AddressSearchResult endAddress;

	/**
	 * Map listeners that were in place before this fragment; taps and long presses not handled
	 * here are forwarded to them, and onDestroy reinstates all three.
	 */
	private OnSingleTapListener prevSingleTapListener;
	private View.OnClickListener prevCalloutClickListener;
	private OnLongPressListener prevLongPressListener;

	private DirectionInfo infoFrag;

	private Spinner spinner2;

	private String option;
	private String avoidERP;

	/**
	 * String form of counter, refreshed after each spinner selection.
	 */
	private String count;

	public static final int selectedSolution = 0;
	protected static final int selectedSolutionIndex = 0;
	/**
	 * Set in the no-route branch of onPostExecute; while true the spinner handler does nothing.
	 */
	private boolean noRouteFound;

	ArrayList<PublicRouteDetails> listofPRD;
	/**
	 * Public-transport details now on screen; replaced whenever a spinner solution is picked.
	 */
	PublicRouteDetails prd;

	/**
	 * Overlay ids of a public-transport route in drawing order; once the start pin id is inserted
	 * at index 0, entry i is the row id for instruction i.
	 */
	private ArrayList<Integer> idArr = new ArrayList<Integer>();

	/**
	 * Bumped when solution 1 or 2 is picked, and on later picks of solution 0, so non-zero means
	 * the layers may no longer hold the route drawn during progress updates.
	 */
	private int counter = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		super.showMenuButton(true);

		mMapView = (MapView) getActivity().findViewById(R.id.mMapView);

		// Layers are added in this order, so pins draw above the overlays and the overlays above
		// the route.
		routeLayer = new GraphicsLayer();
		mMapView.addLayer(routeLayer);
		hiddenSegmentsLayer = new GraphicsLayer();
		mMapView.addLayer(hiddenSegmentsLayer);
		pinLayer = new GraphicsLayer();
		mMapView.addLayer(pinLayer);

		segmentShower = new SimpleLineSymbol(Color.RED, 5);
		segmentHider = new SimpleLineSymbol(Color.WHITE, 5);
		segmentHider.setAlpha(1);

		// Each listener is saved before being replaced so onDestroy can restore it; the callout
		// click listener stays cleared until onItemClick selects a row.
		prevSingleTapListener = mMapView.getOnSingleTapListener();
		mMapView.setOnSingleTapListener(this);

		prevCalloutClickListener = mMapView.getCalloutClickListener();
		mMapView.setCalloutClickListener(null);

		prevLongPressListener = mMapView.getOnLongPressListener();
		mMapView.setOnLongPressListener(this);

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		// The base menu supplies the tab and the content container; the tab's measured size is
		// used below to pad the step button clear of the tab.
		final View v = super.onCreateView(inflater, container, savedInstanceState);

		final View tabTop = v.findViewById(R.id.tab_top);
		final int tabHeight = tabTop.getMeasuredHeight();
		final int tabWidth = tabTop.getMeasuredWidth();
		final int padding = (int) getResources().getDimension(R.dimen.menu_item_margin);

		final RelativeLayout menuContent = (RelativeLayout) v.findViewById(R.id.menu_content);
		menuContent.setPadding(0, 0, 0, 0);

		/**
		 * Add progress
		 */
		ProgressBar pb = new ProgressBar(getActivity());
		pb.setIndeterminate(true);
		// The fixed id lets onPostExecute find and remove this bar once results arrive.
		pb.setId(android.R.id.progress);
		isProgress = true;

		final int WRAP_CONTENT = LayoutParams.WRAP_CONTENT;
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT);
		params.addRule(RelativeLayout.CENTER_IN_PARENT);

		pb.setLayoutParams(params);
		menuContent.addView(pb);

		// Inflated without attaching, then added after the progress bar and kept hidden until
		// onPostExecute shows it.
		final View resultView = inflater.inflate(R.layout.directions_result, menuContent, false);
		resultView.measure(menuContent.getMeasuredWidth(), menuContent.getMeasuredHeight());

		final View btnStepView = resultView.findViewById(R.id.btn_step_view);
		// Left padding is two margins plus the tab width, e.g. margin 8 and tab width 48 give 64;
		// bottom padding is the tab height minus the button's measured height.
		btnStepView.setPadding(padding * 2 + tabWidth, padding, btnStepView.getPaddingRight(),
				tabHeight - btnStepView.getMeasuredHeight());
		resultView.setVisibility(View.GONE);

		final ListView directionList = (ListView) resultView.findViewById(R.id.direction_list);
		adapter = new DirectionsAdapter();
		directionList.setAdapter(adapter);
		directionList.setOnScrollListener(this);
		directionList.setOnItemClickListener(this);

		ViewHolder viewHolder = new ViewHolder();
		viewHolder.arrowUp = (ImageView) resultView.findViewById(R.id.iv_arrow_up);
		viewHolder.arrowDown = (ImageView) resultView.findViewById(R.id.iv_arrow_down);
		viewHolder.scrollView = ((SlidingMenu) getActivity().findViewById(R.id.mScrollView));
		// The holder travels with the list, so every handler that receives the list can reach the
		// arrows and the sliding menu.
		directionList.setTag(viewHolder);

		resultView.findViewById(R.id.btn_step_view).setOnClickListener(this);

		menuContent.addView(resultView);

		return v;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		// Without arguments nothing is parsed or requested, so the addresses stay null and no task
		// starts.
		if (getArguments() != null) {
			String startJson = getArguments().getString(PARAM_START);
			String endJson = getArguments().getString(PARAM_DESTINATION);
			String mode = getArguments().getString(PARAM_MODE);

			System.out.println("DirectionResult - startJson = " + startJson);
			System.out.println("DirectionResult - endJson = " + endJson);
			System.out.println("DirectionResult - mode = " + mode);

			pinLayer.removeAll();

			// An address that fails to parse is set to null, and the null checks below then skip
			// the route request.
			startAddress = new AddressSearchResult();
			try {
				startAddress.fromJson(new JSONObject(startJson));
			} catch (JSONException e) {
				startAddress = null;
				e.printStackTrace();
			}

			endAddress = new AddressSearchResult();
			try {
				endAddress.fromJson(new JSONObject(endJson));
			} catch (JSONException e) {
				endAddress = null;
				e.printStackTrace();
			}

			if (endAddress != null) {
				TextView txtDestination = (TextView) view.findViewById(R.id.text_destination);
				txtDestination.setText(endAddress.getSearchVal());
			}

			/**
			 * If the user is performing a query for get directions by car
			 */
			if (mode.equals("By Car")) {

				// A driving route is requested only when both addresses parsed. The
				// public-transport branch below applies the same check.
				if (startAddress != null && endAddress != null) {
					// Driving reads "routeOption" and the avoid-ERP flag into fields, because the
					// GeocodeInfo branch of onPostExecute reissues the request with the same
					// values.
					option = getArguments().getString("routeOption");
					avoidERP = getArguments().getString(PARAM_AVOIDERP);
					System.out.println("DirectionResult - Option = " + option);
					System.out.println("DirectionResult - avoidERP = " + avoidERP);
					performGetDirections(startAddress.getPoint(), endAddress.getPoint(), option, avoidERP);
				}
			} else {
				// Every mode other than "By Car" takes this public-transport path, and the mode
				// text is passed on to the task along with the start name and the "routeopt"
				// value.
				String startName = getArguments().getString(PARAM_STARTNAME);
				option = getArguments().getString("routeopt");
				System.out.println("DirectionResult - startName = " + startName);
				System.out.println("DirectionResult - option = " + option);
				if (startAddress != null && endAddress != null) {
					performGetPublicDirections(startAddress.getPoint(), endAddress.getPoint(), mode, startName,option);
				}
			}

			TextView txtRouteMode = (TextView) view.findViewById(R.id.text_mode);
			txtRouteMode.setText(mode);

			// spinner2 is looked up only here, so onPostExecute depends on onViewCreated having
			// run with arguments.
			spinner2 = (Spinner) view.findViewById(R.id.spinner2);
		}
	}

	/**
	 * Get directions from Start to Destination
	 */
	private void performGetDirections(Point startPoint, Point endPoint, String option, String avoidERP) {
		// A request still running is cancelled and dropped before a new one starts, so only the
		// newest request is kept in the field.
		if (aGetDirections != null) {
			aGetDirections.cancel(true);
			aGetDirections = null;
		}
		aGetDirections = new GetDirectionsTask(this);
		// Arguments go in the order start, end, option, avoidERP; results come back through this
		// fragment's TaskListener callbacks.
		aGetDirections.execute(startPoint, endPoint, option, avoidERP);
	}

	private void performGetPublicDirections(Point startPoint, Point endPoint, String mode, String originaladdress,String pt) {
		if (aGetPublicDirections != null) {
			aGetPublicDirections.cancel(true);
			aGetPublicDirections = null;
		}
		aGetPublicDirections = new GetPublicDirectionsTask(this);
		aGetPublicDirections.execute(startPoint, endPoint, mode, originaladdress,pt);
	}

	/**
	 * Draws a thin black connector from the last vertex of a stop's geometry to the address point
	 * and returns the address text in upper case; for a null address nothing is drawn and null is
	 * returned.
	 */
	private String setStop(AddressSearchResult address, Geometry geom) {
		String replaced = null;

		if (address != null) {
			replaced = address.getSearchVal();

			if (replaced != null && !replaced.isEmpty()) {
				replaced = replaced.toUpperCase();
			}

			SimpleLineSymbol lineSymbol = new SimpleLineSymbol(Color.BLACK, 1);
			// The geometry is copied so lineTo does not extend the direction's own geometry, which
			// the caller also uses for the step overlay.
			Polyline line = (Polyline) geom.copy();

			line.lineTo(address.getPoint());
			Graphic g = new Graphic(line, lineSymbol);
			routeLayer.addGraphic(g);
		}

		return replaced;
	}

	/**
	 * Undoes onCreate: cancels both tasks, detaches and empties the three layers, restores the
	 * saved map listeners and hides the callout.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();

		if (aGetDirections != null) {
			aGetDirections.cancel(true);
			aGetDirections = null;
		}

		if (aGetPublicDirections != null) {
			aGetPublicDirections.cancel(true);
			aGetPublicDirections = null;
		}

		mMapView.removeLayer(routeLayer);
		routeLayer.removeAll();
		routeLayer = null;

		mMapView.removeLayer(hiddenSegmentsLayer);
		hiddenSegmentsLayer.removeAll();
		hiddenSegmentsLayer = null;

		mMapView.removeLayer(pinLayer);
		pinLayer.removeAll();
		pinLayer = null;

		mMapView.setOnSingleTapListener(prevSingleTapListener);
		mMapView.setOnLongPressListener(prevLongPressListener);
		mMapView.setCalloutClickListener(prevCalloutClickListener);
		mMapView.getCallout().animatedHide();

		// The step-info fragment is popped only while the activity is not finishing.
		if (infoFrag != null && !getActivity().isFinishing()) {
			String tag = infoFrag.getClass().getName();
			getFragmentManager().popBackStackImmediate(tag, FragmentManager.POP_BACK_STACK_INCLUSIVE);
			infoFrag = null;
		}
		
		// Resets the task's static solution count so a later result screen starts from zero.
		GetPublicDirectionsTask.numOfSolReturned = 0;
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {

		// Advances to the next step: finds the row whose id equals selectedSegmentID and clicks
		// the row after it, e.g. ids [10,11,12] with 11 selected clicks position 2 with id 12; on
		// the last row the sliding menu is toggled instead.
		case R.id.callout: // when a callout is clicked
			if (selectedSegmentID >= 0) {

				v.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);

				ListView directionList = (ListView) getView().findViewById(R.id.direction_list);

				final int count = adapter.getCount();

				for (int i = 0; i < count; i++) {
					if (selectedSegmentID == adapter.getItemId(i)) {
						if (i + 1 < adapter.getCount()) {

							int nxtId = (int) adapter.getItemId(i + 1);
							// performItemClick with a null view goes through onItemClick, which
							// moves the highlight and the callout.
							directionList.performItemClick(null, i + 1, nxtId);
						} else {
							ViewHolder viewHolder = (ViewHolder) directionList.getTag();
							viewHolder.scrollView.toggleMenu(true);
						}

						break;
					}
				}
			}

			break;

		// Toggles the step-info fragment: popBackStackImmediate returns true when an entry with
		// this class-name tag was popped, which closes it; otherwise a new one is shown in
		// infoContainer with the list and the current selection.
		case R.id.btn_step_view:

			infoFrag = new DirectionInfo();
			final String tag = infoFrag.getClass().getName();

			boolean measureEnabled = getFragmentManager().popBackStackImmediate(tag, FragmentManager.POP_BACK_STACK_INCLUSIVE);

			if (!measureEnabled) {
				FragmentTransaction fragTransaction = getFragmentManager().beginTransaction();

				infoFrag.setDirectionList((ListView) getView().findViewById(R.id.direction_list));
				infoFrag.setSelectedSegmentId(selectedSegmentID);

				fragTransaction.replace(R.id.infoContainer, infoFrag, tag);
				fragTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);

				fragTransaction.addToBackStack(tag);
				fragTransaction.commit();
			}

			break;
		}
	}

	@Override
	public void onSingleTap(float x, float y) {

		// Asks the pin layer for at most one graphic within a tolerance of 50 around the tap.
		int[] graphicIds = pinLayer.getGraphicIDs(x, y, 50, 1);

		if (graphicIds != null && graphicIds.length > 0) {

			ListView directionList = (ListView) getView().findViewById(R.id.direction_list);

			// Only the first and last rows are compared, as those are the rows that can carry pin
			// ids; a pin matching neither does nothing.
			if (graphicIds[0] == adapter.getItemId(0)) {
				directionList.performItemClick(null, 0, graphicIds[0]);
			} else if (graphicIds[0] == adapter.getItemId(adapter.getCount() - 1)) {
				directionList.performItemClick(null, adapter.getCount() - 1, graphicIds[0]);
			}

		} else {

			// A tap away from the pins clears the highlight and selection, then passes the tap to
			// the earlier listener.
			hiddenSegmentsLayer.updateGraphic(this.selectedSegmentID, segmentHider);
			this.selectedSegmentID = -1;

			prevSingleTapListener.onSingleTap(x, y);
		}
	}

	/**
	 * Clears the highlight, the selection and the callout click listener, then hands the press to
	 * the earlier listener and reports it handled.
	 */
	@Override
	public boolean onLongPress(float x, float y) {
		hiddenSegmentsLayer.updateGraphic(this.selectedSegmentID, segmentHider);

		this.selectedSegmentID = -1;
		mMapView.setCalloutClickListener(null);

		prevLongPressListener.onLongPress(x, y);

		return true;
	}

	@Override
	public void onPreExecute(Class<?> cname) {

	}

	/**
	 * Handles two kinds of value: a Graphic is drawn on routeLayer with a matching overlay whose
	 * id is appended to idArr for onPostExecute to pair with instructions; a RouteDirection
	 * becomes an overlay plus one list row.
	 */
	@Override
	public void onProgressUpdate(Class<?> cname, Object... values) {
		for (Object value : values) {
			if (value instanceof Graphic) { // a route polyline graphic

				Graphic route = (Graphic) value;

				Graphic segments = new Graphic(route.getGeometry(), segmentHider);
				int id = hiddenSegmentsLayer.addGraphic(segments);

				routeLayer.addGraphic(route);

				idArr.add(id);

			} else if (value instanceof RouteDirection) { // a route direction

				RouteDirection direction = (RouteDirection) value;

				String instructions = direction.getText();

				Graphic segments = new Graphic(direction.getGeometry(), segmentHider);
				int id = hiddenSegmentsLayer.addGraphic(segments);

				// Steps without coordinates keep replaced empty; the replaceFirst below then finds
				// nothing to replace, and the row keeps the overlay id.
				String replaced = "";

				/**
				 * Stop text contains coordinates
				 */
				if (instructions.matches(".*[0-9]+.[0-9]+,[0-9]+.[0-9]+.*")) {
					// Text holding a coordinate pair marks a stop: with no rows yet it is the
					// start stop, otherwise the end stop.
					if (adapter.getCount() == 0) { // start stop

						// The start stop shows the start address name, or "CURRENT LOCATION" when
						// that name equals the my_location string ignoring case.
						replaced = setStop(startAddress, direction.getGeometry());

						if (replaced.equalsIgnoreCase(getString(R.string.my_location))) {
							replaced = "CURRENT LOCATION";
						}

						PictureMarkerSymbol startSymbol = new PictureMarkerSymbol(getResources().getDrawable(R.drawable.pin_a));
						// The marker is shifted along y by half its height.
						startSymbol.setOffsetY(startSymbol.getHeight() / 2);

						Graphic pin = new Graphic(startAddress.getPoint(), startSymbol);
						// Reassigning id makes this row carry the pin id, so onItemClick finds no
						// overlay for it and falls back to the pin layer.
						id = pinLayer.addGraphic(pin);

					} else { // end stop

						replaced = setStop(endAddress, direction.getGeometry());

						PictureMarkerSymbol endSymbol = new PictureMarkerSymbol(getResources().getDrawable(R.drawable.pin_b));
						endSymbol.setOffsetY(endSymbol.getHeight() / 2);

						Graphic pin = new Graphic(endAddress.getPoint(), endSymbol);
						id = pinLayer.addGraphic(pin);
					}
				}

				/**
				 * Replace the first set of coordinates in the instructions with the stop name
				 */
				instructions = instructions.replaceFirst("[0-9]+.[0-9]+,[0-9]+.[0-9]+", replaced);
				// Minutes are turned into seconds for convertTime, e.g. 2.5 minutes becomes 150.
				String timeText = AppUtilities.convertTime(direction.getMinutes() * 60);
				String distance = AppUtilities.convertDistance(direction.getLength(), new LinearUnit(LinearUnit.Code.KILOMETER));

				System.out.println(timeText + " length " + direction.getLength());
				System.out.println("distance " + distance);

				// Forms the row's second line, e.g. "About <time> (<distance>)".
				String subInfo = "About " + timeText + " (" + distance + ")";

				// The row id is the overlay id, or the pin id for a stop row.
				adapter.add(instructions, id, subInfo);
			}
		}
	}

	/**
	 * Branches on the result type: PublicRouteDetails and RouteGraphic fill the header totals;
	 * GeocodeInfo names the start and restarts the driving request; any other value, null
	 * included, shows no route. Then the solution spinner is rebuilt and the progress bar is
	 * removed the first time.
	 */
	@SuppressLint("NewApi")
	@Override
	public void onPostExecute(Class<?> cname, Object result) {

		if (result instanceof PublicRouteDetails) {
			// Merges the envelope of each route graphic into one box and zooms to it with padding
			// 50, then sets the extent again to the layer's own extent.
			Envelope eve = new Envelope();
			Envelope NewEve = new Envelope();
			for (int id : routeLayer.getGraphicIDs()) {
				// The cast expects every graphic on routeLayer to be a polyline.
				Polyline value2 = (Polyline) routeLayer.getGraphic(id).getGeometry();
				value2.queryEnvelope(eve);
				NewEve.merge(eve);
			}

			mMapView.setExtent(NewEve, 50);
			mMapView.setExtent(routeLayer.getExtent());

			prd = (PublicRouteDetails) result;

			String distance = AppUtilities.convertDistance(prd.getDistance(), new LinearUnit(LinearUnit.Code.KILOMETER));

			System.out.println("DirectionResult - postexecute(PublicRouteDetails:distance):" + distance + "," + prd.getDistance());
			TextView txtDistance = (TextView) getView().findViewById(R.id.text_distance);

			txtDistance.setText(distance);

			String time = AppUtilities.convertTime(prd.getDuration());

			TextView txtTime = (TextView) getView().findViewById(R.id.text_time);
			txtTime.setText(time);

			PictureMarkerSymbol startSymbol = new PictureMarkerSymbol(getResources().getDrawable(R.drawable.pin_a));
			startSymbol.setOffsetY(startSymbol.getHeight() / 2);

			Graphic pinStart = new Graphic(prd.getStartPoint(), startSymbol);
			int startId = pinLayer.addGraphic(pinStart);

			PictureMarkerSymbol endSymbol = new PictureMarkerSymbol(getResources().getDrawable(R.drawable.pin_b));
			endSymbol.setOffsetY(endSymbol.getHeight() / 2);

			Graphic pinEnd = new Graphic(prd.getEndPoint(), endSymbol);
			pinLayer.addGraphic(pinEnd);

			// The start pin id goes in front of the overlay ids, so instruction 0 links to pin A;
			// e.g. overlays [5,6,7] and pin 9 give [9,5,6,7], and instruction 2 gets id 6. idArr
			// must hold at least as many entries as there are instructions.
			idArr.add(0, startId);

			for (int i = 0; i < prd.getInstructions().size(); i++) {
				adapter.add((String) prd.getInstructions().get(i), idArr.get(i), "");
			}
		} else if (result instanceof RouteGraphic) {
			RouteGraphic route = (RouteGraphic) result;
			routeLayer.addGraphic(route);

			mMapView.setExtent(route.getGeometry(), 50);

			String distance = AppUtilities.convertDistance(route.getTotalLength(), new LinearUnit(LinearUnit.Code.KILOMETER));

			TextView txtDistance = (TextView) getView().findViewById(R.id.text_distance);
			txtDistance.setText(distance);

			System.out.println("DirectionResult - postexecute(RouteGraphic:distance):" + distance + "," + route.getTotalLength());

			String time = AppUtilities.convertTime(route.getTotalDriveTime() * 60.0);

			TextView txtTime = (TextView) getView().findViewById(R.id.text_time);
			txtTime.setText(time);

		} else if (result instanceof GeocodeInfo) {
			GeocodeInfo info = (GeocodeInfo) result;

			if (info.getAddress() != null) {
				startAddress.setSearchVal(info.getAddress());
			}

			performGetDirections(startAddress.getPoint(), endAddress.getPoint(), option, avoidERP);

		} else {
			// Disables the spinner and makes it fully transparent, sets noRouteFound to block its
			// handler, places the start pin and shows N/A totals; the rows added here carry the
			// start pin id.
			spinner2.setEnabled(false);
			spinner2.setAlpha((float) 0.0);
			noRouteFound = true;
			AppUtilities.showToast("No Route Found");

			PictureMarkerSymbol startSymbol = new PictureMarkerSymbol(getResources().getDrawable(R.drawable.pin_a));
			startSymbol.setOffsetY(startSymbol.getHeight() / 2);

			Graphic pinStart = new Graphic(startAddress.getPoint(), startSymbol);
			int startId = pinLayer.addGraphic(pinStart);

			TextView txtDistance = (TextView) getView().findViewById(R.id.text_distance);
			txtDistance.setText("N/A");
			TextView txtTime = (TextView) getView().findViewById(R.id.text_time);
			txtTime.setText("N/A");

			adapter.add("No Route Found", startId, "");
			// The extra hint row is added only when the static selectedWalkDist is non-null and
			// not "500".
			if (DirectionSearchOnItemSelectedListener.selectedWalkDist != null
					&& !DirectionSearchOnItemSelectedListener.selectedWalkDist.equals("500")) {
				adapter.add("There is no bus stop within walking distance of your Start Stop.\nPlease try again by increasing the walking distance.",
						startId, "");
			}
		}

		final ArrayList<String> list = new ArrayList<String>();

		if (!list.isEmpty()) {
			System.out.println();
			list.clear();
		}

		// Spinner entries run "Solution 1" to "Solution n" for a solution count of 1 to 3; any
		// other count leaves the spinner empty.
		if (GetPublicDirectionsTask.numOfSolReturned == 1) {
			list.add("Solution 1");
		} else if (GetPublicDirectionsTask.numOfSolReturned == 2) {
			list.add("Solution 1");
			list.add("Solution 2");
		} else if (GetPublicDirectionsTask.numOfSolReturned == 3) {
			list.add("Solution 1");
			list.add("Solution 2");
			list.add("Solution 3");
		}

		final ArrayAdapter<String> solAdapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_item, list);
		spinner2.setAdapter(solAdapter);
		// Redraws the picked solution from the task's static lists, adding in order the walking
		// start part, the main parts, the change parts and the walking end part, so idArr follows
		// the instruction order.
		spinner2.setOnItemSelectedListener(new OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {

				int selectedSolution = spinner2.getSelectedItemPosition();

				if (!noRouteFound) {
					if (selectedSolution == 0) {

						prd = GetPublicDirectionsTask.listofPRD.get(0);
						// Solution 0 is redrawn only when counter is non-zero. On the first
						// selection the graphics drawn during onProgressUpdate stay in place.
						// counter is incremented here and in the solution 1 and solution 2 branches.
						if (counter != 0) {
							counter++;
							hiddenSegmentsLayer.removeAll();
							routeLayer.removeAll();
							idArr.clear();

							Graphic segments = new Graphic(GetPublicDirectionsTask.listofWalkingStartRoute.get(0).getGeometry(),
									segmentHider);
							int id = hiddenSegmentsLayer.addGraphic(segments);
							routeLayer.addGraphic(GetPublicDirectionsTask.listofWalkingStartRoute.get(0));

							idArr.add(id);

							// listofMainRoute and listofChgBusRoute hold the solutions back to
							// back: solution 0 uses [0, mainSol1), solution 1 the next mainSol2
							// entries, solution 2 the next mainSol3.
							for (int i = 0; i < GetPublicDirectionsTask.mainSol1; i++) {
								Graphic segments1 = new Graphic(GetPublicDirectionsTask.listofMainRoute.get(i).getGeometry(), segmentHider);
								id = hiddenSegmentsLayer.addGraphic(segments1);
								routeLayer.addGraphic(GetPublicDirectionsTask.listofMainRoute.get(i));

								idArr.add(id);
							}

							for (int i = 0; i < GetPublicDirectionsTask.chgSol1; i++) {
								Graphic segments1 = new Graphic(GetPublicDirectionsTask.listofChgBusRoute.get(i).getGeometry(), segmentHider);
								id = hiddenSegmentsLayer.addGraphic(segments1);
								routeLayer.addGraphic(GetPublicDirectionsTask.listofChgBusRoute.get(i));

								idArr.add(id);
							}
							
							Graphic segments1 = new Graphic(GetPublicDirectionsTask.listofWalkingEndRoute.get(0).getGeometry(), segmentHider);
							id = hiddenSegmentsLayer.addGraphic(segments1);
							routeLayer.addGraphic(GetPublicDirectionsTask.listofWalkingEndRoute.get(0));

							idArr.add(id);
						}
						count = String.valueOf(counter);

					} else if (selectedSolution == 1) {
						// Bumping counter here makes a later pick of solution 0 redraw rather than
						// keep the first drawing.
						counter++;

						hiddenSegmentsLayer.removeAll();
						routeLayer.removeAll();
						idArr.clear();

						Graphic segments = new Graphic(GetPublicDirectionsTask.listofWalkingStartRoute.get(1).getGeometry(), segmentHider);
						int id = hiddenSegmentsLayer.addGraphic(segments);
						routeLayer.addGraphic(GetPublicDirectionsTask.listofWalkingStartRoute.get(1));

						idArr.add(id);

						// With mainSol1 = 2 and mainSol2 = 3, this loop draws indices 2, 3 and 4.
						for (int i = GetPublicDirectionsTask.mainSol1; i < GetPublicDirectionsTask.mainSol2 + GetPublicDirectionsTask.mainSol1; i++) {
							Graphic segments1 = new Graphic(GetPublicDirectionsTask.listofMainRoute.get(i).getGeometry(), segmentHider);
							id = hiddenSegmentsLayer.addGraphic(segments1);
							routeLayer.addGraphic(GetPublicDirectionsTask.listofMainRoute.get(i));

							idArr.add(id);
						}

						for (int i = GetPublicDirectionsTask.chgSol1; i < GetPublicDirectionsTask.chgSol2 + GetPublicDirectionsTask.chgSol1; i++) {
							Graphic segments1 = new Graphic(GetPublicDirectionsTask.listofChgBusRoute.get(i).getGeometry(), segmentHider);
							id = hiddenSegmentsLayer.addGraphic(segments1);
							routeLayer.addGraphic(GetPublicDirectionsTask.listofChgBusRoute.get(i));

							idArr.add(id);
						}
						
						Graphic segments1 = new Graphic(GetPublicDirectionsTask.listofWalkingEndRoute.get(1).getGeometry(), segmentHider);
						id = hiddenSegmentsLayer.addGraphic(segments1);
						routeLayer.addGraphic(GetPublicDirectionsTask.listofWalkingEndRoute.get(1));

						idArr.add(id);
						prd = GetPublicDirectionsTask.listofPRD.get(1);
						count = String.valueOf(counter);

					} else if (selectedSolution == 2) {
						counter++;

						hiddenSegmentsLayer.removeAll();
						routeLayer.removeAll();
						idArr.clear();

						Graphic segments = new Graphic(GetPublicDirectionsTask.listofWalkingStartRoute.get(2).getGeometry(), segmentHider);
						int id = hiddenSegmentsLayer.addGraphic(segments);
						routeLayer.addGraphic(GetPublicDirectionsTask.listofWalkingStartRoute.get(2));

						idArr.add(id);

						// Starts after the parts of solutions 0 and 1 and covers mainSol3 entries,
						// e.g. 2, 3 and 2 give indices 5 and 6.
						for (int i = GetPublicDirectionsTask.mainSol2 + GetPublicDirectionsTask.mainSol1; i < GetPublicDirectionsTask.mainSol3
								+ GetPublicDirectionsTask.mainSol2 + GetPublicDirectionsTask.mainSol1; i++) {
							Graphic segments1 = new Graphic(GetPublicDirectionsTask.listofMainRoute.get(i).getGeometry(), segmentHider);
							id = hiddenSegmentsLayer.addGraphic(segments1);
							routeLayer.addGraphic(GetPublicDirectionsTask.listofMainRoute.get(i));

							idArr.add(id);
						}

						for (int i = GetPublicDirectionsTask.chgSol2 + GetPublicDirectionsTask.chgSol1; i < GetPublicDirectionsTask.chgSol3
								+ GetPublicDirectionsTask.chgSol2 + GetPublicDirectionsTask.chgSol1; i++) {
							Graphic segments1 = new Graphic(GetPublicDirectionsTask.listofChgBusRoute.get(i).getGeometry(), segmentHider);
							id = hiddenSegmentsLayer.addGraphic(segments1);
							routeLayer.addGraphic(GetPublicDirectionsTask.listofChgBusRoute.get(i));

							idArr.add(id);
						}

						Graphic segments1 = new Graphic(GetPublicDirectionsTask.listofWalkingEndRoute.get(2).getGeometry(), segmentHider);
						id = hiddenSegmentsLayer.addGraphic(segments1);
						routeLayer.addGraphic(GetPublicDirectionsTask.listofWalkingEndRoute.get(2));

						idArr.add(id);
						prd = GetPublicDirectionsTask.listofPRD.get(2);
						count = String.valueOf(counter);

					}

					// Zooms to the merged envelope of every part now on routeLayer, with padding
					// 50.
					Envelope eve = new Envelope();
					Envelope NewEve = new Envelope();
					for (int id : routeLayer.getGraphicIDs()) {
						Polyline value2 = (Polyline) routeLayer.getGraphic(id).getGeometry();
						value2.queryEnvelope(eve);
						NewEve.merge(eve);
					}

					mMapView.setExtent(NewEve, 50);

					String distance = AppUtilities.convertDistance(prd.getDistance(), new LinearUnit(LinearUnit.Code.KILOMETER));
					TextView txtDistance = (TextView) getView().findViewById(R.id.text_distance);
					txtDistance.setText(distance);

					String time = AppUtilities.convertTime(prd.getDuration());
					TextView txtTime = (TextView) getView().findViewById(R.id.text_time);
					txtTime.setText(time);

					// The pins are drawn anew. The first pick kept onPostExecute's ids, whose first is its start pin.
					pinLayer.removeAll();
					if (selectedSolution == 0 && counter == 0)
						idArr.remove(0);

					PictureMarkerSymbol startSymbol = new PictureMarkerSymbol(getResources().getDrawable(R.drawable.pin_a));
					startSymbol.setOffsetY(startSymbol.getHeight() / 2);

					Graphic pinStart = new Graphic(prd.getStartPoint(), startSymbol);
					// The new start pin id is placed at index 0 of idArr below, so row 0 links to
					// pin A again.
					int startId = pinLayer.addGraphic(pinStart);

					PictureMarkerSymbol endSymbol = new PictureMarkerSymbol(getResources().getDrawable(R.drawable.pin_b));
					endSymbol.setOffsetY(endSymbol.getHeight() / 2);

					Graphic pinEnd = new Graphic(prd.getEndPoint(), endSymbol);
					pinLayer.addGraphic(pinEnd);

					idArr.add(0, startId);

					// Rows are cleared only when more than one exists.
					if (adapter.getCount() > 1) {
						adapter.removeAllItem();
					}
					
					System.out.println("BOBO    " + prd.getInstructions().size()  + "     " + idArr.size() + "    ");
					
					// Instruction i is paired with idArr entry i, as in the first drawing.
					for (int i = 0; i < prd.getInstructions().size(); i++) {
						adapter.add((String) prd.getInstructions().get(i), idArr.get(i), "");
					}

				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {

			}
		});

		// Runs once: removes the progress bar, shows menuContent's first child (the result view
		// once the bar is gone) and clears the selection.
		if (isProgress) {
			RelativeLayout menuContent = (RelativeLayout) getView().findViewById(R.id.menu_content);
			menuContent.removeView(getView().findViewById(android.R.id.progress));
			menuContent.getChildAt(0).setVisibility(View.VISIBLE);
			isProgress = false;
			this.selectedSegmentID = -1;
		}
	}

	/**
	 * Sets the arrows from where the visible rows sit: e.g. first 0, visible 5, total 5 disables
	 * both; first 3, visible 5, total 8 enables up and disables down. Hidden lists are ignored.
	 */
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

		if (view.isShown()) {
			switch (view.getId()) {
			case R.id.direction_list:

				ViewHolder viewHolder = (ViewHolder) view.getTag();
				ImageView up = viewHolder.arrowUp;
				ImageView down = viewHolder.arrowDown;

				// One past the last visible position; equal to totalItemCount when the last row is
				// in view.
				int lastItem = firstVisibleItem + visibleItemCount;

				if (firstVisibleItem == 0 && lastItem == totalItemCount) {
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
			}
		}

	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {

	}

	/**
	 * Closes the sliding menu, moves the highlight from the old overlay to the new one, tells the
	 * info fragment, zooms to the selection and opens a callout with the row text; callout clicks
	 * then reach onClick, which advances a step.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

		System.out.println("DirectionResult - ONITEMCLICKATBOTTOM");

		ViewHolder viewHolder = (ViewHolder) parent.getTag();
		viewHolder.scrollView.toggleMenu(false);

		hiddenSegmentsLayer.updateGraphic(this.selectedSegmentID, segmentHider);

		this.selectedSegmentID = (int) id;

		if (infoFrag != null) {
			infoFrag.setSelectedSegmentId(selectedSegmentID);
		}

		hiddenSegmentsLayer.updateGraphic((int) id, segmentShower);
		Graphic selected = hiddenSegmentsLayer.getGraphic(this.selectedSegmentID);

		// Stop rows carry pin ids, so when the overlay layer has no graphic for the id the pin
		// layer is tried.
		if (selected == null) {
			selected = pinLayer.getGraphic(this.selectedSegmentID);
		}

		mMapView.setExtent(selected.getGeometry(), 50);

		Point p = null;

		if (selected.getGeometry().getType() == Geometry.Type.POLYLINE) {
			Polyline line = (Polyline) selected.getGeometry();
			int count = line.getPointCount();

			// The callout sits on the middle vertex, e.g. 7 points give index 3, the fourth
			// vertex.
			p = line.getPoint(count / 2);
		} else if (selected.getGeometry().getType() == Geometry.Type.POINT) {
			p = (Point) selected.getGeometry();
		}

		if (p != null) {
			String text = adapter.getItem(position);
			mMapView.showCallout(p, text, null, null, null);
			mMapView.setCalloutClickListener(this);
		}

	}

}
