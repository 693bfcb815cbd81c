/*
 * Runs a paged business search by name, code and status, lists the results, and marks a chosen
 * business on the map before opening its details. onCreateView reads the search arguments and
 * starts page 1. searchByName launches a BizGetByNameTask with this fragment as listener, and
 * onPostExecute fills four parallel lists, the list adapter and the page label from the response.
 * The prev/next buttons change currentPageCount and search again. The static getByNameLayer holds
 * at most one marker, and its graphic count tells the item click and onMenuPressed how many
 * back-stack entries to pop.
 */
package com.gallelix.onemap.fragments;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.esri.android.map.GraphicsLayer;
import com.esri.core.geometry.Point;
import com.esri.core.map.Graphic;
import com.esri.core.symbol.SimpleMarkerSymbol;
import com.gallelix.onemap.R;
import com.gallelix.onemap.listeners.TaskListener;
import com.gallelix.onemap.objectmodel.BizGetByName;
import com.gallelix.onemap.tasks.BizGetByNameTask;
import com.gallelix.onemap.utilities.AppUtilities;
import com.gallelix.onemap.utilities.MapUtilities;
import com.gallelix.onemap.widgets.Compass;
import com.gallelix.onemap.widgets.MapView;
import com.gallelix.onemap.widgets.SlidingMenu;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Fragment to show Biz_GetByName
 */
public class BizGetByNameF extends BaseMenu implements TaskListener,View.OnClickListener {

	private String name;
	private String code;
	private String status;
	private TextView btn_prev;
	private TextView btn_next;
	private TextView tv_page;
	/**
	 * Semi-transparent green circle (alpha 200 of 255, size 30) used for the single marker drawn
	 * on getByNameLayer.
	 */
	private SimpleMarkerSymbol unitSymbol;

	/** graphics layer for the selected search result **/
	public static GraphicsLayer getByNameLayer;
	
	private ArrayAdapter<String> listAdapter;
	private LinearLayout ll_result;
	private TextView tv_no_unit_found;
	private SlidingMenu slidingMenu;
	private MapView mMapView;
	private RelativeLayout rl_progressBar;
	
	/**
	 * 1-based page currently shown; it is sent to the task as a string with each search.
	 */
	int currentPageCount = 1;
	/**
	 * Page count taken from the last non-empty response; it stays 0 until one arrives.
	 */
	int totalPage = 0;
	
	BizGetByNameTask bizGetNameTask;
	ListView listView;
	/**
	 * All four lists are filled in the same loop from one response, so one list position names the
	 * same business in every list and in the response.
	 */
	ArrayList<String> unitList = new ArrayList<String>();
	ArrayList<String> indCatList = new ArrayList<String>();
	ArrayList<String> priActList = new ArrayList<String>();
	ArrayList<String> regNoList = new ArrayList<String>();

	Compass mCompass;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		slidingMenu = (SlidingMenu) getActivity().findViewById(R.id.mScrollView);		
		// Initiate mapview
		mMapView = (MapView) getActivity().findViewById(R.id.mMapView);
		// Add graphic layer
		if (getByNameLayer != null) {
			mMapView.removeLayer(getByNameLayer);
		}
		getByNameLayer = new GraphicsLayer();
		// The previous layer is removed and a new one is added each time this fragment is created.
		// The static field always points to the latest one, which the item clicks and onMenuPressed read.
		mMapView.addLayer(getByNameLayer);
		unitSymbol = new SimpleMarkerSymbol(Color.argb(200, 89, 220, 33), 30, SimpleMarkerSymbol.STYLE.CIRCLE);

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// get standard behavior from super class, which includes menu and arrow navigation button functionality
		View v = super.onCreateView(inflater, container, savedInstanceState);
		// Get relative Layout id tab top
		View tabTop = v.findViewById(R.id.tab_top);
		// Get the height of the relative layout
		int tabHeight = tabTop.getMeasuredHeight();
		// Get margin for content
		int padding = (int) getResources().getDimension(
				R.dimen.menu_item_margin);
		//get relative layout, define padding as margin for content
		RelativeLayout rl = (RelativeLayout) v.findViewById(R.id.menu_content);
		// Top padding is the measured tab height minus the item margin; left and right padding use
		// the margin itself.
		rl.setPadding(padding, tabHeight - padding, padding, 0);
		// set view for frame layout
		inflater.inflate(R.layout.biz_get_by_name, rl);
		mCompass = (Compass) getActivity().findViewById(R.id.mCompass);
		// The compass stays hidden while this list is up; onMenuPressed and the empty-result
		// branch show it again.
		mCompass.setVisibility(View.GONE);
		rl_progressBar = (RelativeLayout) v.findViewById(R.id.rl_progressBar);
		// The spinner shows until onPostExecute hides it, and the results block stays hidden until
		// a non-empty page arrives.
		rl_progressBar.setVisibility(View.VISIBLE);
		ll_result = (LinearLayout) v.findViewById(R.id.ll_result);
		ll_result.setVisibility(View.GONE);
		listView = (ListView) v.findViewById(R.id.list);
		tv_no_unit_found = (TextView) v.findViewById(R.id.tv_no_unit_found);
		tv_page = (TextView) v.findViewById(R.id.tv_page);
		btn_next = (TextView) v.findViewById(R.id.btn_next);
		btn_prev = (TextView) v.findViewById(R.id.btn_prev);
		btn_next.setOnClickListener(this);
		btn_prev.setOnClickListener(this);
		//get search parameters from arguments
		if (getArguments() != null) {
			name = getArguments().getString("name");
			code = getArguments().getString("code");
			status = getArguments().getString("status");
		}

		// Each new view restarts at page 1, even if the fragment had paged further before.
		currentPageCount = 1;//search by name
		searchByName(name,code,status,currentPageCount);
		return v;
	}

	@Override
	public void onClick(View v) {
		
		// The spinner is shown before the button check; the else branches hide it again when no
		// search is started.
		rl_progressBar.setVisibility(View.VISIBLE);
		
		switch (v.getId()) {
		case R.id.btn_prev:
			// On page 1 there is no earlier page, so no search is started.
			if (currentPageCount != 1) {
				currentPageCount--;
				searchByName(name, code, status, currentPageCount);
			} else {
				rl_progressBar.setVisibility(View.GONE);
			}	
			break;
		case R.id.btn_next:
			// At the last page no search runs; on page 3 of 3, for example, the tap only hides the
			// spinner.
			if (currentPageCount != totalPage) {
				currentPageCount++;
				searchByName(name, code, status, currentPageCount);
			} else {
				rl_progressBar.setVisibility(View.GONE);
			}	
			break;

		default:
			break;
		}	
	}
	
	
	@Override
	public void onPreExecute(Class<?> cname) {
	}

	@Override
	public void onProgressUpdate(Class<?> cname, Object... values) {
		
	}

	@Override
	public void onPostExecute(Class<?> cname, Object result) {
		// A result of any other type is ignored, apart from hiding the spinner at the end.
		if (result instanceof BizGetByName) {
			//have to use final since using in inner class
			final BizGetByName b = (BizGetByName) result;
			
			//clear Array Lists everytime response is retrieved
			unitList.clear();
			indCatList.clear();
			priActList.clear();
			regNoList.clear();
			
			if (b.getByName().size() > 0 ) {
				// Pages hold 20 items and the count is rounded up: a total of 45 gives 45 / 20 = 2
				// with remainder 5, so totalPage becomes 3. A total that is not an integer string
				// makes parseInt throw NumberFormatException.
				totalPage = Integer.parseInt(b.getTotalUnit())/20; // 20 items for each page
				if ((Integer.parseInt(b.getTotalUnit()) % 20) != 0){
					totalPage++;
				}
				tv_page.setText(currentPageCount + " / " + totalPage);
				
				for (int i = 0; i < b.getByName().size(); i++) {
					// Names are shown through capitalizeFully; the category and activity strings
					// are capitalised later, when the details bundle is built.
					unitList.add(AppUtilities.capitalizeFully((b.getByName().get(i).get("NM")).toString()));
					indCatList.add((b.getByName().get(i).get("INDCD")).toString());
					priActList.add((b.getByName().get(i).get("CTG")).toString());
					regNoList.add((b.getByName().get(i).get("RNO")).toString());
				}

				listAdapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1, android.R.id.text1,unitList);
				listView.setAdapter(listAdapter);
				// The listener captures b, so a tap reads coordinates from the same response that
				// filled the adapter.
				listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {

						// A graphic left from an earlier tap means that tap also committed an info
						// fragment to the back stack, so one entry is popped before the new one is
						// added.
						if (getByNameLayer.getNumberOfGraphics() > 0) {
							AppUtilities.backOneStack(getFragmentManager());
						}
						// Clearing first keeps a single marker on the layer.
						getByNameLayer.removeAll();

						String xCoordinate = b.getByName().get(position).get("X");
						String yCoordinate = b.getByName().get(position).get("Y");

						// X and Y arrive as strings; a value that is not a number makes
						// parseDouble throw.
						double x = Double.parseDouble(xCoordinate);
						double y = Double.parseDouble(yCoordinate);

						Point p = new Point(x, y);
						// add them to the layer
						getByNameLayer.addGraphic(new Graphic(p, unitSymbol));
						// zoom to that point in the map

						mMapView.zoomToScale(p, MapUtilities.Scale.getScale(7));
						mMapView.toScreenPoint(p);

						//minimize slide menu
						slidingMenu.toggleMenu(false);

						// The details fragment receives display values from the parallel lists at
						// the tapped position, with typeOfService set to Name.
						BizQueryMapInfo infoFrag = new BizQueryMapInfo();
						Bundle infoBundle = new Bundle();
						infoBundle.putString("typeOfService", "Name");
						infoBundle.putString("name", unitList.get(position));
						infoBundle.putString("industryCategory",
								AppUtilities.capitalizeFully(indCatList.get(position)));
						infoBundle.putString("priActivity",
								AppUtilities.capitalizeFully(priActList.get(position)));
						infoBundle.putString("regNo", regNoList.get(position));
						infoFrag.setArguments(infoBundle);
						String infoTag = infoFrag.getClass().getName();

						// get fragment manager
						FragmentTransaction fragTransaction = getFragmentManager().beginTransaction();

						// change fragment and add to back stack
						fragTransaction.replace(R.id.infoContainer, infoFrag,
								infoTag);
						fragTransaction
								.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
						// This back-stack entry is what the graphic-count checks in the item click
						// and in onMenuPressed account for.
						fragTransaction.addToBackStack(infoTag);
						fragTransaction.commit();
						
					}

				});

				if (unitList.size() != 0) {
					tv_no_unit_found.setVisibility(View.GONE);
					ll_result.setVisibility(View.VISIBLE);
				} else {
					// display "No Unit Found"
					tv_no_unit_found.setVisibility(View.VISIBLE);
					ll_result.setVisibility(View.GONE);
				}
				
				// With a single page both buttons are hidden; otherwise nextPrevVisibility sets
				// them from currentPageCount.
				if (totalPage == 1) {
					btn_prev.setVisibility(View.INVISIBLE);
					btn_next.setVisibility(View.INVISIBLE);
				} else {
					nextPrevVisibility(); //populate the next/prev buttons accordingly
				}
					
			}
			
			else {
				// An empty page leaves this fragment: one back-stack entry is popped, the compass
				// returns and a toast reports no result.
				AppUtilities.backOneStack(getFragmentManager());
				mCompass.setVisibility(View.VISIBLE);
				AppUtilities.showToast("No Result");
			}
		}	
		rl_progressBar.setVisibility(View.GONE);
	}
	
	
	@Override
	protected void onMenuPressed() {
		// With a marker shown, an info fragment sits above this one, so two entries are popped;
		// without a marker only one is.
		if (getByNameLayer.getNumberOfGraphics() > 0) {
			AppUtilities.backTwoStack(getFragmentManager());
		} else {
			// Go back to previous fragment
			AppUtilities.backOneStack(getFragmentManager());
		}
		getByNameLayer.removeAll();
		mCompass.setVisibility(View.VISIBLE);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// A search that is still running when the fragment is destroyed is cancelled.
		if (bizGetNameTask != null) {
			bizGetNameTask.cancel(true);
		}
	}
	
	
	/*
	 * Async task to call Search By Name
	 */
	public void searchByName(String name, String code, String status, int currentPageCount) {
		// Any earlier search is cancelled first, so rapid prev/next taps leave only the newest
		// page request running.
		if (bizGetNameTask != null) {
			bizGetNameTask.cancel(true);
			bizGetNameTask = null;
		}
		bizGetNameTask = new BizGetByNameTask(this);
		bizGetNameTask.execute(name, code, status, String.valueOf(currentPageCount));
	}
	
	/*
	 * Shows or hides the prev/next buttons according to the current page
	 */
	public void nextPrevVisibility() {
		
		// The three checks run in order and the last one wins on the final page: on page 3 of 3
		// the second check shows both buttons and the third hides next.
		if (currentPageCount == 1) {
			btn_prev.setVisibility(View.INVISIBLE);
			btn_next.setVisibility(View.VISIBLE);
		}
		
		if (currentPageCount > 1) {
			btn_prev.setVisibility(View.VISIBLE);
			btn_next.setVisibility(View.VISIBLE);
		}
		
		if (currentPageCount == totalPage) {
			btn_prev.setVisibility(View.VISIBLE);
			btn_next.setVisibility(View.INVISIBLE);
		}
		
	}
	
}
