/*
 * Lets the user pick a school from a local database and returns its postal code to the calling
 * activity. The list starts with every school, and each edit of the search box reruns the database
 * query with the typed text and replaces the adapter's data. Tapping a school sets RESULT_OK with
 * a POSTAL_CODE extra and finishes the activity. Tapping a section header jumps to that section
 * and hides the keyboard, and the menu button acts as back.
 */
package com.gallelix.onemap.fragments;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.HapticFeedbackConstants;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.gallelix.onemap.R;
import com.gallelix.onemap.objectmodel.SchoolQueryResult;
import com.gallelix.onemap.sqlite.SchoolsDBHandler;
import com.gallelix.onemap.utilities.AppUtilities;
import com.gallelix.onemap.widgets.IndexableListView;
import com.gallelix.onemap.widgets.SearchEditText;
import com.gallelix.onemap.widgets.adapters.SchoolSearchAdapter;

import za.co.immedia.pinnedheaderlistview.PinnedHeaderListView;

@SuppressLint("InlinedApi")
public class SchoolSearch extends BaseMenu implements TextWatcher {
	private SchoolsDBHandler dbHandler;
	private SchoolSearchAdapter adapter;
	private IndexableListView searchList;

	@Override
	@SuppressWarnings("deprecation")
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		getActivity()
				.getWindow()
				.setSoftInputMode(
						WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		// This call replaces the mode set just above, keeping the keyboard hidden on entry and the
		// layout unresized when the keyboard opens.
		getActivity().getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN
						| WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = super.onCreateView(inflater, container, savedInstanceState);

		int padding = (int) getResources().getDimension(
				R.dimen.menu_item_margin);
		RelativeLayout rl = (RelativeLayout) v.findViewById(R.id.menu_content);
		rl.setPadding(0, padding, 0, 0);
		inflater.inflate(R.layout.school_search, rl);

		// The handler is kept so that afterTextChanged can run filtered queries.
		dbHandler = new SchoolsDBHandler(getActivity());
		adapter = new SchoolSearchAdapter(dbHandler.retrieveAllSchools());

		searchList = (IndexableListView) rl.findViewById(R.id.search_list);
		searchList.setFastScrollEnabled(true);
		searchList.setAdapter(adapter);
		searchList.setOnItemClickListener(new OnItemClickListener());
		
		System.out.println("ADAPTERRRRRRRR SCHOOL COUNT LELELLL "+adapter.getCount());

		final View tabTop = v.findViewById(R.id.tab_top);
		// The tab size places the search box to the right of the tab and pulls the list up under
		// it. For example, a tab height of 120, a search height of 60 and a padding of 10 give the
		// list a top margin of 50.
		int tabWidth = tabTop.getMeasuredWidth();
		int tabHeight = tabTop.getMeasuredHeight();

		SearchEditText etSearch = (SearchEditText) rl
				.findViewById(R.id.et_search);
		etSearch.addTextChangedListener(this);

		LinearLayout.LayoutParams etParams = (LinearLayout.LayoutParams) etSearch
				.getLayoutParams();
		etParams.setMargins(padding * 2 + tabWidth, 0, padding, 0);
		// measure(0, 0) uses UNSPECIFIED specs, which yields the box's natural height before
		// layout.
		etSearch.measure(0, 0);
		int searchHeight = etSearch.getMeasuredHeight();

		LinearLayout.LayoutParams lvParams = (LinearLayout.LayoutParams) searchList
				.getLayoutParams();
		lvParams.setMargins(0, tabHeight - searchHeight - padding, 0, 0);

		return v;
	}

	@Override
	protected void onMenuPressed() {
		getActivity().onBackPressed();
	}

	/*
	 * 
	 * LISTENERS
	 */
	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	@Override
	public void afterTextChanged(Editable s) {
		// Each edit requeries with the full current text and replaces the list's data.
		adapter.setData(dbHandler.retrieveSchools(s.toString()));
	}

	/*
	 * 
	 * PRIVATE CLASSES
	 */

	private class OnItemClickListener extends
			PinnedHeaderListView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> adapterView, View view,
				int section, int position, long id) {
			// Only the postal code is returned; the caller reads it from the POSTAL_CODE extra.
			view.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
			SchoolQueryResult result = adapter.getItem(section, position);
			Intent data = new Intent();
			data.putExtra("POSTAL_CODE", result.getPostalCode());
			getActivity().setResult(Activity.RESULT_OK, data);
			getActivity().finish();
		}

		@Override
		public void onSectionClick(AdapterView<?> adapterView, View view,
				int section, long id) {
			// Here the adapter maps a section to its position, unlike the header-counting loop in
			// SchoolResult.
			int position = adapter.getPositionForSection(section);
			adapterView.setSelection(position);

			// hide the soft input keyboard
			View v = getView().findViewById(R.id.et_search);
			v.clearFocus();
			AppUtilities.hideKeyboard(v.getWindowToken());
		}
	}
}
