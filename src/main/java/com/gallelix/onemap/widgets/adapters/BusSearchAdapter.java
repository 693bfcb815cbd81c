/*
 * Groups bus search results into sections keyed by the first character of each service, for a
 * pinned-header list that also offers fast-scroll sections through SectionIndexer. setData
 * rebuilds a sorted list of distinct section labels, and item, count and header lookups rescan the
 * whole result list to match results against the label at a section index. A first character that
 * is not in mSections after upper-casing files the result under "#". Data and sections must stay
 * in step, so the results should change only through setData or clearData, and every service must
 * be a non-empty string because sectionOf reads its first character.
 */
package com.gallelix.onemap.widgets.adapters;

import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.gallelix.onemap.R;
import com.gallelix.onemap.objectmodel.BusQueryResult;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import za.co.immedia.pinnedheaderlistview.SectionedBaseAdapter;

public class BusSearchAdapter extends SectionedBaseAdapter implements SectionIndexer {

	private List<BusQueryResult> data;
	/**
	 * The allowed section labels; its first character, "#", is the catch-all for any other leading
	 * character.
	 */
	private String mSections = "#1234567890ABCDEFGHIJKLMNOPQRSTUVWXYZ";
	/**
	 * The distinct labels present in data, sorted; its index is the section number the list asks
	 * for.
	 */
	private List<String> sectionList = new ArrayList<String>();

	public BusSearchAdapter(List<BusQueryResult> data) {
		if(data.size() == 0){
			Log.i("ErrorBusService","BusSearchAdapter - Data is NULL");
		}else{
			Log.i("ErrorBusService","BusSearchAdapter - Data is Not Null data size is : "+data.size());
		}
		setData(data);
	}

	public BusSearchAdapter() {
		// A mutable empty list, so clearData can clear it later.
		this(new ArrayList<BusQueryResult>());
	}

	public BusSearchAdapter(BusQueryResult[] data) {
		// Copied into an ArrayList because Arrays.asList has a fixed size and clearData calls
		// clear on this list.
		this(new ArrayList<BusQueryResult>(Arrays.asList(data)));
	}

	public void setData(List<BusQueryResult> data) {
		// Kept by reference, not copied; for example, services "7", "12", "C2" and "a1" give the
		// sections "1", "7", "A" and "C" after sorting.
		this.data = data;
		sectionList.clear();
		Log.i("ErrorBusService","BusSearchAdapter(setData) - data = "+data);
		Log.i("ErrorBusService","BusSearchAdapter(setData) - this.data = "+this.data);
		for(BusQueryResult result:data) {
			if(result.getBusService() == null) {
				Log.i("ErrorBusService","BusSearchAdapter(setData) - result.getBusService() is NULL");
			}else{
				Log.i("ErrorBusService","BusSearchAdapter(setData) - result.getBusService() is Not Null and is "+result.getBusService());
			}
			String section = sectionOf(result.getBusService());
			if(!sectionList.contains(section)) {
				sectionList.add(section);
			}
		}
		// Sorting by character code puts "#" first, then the digits 0 to 9, then the letters.
		Collections.sort(sectionList);
		notifyDataSetChanged();
	}//end setData();

	public void clearData() {
		// This clears the caller's own list, since setData kept it by reference.
		data.clear();
		sectionList.clear();
		notifyDataSetChanged();
	}//end clearData

	@Override
	public BusQueryResult getItem(int section, int position) {
		// Linear scan that returns the position-th result filed under the section. It returns
		// null when there are fewer matches.
		String targSection = sectionList.get(section);
		int count = 0;
		for (int i = 0; i < data.size(); i++) {
			String currSection = sectionOf(data.get(i).getBusService());
			if(targSection.equals(currSection)) {
				if(count == position) {
					return data.get(i);
				}
				count++;
			}
		}
		return null;
	}

	@Override
	public long getItemId(int section, int position) {
		String targSection = sectionList.get(section);
		int count = 0;
		for (int i = 0; i < data.size(); i++) {
			String currSection = String.valueOf(data.get(i).getBusService().charAt(0));
			if(targSection.equalsIgnoreCase(currSection)) {
				count++;
			}
		}
		return 0;
	}

	@Override
	public int getSectionCount() {
		return sectionList.size();
	}

	@Override
	public int getCountForSection(int section) {
		String targSection = sectionList.get(section);
		int count = 0;
		for (BusQueryResult result: data) {
			String currSection = sectionOf(result.getBusService());
			if(targSection.equals(currSection)) {
				count++;
			}
		}
		return count;
	}

	/**
	 * Upper-cases the first character and falls back to "#"; for example, "nr5" gives "N" and "*x"
	 * gives "#".
	 */
	private String sectionOf(String service) {
		String section = String.valueOf(service.charAt(0)).toUpperCase();
		if(!mSections.contains(section)) {
			section = String.valueOf(mSections.charAt(0));
		}
		return section;
	}

	/**
	 * Gives the flat position of a section's header, which is one row for each earlier header plus
	 * all of their items. With sections of 3 and 2 items, section 2 starts at 2 + 3 + 2 = 7.
	 */
	@Override
	public int getPositionForSection(int section) {
		int rawPos = section;
		for(int i = 0; i < section;i++) {
			rawPos+=getCountForSection(i);
		}
		return rawPos;
	}

	@Override
	public String[] getSections() {
		return sectionList.toArray(new String[sectionList.size()]);
	}

	/**
	 * Reuses a row through its ViewHolder tag and shows the service of the item that getItem
	 * finds, which must exist for the given section and position.
	 */
	@Override
	public View getItemView(int section, int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;

		if ( convertView == null ) {
			// Inflate the layout
			convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.address_list_item, parent, false );

			// Use the ViewHolder to save references to the sub-views
			viewHolder = new ViewHolder();

			viewHolder.text 	= (TextView) 	convertView.findViewById( android.R.id.text1 );

			// Save the ViewHolder in the convertView
			convertView.setTag( viewHolder );

		} else {
			// Cached View
			viewHolder = (ViewHolder) convertView.getTag();
		}

		String address = getItem(section, position).getBusService();

		viewHolder.text.setText(address);

		return convertView;
	}

	/**
	 * The header shows the section label itself, such as "A" or "#".
	 */
	@Override
	public View getSectionHeaderView(int section, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;

		if ( convertView == null ) {
			// Inflate the layout
			convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.address_list_header, parent, false );

			// Use the ViewHolder to save references to the sub-views
			viewHolder = new ViewHolder();

			viewHolder.text 	= (TextView) 	convertView.findViewById( android.R.id.title );

			// Save the ViewHolder in the convertView
			convertView.setTag( viewHolder );

		} else {
			// Cached View
			viewHolder = (ViewHolder) convertView.getTag();
		}

		viewHolder.text.setText(sectionList.get(section));

		return convertView;
	}

	private static class ViewHolder {
		private TextView 	text;
	}
}
