/*
 * Runs an address search as the user types and appends further result pages as the list is
 * scrolled near its end, then returns the tapped result to the calling activity. onTextChanged
 * cancels any running task, and afterTextChanged starts a fresh search for trimmed text of at
 * least three characters. The TaskListener callbacks show a footer while a task runs, add each
 * result as it arrives, then remove the footer and mark the page end when too few rows came back.
 * The footer's presence doubles as the loading flag that onScroll reads. The no-argument
 * performSearch reuses the last task's text and page to fetch the next page.
 */
package com.gallelix.onemap.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.HapticFeedbackConstants;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.gallelix.onemap.R;
import com.gallelix.onemap.listeners.TaskListener;
import com.gallelix.onemap.objectmodel.AddressSearchResult;
import com.gallelix.onemap.tasks.AddressSearchTask;
import com.gallelix.onemap.utilities.AppUtilities;
import com.gallelix.onemap.widgets.SearchEditText;
import com.gallelix.onemap.widgets.adapters.AddressSearchAdapter;

import za.co.immedia.pinnedheaderlistview.PinnedHeaderListView;

public class AddressSearch extends BaseMenu implements AbsListView.OnScrollListener, TextWatcher, TaskListener
{
	/**
	 * Rows left below the visible window at or under which onScroll asks for the next page.
	 */
	private final int visibleThreshold = 5;
	private final int resultsPerPage = 20;
	/**
	 * A follow-up page is requested only while the previous task's page is below this, so the
	 * highest page number ever requested is 30.
	 */
	private final int maxSearchPage = 30;
	private PinnedHeaderListView searchList;
	private AddressSearchAdapter adapter;
	private AddressSearchTask addressSearchTask;
	private View listFooter;
	/**
	 * Adapter row count taken when the current task starts, so onPostExecute can count only the
	 * rows that task added.
	 */
	private int pageStartCount;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View v = super.onCreateView(inflater, container, savedInstanceState);
		int margin = (int) getResources().getDimension(R.dimen.menu_item_margin);
		RelativeLayout rl = (RelativeLayout) v.findViewById(R.id.menu_content);
		rl.setPadding(0, margin, 0, 0);
		inflater.inflate(R.layout.address_search, rl);

		// List
		adapter = new AddressSearchAdapter();
		// Adding the footer before setAdapter and removing it straight after lets onPreExecute add
		// it again later; on older platform versions a ListView only accepts footers added before
		// its adapter is set.
		listFooter = inflater.inflate(R.layout.address_list_footer, null, false);
		searchList = (PinnedHeaderListView) rl.findViewById(R.id.search_list);
		searchList.addFooterView(listFooter, null, false);
		searchList.setAdapter(adapter);
		searchList.removeFooterView(listFooter);
		searchList.setOnItemClickListener(new OnItemClickListener());
		searchList.setOnScrollListener(this);

		// Positioning
		View tabTop = v.findViewById(R.id.tab_top);
		// These sizes come from the measure call BaseMenu makes on the tab while building the
		// view.
		int tabWidth = tabTop.getMeasuredWidth();
		int tabHeight = tabTop.getMeasuredHeight();

		SearchEditText etSearch = (SearchEditText) rl.findViewById(R.id.et_search);
		etSearch.addTextChangedListener(this);
		LinearLayout.LayoutParams etParams = (LinearLayout.LayoutParams) etSearch.getLayoutParams();
		// The left margin clears the menu tab plus a margin on each side, so the search field sits
		// beside the tab.
		etParams.setMargins((margin * 2) + tabWidth, 0, margin, 0);
		// measure(0, 0) passes unspecified specs, giving the field's natural height before layout.
		etSearch.measure(0, 0);
		int searchHeight = etSearch.getMeasuredHeight();

		LinearLayout.LayoutParams lvParams = (LinearLayout.LayoutParams) searchList.getLayoutParams();
		// Pulls the list up under the tab's lower part; for example a 60px tab, a 40px field and
		// an 8px margin give a 12px top margin.
		lvParams.setMargins(0, tabHeight - searchHeight - margin, 0, 0);

		return v;
	}

	@Override
	protected void onMenuPressed()
	{
		// The menu button goes back through the activity instead of BaseMenu's back-stack pop.
		getActivity().onBackPressed();
	}

	@Override
	public void onDetach()
	{
		if (addressSearchTask != null)
		{
			// Cancelling here keeps task callbacks from reaching a fragment that has no activity.
			addressSearchTask.cancel(true);
			addressSearchTask = null;
		}
		super.onDetach();
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState)
	{
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
	{
		// The footer is only attached between onPreExecute and onPostExecute, so its presence
		// means a task is running.
		boolean loading = searchList.getFooterViewsCount() > 0;
		// For example, 40 rows with 10 visible and the first at 26 gives 30 <= 31, so the next
		// page is requested.
		boolean nearEndPage = totalItemCount - visibleItemCount <= firstVisibleItem + visibleThreshold;
		if (!loading && nearEndPage)
		{
			performSearch();
		}
	}

	private void performSearch()
	{
		// These defaults make the check below fail when no earlier task exists, so nothing starts.
		int page = -1;
		boolean pageEnd = false;
		String text = null;
		if (addressSearchTask != null)
		{
			// The finished task's page, text and end flag decide whether another page is fetched;
			// when none is, addressSearchTask stays null and later scrolls do nothing until new
			// text is typed.
			addressSearchTask.cancel(true);
			page = addressSearchTask.getPage();
			text = addressSearchTask.getParam();
			pageEnd = addressSearchTask.isPageEnd();
			addressSearchTask = null;
		}

		if (text != null && page > 0 && !pageEnd && page < maxSearchPage)
		{
			addressSearchTask = new AddressSearchTask(this);
			addressSearchTask.setPage(page + 1);
			addressSearchTask.execute(text);
		}
	}

	private void performSearch(String text)
	{
		text = text.trim();
		// Below three characters nothing is requested and the footer is dropped, but results
		// already in the adapter stay on screen.
		if (text.length() >= 3)
		{
			// A new query replaces the old results instead of appending to them.
			adapter.clearData();
			addressSearchTask = new AddressSearchTask(this);
			addressSearchTask.execute(text);
		}
		else
		{
			searchList.removeFooterView(listFooter);
		}
	}

	@Override
	public void onPreExecute(Class<?> cname)
	{
		pageStartCount = adapter.getCount();
		// The guard keeps the footer from being attached twice when a task starts while it is
		// already shown.
		if (searchList.getFooterViewsCount() == 0)
		{
			searchList.addFooterView(listFooter, null, false);
		}
	}

	@Override
	public void onProgressUpdate(Class<?> cname, Object... values)
	{
		AddressSearchResult result = (AddressSearchResult) values[0];

		// A result in this category ends paging; it is shown only when it is the first row,
		// otherwise it is dropped.
		if ("Please refine your search".equals(result.getCategory()))
		{
			addressSearchTask.isPageEnd(true);
			if (adapter.getCount() > 0)
				return;
		}

		adapter.addItem(result);
	}

	@Override
	public void onPostExecute(Class<?> cname, Object result)
	{
		// Removing the footer also clears the loading state that onScroll checks.
		searchList.removeFooterView(listFooter);
		// Only the rows added by this page are counted, so paging ends when a page returns fewer
		// than resultsPerPage (20).
		if (adapter.getCount() - pageStartCount < resultsPerPage)
		{
			addressSearchTask.isPageEnd(true);
		}
		// The keyboard is hidden after every page, including pages loaded by scrolling.
		AppUtilities.hideKeyboard(getActivity().getCurrentFocus().getApplicationWindowToken());
	}

	@Override
	public void afterTextChanged(Editable s)
	{
		performSearch(s.toString());
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after)
	{
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count)
	{
		// Runs before afterTextChanged, so the old search is cancelled before the new text starts
		// another one.
		if (addressSearchTask != null)
		{
			addressSearchTask.cancel(true);
			addressSearchTask = null;
		}
	}

	private class OnItemClickListener extends PinnedHeaderListView.OnItemClickListener
	{
		@Override
		public void onItemClick(AdapterView<?> adapterView, View view, int section, int position, long id)
		{
			// Sends the selected result back to the calling activity
			view.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
			AddressSearchResult result = adapter.getItem(section, position);
			Intent data = new Intent();
			// The result goes back as its JSON string under the "SearchResults" extra.
			data.putExtra("SearchResults", result.getJsonString());
			getActivity().setResult(Activity.RESULT_OK, data);
			getActivity().finish();
		}

		@Override
		public void onSectionClick(AdapterView<?> adapterView, View view, int section, long id)
		{
			// The flat list has one header row per section, so the header's position is the
			// section index plus the items in all earlier sections; with sections 0 and 1 holding
			// 3 and 4 items, section 2's header is at 2 + 3 + 4 = 9.
			int rawPos = section;
			for (int i = 0; i < section; i++)
			{
				rawPos += adapter.getCountForSection(i);
			}
			adapterView.setSelection(rawPos);
		}
	}
}
