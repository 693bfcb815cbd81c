/*
 * Lets the user pick a bus service from a sectioned, fast-scrolling list filled from the local bus
 * database, and returns the choice to the calling activity. The list starts with every bus. Each
 * edit of the search field replaces the adapter data with the database's matches for the whole
 * typed text. Tapping a row puts its service in a "Bus" extra, sets RESULT_OK and finishes the
 * activity. Tapping a section header jumps to that section and hides the keyboard, and the menu
 * button acts as back.
 */
package com.gallelix.onemap.fragments;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.HapticFeedbackConstants;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.gallelix.onemap.R;
import com.gallelix.onemap.objectmodel.BusQueryResult;
import com.gallelix.onemap.sqlite.BusDBHandler;
import com.gallelix.onemap.utilities.AppUtilities;
import com.gallelix.onemap.widgets.IndexableListView;
import com.gallelix.onemap.widgets.SearchEditText;
import com.gallelix.onemap.widgets.adapters.BusSearchAdapter;

import za.co.immedia.pinnedheaderlistview.PinnedHeaderListView;

@SuppressLint("InlinedApi")
public class BusSearch extends BaseMenu implements TextWatcher  {

	private IndexableListView searchList;
	private BusSearchAdapter adapter;
	private BusDBHandler dbHandler;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The second call sets the whole mode again, so the effective mode is a hidden keyboard
		// plus ADJUST_NOTHING, which stops the keyboard resizing or panning the layout.
		getActivity().getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		getActivity().getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN
						| WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = super.onCreateView(inflater, container, savedInstanceState);

		// Set content margin
		int padding = (int)getResources().getDimension(R.dimen.menu_item_margin);
		RelativeLayout rl = (RelativeLayout)v.findViewById(R.id.menu_content);
		rl.setPadding(0, padding, 0, 0);
		inflater.inflate(R.layout.bus_search, rl);

		// create database
		dbHandler = new BusDBHandler(getActivity());
		
		// Only logs how many buses the database holds; an empty result still builds an adapter,
		// just with no rows.
		if (dbHandler.retrieveAllBuses().size() == 0){
			Log.i("ErrorBusService","BusSearch.java - dbHandler.retrieveAllBuses().size is 0");
		}
		else {
			Log.i("ErrorBusService","BusSearch.java - dbHandler.retrieveAllBuses().size is " + dbHandler.retrieveAllBuses().size());
		}
		adapter = new BusSearchAdapter(dbHandler.retrieveAllBuses());
		System.out.println("ADAPTERRRRRRRR COUNT LELELLL " + adapter.getCount());
		
		searchList = (IndexableListView)rl.findViewById(R.id.search_list);
		searchList.setFastScrollEnabled(true);
		searchList.setAdapter(adapter);
		searchList.setOnItemClickListener(new OnItemClickListener());
		
		// Single row of tab_top height
		View tabTop = v.findViewById(R.id.tab_top);
		int tabWidth = tabTop.getMeasuredWidth();
		int tabHeight = tabTop.getMeasuredHeight();

		SearchEditText etSearch = (SearchEditText) rl.findViewById(R.id.et_search);
		etSearch.addTextChangedListener(this);

		LinearLayout.LayoutParams etParams = (LinearLayout.LayoutParams) etSearch.getLayoutParams();
		// Starts the search field past the tab: for padding 8 and tab width 40, the left margin is
		// 2*8+40 = 56 and the right margin is 8.
		etParams.setMargins((2 * padding) + tabWidth, 0, padding, 0);

		// measure(0, 0) passes unspecified specs, so the field reports its natural height before
		// layout.
		etSearch.measure(0, 0);
		int searchHeight = etSearch.getMeasuredHeight();

		LinearLayout.LayoutParams lvParams = (LinearLayout.LayoutParams) searchList.getLayoutParams();
		// Pulls the list up under the search field so it starts level with the tab's bottom. A tab
		// height of 100, search height of 40 and padding of 8 give a top margin of 52. The margin
		// turns negative when the field plus padding is taller than the tab.
		lvParams.setMargins(0, tabHeight - searchHeight - padding, 0, 0);

		return v;
	}

	@Override
	protected void onMenuPressed() {
		getActivity().onBackPressed();
	}

	private class OnItemClickListener extends PinnedHeaderListView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> adapterView, View view, int section, int position, long id) {
			view.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);

			// Section and position index into the adapter's sections, not into a flat row count.
			BusQueryResult result = adapter.getItem(section, position);
			Intent intent = new Intent();
			intent.putExtra("Bus", result.getBusService());
			Log.i("ErrorBusService","BusSearch - Section & Position: " + section + ", " + position);
			Log.i("ErrorBusService","BusSearch - Result.getBusService(): " + result.getBusService());
			
			getActivity().setResult(Activity.RESULT_OK, intent);
			getActivity().finish();
		}

		@Override
		public void onSectionClick(AdapterView<?> adapterView, View view, int section, long id) {
			int position = adapter.getPositionForSection(section);
			adapterView.setSelection(position);

			View v = getView().findViewById(R.id.et_search);
			v.clearFocus();
			AppUtilities.hideKeyboard(v.getWindowToken());
		}
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {

	}

	@Override
	public void afterTextChanged(Editable s) {
		// Each change queries the database again with the full current text.
		adapter.setData(dbHandler.retrieveBuses(s.toString()));
	}
}
