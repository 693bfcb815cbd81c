/*
 * Shows the results of a property purchase or rental search, both as a sectioned list in the
 * sliding menu and as pins on the map. onCreate adds two graphics layers and takes over the map's
 * single-tap listener. onCreateView reads the search arguments and starts one background query for
 * each non-empty group, private and HDB. The queries report back through the TaskListener methods:
 * each Property received becomes a pin and a list row, and a finished query moves the map and
 * shows a count fragment. Tapping a pin or a row opens a callout whose click starts the details
 * activity, and onDestroy cancels the queries and restores the map's earlier listeners.
 */
package com.gallelix.onemap.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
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
import com.esri.core.geometry.GeometryEngine;
import com.esri.core.geometry.Point;
import com.esri.core.map.Graphic;
import com.esri.core.symbol.PictureMarkerSymbol;
import com.gallelix.onemap.R;
import com.gallelix.onemap.activities.PropertyDetails;
import com.gallelix.onemap.listeners.TaskListener;
import com.gallelix.onemap.objectmodel.Property;
import com.gallelix.onemap.tasks.PropertyQueryTask;
import com.gallelix.onemap.tasks.PropertyRentalQueryTask;
import com.gallelix.onemap.utilities.AppUtilities;
import com.gallelix.onemap.utilities.MapUtilities;
import com.gallelix.onemap.widgets.IndexableListView;
import com.gallelix.onemap.widgets.MapView;
import com.gallelix.onemap.widgets.SlidingMenu;
import com.gallelix.onemap.widgets.adapters.PropertyAdapter;

import za.co.immedia.pinnedheaderlistview.PinnedHeaderListView;

public class PropertyResult extends BaseMenuPropRentResult 
		implements TaskListener, AbsListView.OnScrollListener, View.OnClickListener, OnSingleTapListener {
	private static final long	serialVersionUID			= 6953836170448834191L;
	/**
	 * Holds the list's two scroll arrows. It is stored as the list's tag in onCreateView so
	 * onScroll can reach them from the AbsListView it is handed.
	 */
	private static final class	ViewHolder					{
		private ImageView	arrowUp;
		private ImageView	arrowDown;
	}

	/**
	 * Handles taps in the sectioned list. A row tap reuses the map tap path, and a header tap
	 * scrolls the list to its section.
	 */
	private final class OnItemClickListener extends
		PinnedHeaderListView.OnItemClickListener						{
		@Override
		public void onItemClick(AdapterView<?> adapterView, View view, int section, int position,
				long id) {
			Property propertyInfo = adapter.getItem(section, position);
			Point schPoint = propertyInfo.getPoint();
			propertyInfo.getType();
			mMapView.zoomToScale(schPoint, MapUtilities.Scale.getScale(7));
			// Must be set before onSingleTap runs, because onSingleTap reads it to show this row's
			// property instead of the nearest pin, then resets it to 0.
			propertyUidSelected = propertyInfo.getUid();
			// The property's map point is turned into screen pixels so onSingleTap can be driven
			// as if the user had tapped the pin.
			Point screenPoint = mMapView.toScreenPoint(schPoint);

			// DO the single tap at the point
			onSingleTap((float) screenPoint.getX(), (float) screenPoint.getY());
			// Closes the menu so the map and its callout are visible.
			slidingMenu.toggleMenu(false);
		}		

		/**
		 * Turns a section index into a flat list position. The index itself counts one slot per
		 * earlier header, and the rows of every earlier section are added to it. Example: section
		 * 2, where sections 0 and 1 hold 3 and 4 rows, gives 2 + 3 + 4 = 9.
		 */
		@Override
		public void onSectionClick(AdapterView<?> adapterView, View view, int section, long id) {
			// look for the position
			int position = section;
			for (int i = 0; i < section; i++) {
				position += adapter.getCountForSection(i);
			}
			// set the section in the layout
			adapterView.setSelection(position);
		}
	}

	/**
	 * Argument key for the query type: "buy" selects purchase queries, and any other value selects
	 * rental queries.
	 */
	public static final String	PARAM_QUERYTYPE				= "QT";
	private SlidingMenu			slidingMenu;
	private PropertyAdapter		adapter;
	/**
	 * Uid of the property whose callout is showing, and -1 until one is chosen. onClick looks it
	 * up when the callout is clicked.
	 */
	private int					selectedUid					= -1;

	private GraphicsLayer		pinLayer;
	private GraphicsLayer		propertyLayer;
	private PictureMarkerSymbol	privateSymbol, hdbSymbol;
	private MapView				mMapView;

	/**
	 * Each task field holds at most one running query of its kind; starting a new one cancels the
	 * old one first.
	 */
	private PropertyQueryTask	aPropertyHDBSearch;
	private PropertyQueryTask	aPropertyPrivateSearch;
	
	private PropertyRentalQueryTask aRentalHDBSearch;
	private PropertyRentalQueryTask aRentalPrivateSearch;
	
	private String fromDate;
	private String toDate;
	private String lowPrice;
	private String highPrice;
	private String privateType;
	private String hdbType;	
	private String queryType;
	private String searchOption;
	private String optionValue;
	
	/**
	 * Static counts of the Property values received, split by group. They are reset when a search
	 * starts, passed to PropertyResultInfo, and also count values merged into an existing row by
	 * postal code.
	 */
	public static int NO_OF_HDB = 0;
	public static int NO_OF_PRIVATE = 0;
	/**
	 * The map's listeners from before this fragment, put back in onDestroy. prevSingleTapListener
	 * also receives taps that hit no pin.
	 */
	private View.OnClickListener prevCalloutClickListener;
	private OnSingleTapListener prevSingleTapListener;

	/**
	 * True while the spinner stands in for the result list; the first Property received clears it.
	 */
	private boolean isProgress;
	/**
	 * Whether a PropertyResultInfo has already been pushed, so a later finished query replaces it
	 * rather than stacking a second one.
	 */
	private boolean infoShown;

	/**
	 * Needs the activity to already contain the views mScrollView and mMapView. The two layers
	 * added here are removed again in onDestroy.
	 */
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.showMenuButton(true,1);
		slidingMenu = (SlidingMenu) getActivity().findViewById(R.id.mScrollView);

		mMapView = (MapView) getActivity().findViewById(R.id.mMapView);
		pinLayer = new GraphicsLayer();
		mMapView.addLayer(pinLayer);
		propertyLayer = new GraphicsLayer();
		mMapView.addLayer(propertyLayer);
		// Read before this fragment registers itself, so the stored listeners are the earlier ones
		// and not this fragment.
		prevCalloutClickListener = mMapView.getCalloutClickListener();
		prevSingleTapListener = mMapView.getOnSingleTapListener();
		mMapView.setOnSingleTapListener(this);

		privateSymbol = new PictureMarkerSymbol(getResources().getDrawable(
				R.drawable.property_private));
		hdbSymbol = new PictureMarkerSymbol(getResources().getDrawable(R.drawable.property_hdb));
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = super.onCreateView(inflater, container, savedInstanceState);
		// Adjust the position of content
		View tabTop = v.findViewById(R.id.tab_top);
		int tabHeight = tabTop.getMeasuredHeight();
		int padding = (int) (getResources().getDimension(R.dimen.menu_item_margin));
		RelativeLayout menuContent = (RelativeLayout)v.findViewById(R.id.menu_content);
		menuContent.setPadding(0, tabHeight - padding,0,0);
		
		// A spinner with the id android.R.id.progress, so onProgressUpdate can find it and remove
		// it once data arrives.
		ProgressBar pb = new ProgressBar(getActivity());
		pb.setIndeterminate(true);
		pb.setId(android.R.id.progress);
		isProgress = true;
		RelativeLayout.LayoutParams params = 
			new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		params.addRule(RelativeLayout.CENTER_IN_PARENT);
		pb.setLayoutParams(params);
		menuContent.addView(pb);
		
		
		// Inflated hidden; onProgressUpdate makes it visible when the first Property arrives.
		View resultView = inflater.inflate(R.layout.property_result, menuContent, false);
		resultView.setVisibility(View.GONE);
		
		adapter = new PropertyAdapter();
		IndexableListView propertyList = (IndexableListView) resultView.findViewById(R.id.property_list);
		propertyList.setAdapter(adapter);
		propertyList.setOnScrollListener(this);
		propertyList.setOnItemClickListener(new OnItemClickListener());

		ViewHolder viewHolder=new ViewHolder();
		viewHolder.arrowUp = ((ImageView)  resultView.findViewById(R.id.iv_arrow_up));
		viewHolder.arrowDown = ((ImageView)  resultView.findViewById(R.id.iv_arrow_down));			
		// The list's tag carries the arrow views for onScroll.
		propertyList.setTag(viewHolder);

		menuContent.addView(resultView);
		
		TextView text_propertyHeader_property = (TextView)resultView.findViewById(R.id.text_propertyHeader_property);
		TextView text_propertyHeader_rental = (TextView)resultView.findViewById(R.id.text_propertyHeader_rental);
		
		// An empty "U" or "H" argument means that group was not chosen, so no query starts for it.
		// onPostExecute relies on this when it works out how many finished queries to expect.
		if(this.getArguments() != null) {
			String point=this.getArguments().getString("cp");
			fromDate = this.getArguments().getString("stp");
			toDate = this.getArguments().getString("etp");
			lowPrice = this.getArguments().getString("sprice");
			highPrice = this.getArguments().getString("eprice");
			privateType = this.getArguments().getString("U");
			hdbType = this.getArguments().getString("H");
			queryType = this.getArguments().getString(PARAM_QUERYTYPE);
			
			searchOption = this.getArguments().getString("searchOption");
			optionValue = this.getArguments().getString("optionValue");
			

			// Cleared here so counts from an earlier search do not carry over.
			NO_OF_HDB = 0;
			NO_OF_PRIVATE = 0;
			
			TextView tv_searchBy = (TextView)resultView.findViewById(R.id.text_searchBy);
			TextView tv_search = (TextView)resultView.findViewById(R.id.text_search);
			
			
			// The purchase and rental branches differ only in their header, their task class and
			// their summary wording.
			if(queryType.equals("buy"))
			{
				text_propertyHeader_property.setVisibility(View.VISIBLE);
				text_propertyHeader_rental.setVisibility(View.GONE);
				if(!privateType.equals("")) {
					performPropertyPrivateQuery(point, privateType, 
							fromDate, toDate, lowPrice, highPrice, searchOption, optionValue);
				}

				if(!hdbType.equals("")) {
					performPropertyHDBQuery(point, hdbType, 
							fromDate, toDate, lowPrice, highPrice, searchOption, optionValue);
				}
				
				tv_searchBy.setText("Property purchase prices from " + fromDate + " to " + toDate);
				tv_search.setText("Price Range: "+getArguments().getString("PriceText"));
			}
			else
			{
				text_propertyHeader_property.setVisibility(View.GONE);
				text_propertyHeader_rental.setVisibility(View.VISIBLE);
				if(!privateType.equals("")) {
					performRentalPrivateQuery(point, privateType, 
							fromDate, toDate, lowPrice, highPrice, searchOption, optionValue);
				}
				if(!hdbType.equals("")) {
					performRentalHDBQuery(point, hdbType, 
							fromDate, toDate, lowPrice, highPrice, searchOption, optionValue);
				}
				tv_searchBy.setText("Property rental prices from " + fromDate + " to " + toDate);
				tv_search.setText("Price Range: "+getArguments().getString("PriceText"));
			}

		}
		return v;
	}

	/**
	 * Cancels any earlier private purchase query, then starts a new one. Its parameters are passed
	 * by position, with the group label "Private" in seventh place; the other three perform
	 * methods follow the same pattern with their own task and label.
	 */
	private void performPropertyPrivateQuery(String point, String type, 
			String fromDate, String toDate, String lowPrice, String highPrice,
			String searchoption, String optionValue) {
		if (aPropertyPrivateSearch != null) {
			aPropertyPrivateSearch.cancel(true);
			aPropertyPrivateSearch = null;
		}
		aPropertyPrivateSearch = new PropertyQueryTask(this);

		aPropertyPrivateSearch.execute(point, type, fromDate, toDate, lowPrice, highPrice, 
				"Private", searchoption, optionValue);
	}

	private void performPropertyHDBQuery(String point, String type, 
			String fromDate, String toDate, String lowPrice, String highPrice, 
			String searchOption, String optionValue) {
		if (aPropertyHDBSearch != null) {
			aPropertyHDBSearch.cancel(true);
			aPropertyHDBSearch = null;
		}
		aPropertyHDBSearch = new PropertyQueryTask(this);

		aPropertyHDBSearch.execute(point, type, fromDate, toDate, lowPrice, highPrice, 
				"HDB", searchOption, optionValue);
	}

	
	
	private void performRentalPrivateQuery(String point, String type, 
			String fromDate, String toDate, String lowPrice, String highPrice,
			String searchoption, String optionValue) {
		if (aRentalPrivateSearch != null) {
			aRentalPrivateSearch.cancel(true);
			aRentalPrivateSearch = null;
		}
		aRentalPrivateSearch = new PropertyRentalQueryTask(this);

		aRentalPrivateSearch.execute(point, type, fromDate, toDate, lowPrice, highPrice, 
				"Private", searchoption, optionValue);
	}

	private void performRentalHDBQuery(String point, String type, 
			String fromDate, String toDate, String lowPrice, String highPrice, 
			String searchOption, String optionValue) {
		if (aRentalHDBSearch != null) {
			aRentalHDBSearch.cancel(true);
			aRentalHDBSearch = null;
		}
		aRentalHDBSearch = new PropertyRentalQueryTask(this);

		aRentalHDBSearch.execute(point, type, fromDate, toDate, lowPrice, highPrice, 
				"HDB", searchOption, optionValue);
	}

	/**
	 * Cancels every query still held so none of them report to a destroyed fragment, then removes
	 * this fragment's layers, listeners and callout from the shared map.
	 */
	public void onDestroy() {
		super.onDestroy();
		if (aPropertyPrivateSearch != null) {
			aPropertyPrivateSearch.cancel(true);
		}
		if (aPropertyHDBSearch != null) {
			aPropertyHDBSearch.cancel(true);
		}
		
		if (aRentalPrivateSearch != null) {
			aRentalPrivateSearch.cancel(true);
		}
		
		if (aRentalHDBSearch != null) {
			aRentalHDBSearch.cancel(true);
		}
		
		mMapView.removeLayer(pinLayer);
		mMapView.removeLayer(propertyLayer);
		mMapView.setCalloutClickListener(prevCalloutClickListener);
		mMapView.setOnSingleTapListener(prevSingleTapListener);
		mMapView.getCallout().animatedHide();
	}

	
	/**
	 * No setup is needed before a query runs.
	 */
	@Override
	public void onPreExecute(Class<?> cname) {
	}

	/**
	 * Number of onPostExecute calls seen by this fragment, compared in onPostExecute with the
	 * number of queries started.
	 */
	int searchCount = 0;
	/**
	 * Each published Property is counted by group. If no row yet has its postal code, it becomes a
	 * pin and a row; otherwise its type is added to the existing row, so each postal code gets one
	 * pin. The first Property also swaps the spinner for the list.
	 */
	@Override
	public void onProgressUpdate(Class<?> cname, Object... values) {
		for (Object value : values) {
			if (value instanceof Property) {
				if(isProgress) {
					RelativeLayout menuContent = (RelativeLayout)this.getView().findViewById(R.id.menu_content);
					menuContent.removeView(this.getView().findViewById(android.R.id.progress));
					// After the spinner is removed, the first remaining child of menu_content is
					// made visible.
					menuContent.getChildAt(0).setVisibility(View.VISIBLE);
					isProgress = false;
				}

				Property p = (Property) value;
				Graphic propertyGraphic;
				if (getGroupString(p.getType()).equals("Private")) {
					propertyGraphic = new Graphic(p.getPoint(), privateSymbol);
					NO_OF_PRIVATE++;
				} else {
					propertyGraphic = new Graphic(p.getPoint(), hdbSymbol);
					NO_OF_HDB++;
				}

				//add only if there is no same postal code, else update the group of property
				if(adapter.findItemByPostalCode(p.getPostalCode()) == null)
				{
					// The layer's graphic id becomes the property's uid; onSingleTap and onClick
					// use it to map a pin back to its row.
					int id = propertyLayer.addGraphic(propertyGraphic);
					p.setUid(id);
					adapter.addItem(p);
				}
				else
				{
					adapter.findItemByPostalCode(p.getPostalCode()).addType(p.getType());
				}
			}
		}		
	}

	/**
	 * Runs once for each finished query. A Property result centres the map, closes the menu, shows
	 * the count fragment and caps the zoom. Other results only add to searchCount.
	 */
	@Override
	public void onPostExecute(Class<?> cname, Object result) {
		if (result instanceof Property) {
			
			// "cp" holds "x,y" in map units. Example: "100,200" gives the point (100, 200), shown
			// with an extent of 4000. Without it, the map zooms to scale 0 around a fixed point
			// projected into the map's spatial reference.
			if(getArguments().getString("cp")!=null){
				double x = Double.parseDouble(getArguments().getString(
						"cp").split(",")[0]);
				double y = Double.parseDouble(getArguments().getString(
						"cp").split(",")[1]);
				Point fromPoint = new Point(x, y);
				this.mMapView.setExtent(fromPoint, 4000);
			}else{
				MapView mMapView=(MapView)this.getActivity().findViewById(R.id.mMapView);
				Point point = GeometryEngine.project(
						103.81146240234375, 1.3636513948440552
						, mMapView.getSpatialReference());
				mMapView.zoomToScale(point, MapUtilities.Scale.getScale(0));
			}
			slidingMenu.toggleMenu(false);

			PropertyResultInfo infoFrag = new PropertyResultInfo();
			Bundle infoBundle = new Bundle();
			infoBundle.putString("noOfHDB", String.valueOf(NO_OF_HDB));
			infoBundle.putString("noOfPrivate", String.valueOf(NO_OF_PRIVATE));
			infoFrag.setArguments(infoBundle);

			String infoTag = infoFrag.getClass().getName();
			// Popping the earlier count entry, inclusive, before adding the new one means a second
			// finished query replaces the first query's counts.
			if (infoShown) {
				getFragmentManager().popBackStack(infoTag, FragmentManager.POP_BACK_STACK_INCLUSIVE);
			}
			infoShown = true;
			FragmentTransaction fragTransaction = getFragmentManager().beginTransaction();
			fragTransaction.replace(R.id.infoContainer, infoFrag, infoTag);
			fragTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
			fragTransaction.addToBackStack(infoTag);
			fragTransaction.commit();

			mMapView.setMaxScale(MapUtilities.Scale.getScale(6));
		}
		// Counts finished searches. "No Result" and the step back happen only when the last
		// search started (one per ticked group) finishes and the layer is still empty.
		searchCount++;
		// Example: if only private is chosen, hdbType is empty, so one finished query is expected;
		// if both are chosen, two are expected. With two, the first empty finish does not pop
		// back, and the second does.
		if (propertyLayer.getNumberOfGraphics() == 0 && searchCount==(privateType.equals("") || hdbType.equals("") ? 1 : 2)) {
			AppUtilities.backOneStack(this.getFragmentManager());
			AppUtilities.showToast("No Result");
		} else {
			super.showMenuButton(true,2);
		}
	}

	/**
	 * Switches each arrow between enabled and disabled images depending on whether the list can
	 * scroll that way. lastItem is one past the last visible row. Example: first=0, visible=8,
	 * total=8 means both are disabled; first=3, visible=8, total=11 means the end is reached, so
	 * up is enabled and down is disabled.
	 */
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		if (view.isShown()) {
			switch (view.getId()) {
				case R.id.property_list:
					ViewHolder viewHolder=(ViewHolder) view.getTag();
					ImageView up=viewHolder.arrowUp;
					ImageView down=viewHolder.arrowDown;
					int lastItem=firstVisibleItem + visibleItemCount;
	
					//if both are visible
					if (firstVisibleItem == 0 && lastItem== totalItemCount) {
						up.setImageDrawable(getResources().getDrawable(R.drawable.ic_arrow_up_disabled));
						down.setImageDrawable(getResources().getDrawable(R.drawable.ic_arrow_down_disabled));
	
					} else if (lastItem == totalItemCount) {
						//if end reaches
						up.setImageDrawable(getResources().getDrawable(R.drawable.ic_arrow_up_enabled));
						down.setImageDrawable(getResources().getDrawable(R.drawable.ic_arrow_down_disabled));
	
					} else if (firstVisibleItem == 0) {
						//if start reached
						up.setImageDrawable(getResources().getDrawable(R.drawable.ic_arrow_up_disabled));
						down.setImageDrawable(getResources().getDrawable(R.drawable.ic_arrow_down_enabled));
	
					} else {
						//if both are in middle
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
	 * Only callout clicks are handled; onSingleTap registers this fragment as the callout
	 * listener. The details screen gets the property's address and type plus the same date, price
	 * and query-type filters that this search used.
	 */
	@Override
	public void onClick(View v) {
		v.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
		switch (v.getId()) {
			case R.id.callout:
				Property propertyInfo = adapter.findItemById(selectedUid);
				if (propertyInfo != null) {
					Intent intent = new Intent(getActivity(), PropertyDetails.class);
					intent.putExtra("pc", propertyInfo.getPostalCode());
					intent.putExtra("pn", propertyInfo.getBlock());
					intent.putExtra("sn", propertyInfo.getRoad());
					intent.putExtra("pt", propertyInfo.getType());
					
					intent.putExtra("stp", fromDate);
					intent.putExtra("etp", toDate);
					intent.putExtra("sprice", lowPrice);
					intent.putExtra("eprice", highPrice);
					
					intent.putExtra("QT", queryType);
					
					// "HU" carries "U" for private or "H" for HDB, the same letters used as the
					// argument keys for the two group types.
					if(getGroupString(propertyInfo.getType()).equals("Private")) {
						intent.putExtra("HU", "U");
					}
					else {
						intent.putExtra("HU", "H");
					}
					
					getActivity().startActivity(intent);
				}
				break;
		}
	}

	/**
	 * A non-zero value means onSingleTap was called from a list row, not from a real tap.
	 */
	int propertyUidSelected = 0;
	@Override
	public void onSingleTap(float x, float y) {
		Log.i("Point","onSingleTap: "+x+","+y);
		final int[] graphicIds;
		if (propertyUidSelected != 0) {
			// A row tap searches a 100-pixel radius and allows every graphic, so the hit test
			// succeeds around the pin just zoomed to. A real tap takes only the nearest graphic
			// within 50 pixels.
			graphicIds = propertyLayer.getGraphicIDs(x, y, 100, propertyLayer.getNumberOfGraphics());
		} else {
			graphicIds = propertyLayer.getGraphicIDs(x, y, 50, 1);
		}
		
		if (graphicIds != null && graphicIds.length > 0) {
			Property propertyInfo;
			if (propertyUidSelected != 0) {		
				// A property's uid is its pin's graphic id, so the clicked row's property is looked
				// up by it, and shown even when none of the pins in reach is it.
				selectedUid = propertyUidSelected;
				propertyInfo = adapter.findItemById(selectedUid);
			} else {
				propertyInfo = adapter.findItemById(graphicIds[0]);	
				selectedUid = graphicIds[0];
			}
			
			Point propertyPoint = propertyInfo.getPoint();			
			String block = AppUtilities.capitalizeFully(propertyInfo.getBlock());
			String road = AppUtilities.capitalizeFully(propertyInfo.getRoad());
			
			// capitalizeFully may return null, and the title builds on empty text in that case.
			if (block == null) {
				block = "";
			}
			if (road == null) {
				road = "";
			}
			String title;
			// A private title puts the road on a second line; an HDB title keeps block and road on
			// one line.
			if (getGroupString(propertyInfo.getType()).equals("Private")) {
				title = block+",\n"+road;
			} else {
				title = block+" "+road;
			}
			String subtitle = "Singapore "+propertyInfo.getPostalCode();			
			mMapView.setCalloutClickListener(this);
			mMapView.showCalloutPropRental(propertyPoint, title, subtitle, null, null);
			
			// Reset so the next real tap uses the 50-pixel nearest-pin search.
			propertyUidSelected = 0;
			
		} else {
			propertyUidSelected = 0;
			// No pin was hit, so the tap goes to the map's earlier listener and keeps its earlier
			// behaviour working.
			prevSingleTapListener.onSingleTap(x, y);
		}
		
	}
	
	/**
	 * Returns "Private" if the type string contains any of L, N or E, and "HDB" otherwise.
	 * Example: "E" gives "Private" and "ABC" gives "HDB".
	 */
	public static String getGroupString(String type) {
		if (type.indexOf("L") == -1 && type.indexOf("N") == -1 && type.indexOf("E") == -1) {
			return "HDB";
		} else {
			return "Private";
		}
	}
}
