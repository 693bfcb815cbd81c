package com.gallelix.onemap.widgets.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.gallelix.onemap.R;
import com.gallelix.onemap.objectmodel.SchoolQueryResult;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import za.co.immedia.pinnedheaderlistview.SectionedBaseAdapter;

/**
 * Groups schools into sections keyed by the upper-cased first character of the name. Names
 * starting with any character outside mSections go into the "#" section.
 */
public class SchoolSearchAdapter extends SectionedBaseAdapter implements SectionIndexer {
	// Contains all the data for the ListView
	private List<SchoolQueryResult> data;
	/**
	 * The first character, "#", is the catch-all section for names that do not start with A to Z.
	 */
	private String mSections = "#ABCDEFGHIJKLMNOPQRSTUVWXYZ";
	// Contains the first alphabet for the School
	private List<String> sectionList = new ArrayList<String>();

	private static class ViewHolder {
		private TextView text;
	}

	public SchoolSearchAdapter(List<SchoolQueryResult> data) {
		setData(data);
	}

	public SchoolSearchAdapter() {
		this(new ArrayList<SchoolQueryResult>());
	}

	public SchoolSearchAdapter(SchoolQueryResult[] data) {
		this(new ArrayList<SchoolQueryResult>(Arrays.asList(data)));
	}

	/**
	 * Keeps the given list itself rather than a copy, then rebuilds the section list from it.
	 * Every school name must be non-empty, because charAt(0) throws on an empty name.
	 */
	public void setData(List<SchoolQueryResult> data) {
		this.data = data;

		sectionList.clear();
		for (SchoolQueryResult result : data) {
			String section = sectionOf(result);

			// Many schools share a first letter, so each section is added only once.
			if (!sectionList.contains(section)) {
				sectionList.add(section);
			}
			
		}

		// Sorting makes section indices follow character order, and "#" sorts before the letters.
		// For example, "Bedok", "ang mo kio" and "3rd" give the sections "#", "A" and "B".
		Collections.sort(sectionList);

		notifyDataSetChanged();
	}

	/**
	 * Clears the caller's list passed to setData, not a copy of it.
	 */
	public void clearData() {
		data.clear();
		sectionList.clear();

		notifyDataSetChanged();
	}

	private String sectionOf(SchoolQueryResult result) {
		String section = String.valueOf(result.getSchoolName().charAt(0)).toUpperCase();
		if (!mSections.contains(section)) {
			section = String.valueOf(mSections.charAt(0));
		}
		return section;
	}

	@Override
	public SchoolQueryResult getItem(int section, int position) {
		// Counts only the schools in this section, in list order, until the count reaches
		// position. Returns null when the section has fewer items than that.
		String targSection = sectionList.get(section);
		int count = 0;

		for (int i = 0; i < data.size(); i++) {
			String currSection = sectionOf(data.get(i));

			if (targSection.equalsIgnoreCase(currSection)) {
				if (count == position) {
					return data.get(i);
				} else {
					count++;
				}
			}
		}

		return null;
	}

	@Override
	public long getItemId(int section, int position) {
		// The postal code must be all digits, or parseLong throws. Returns 0 when no item is found
		// at that position.
		String targSection = sectionList.get(section);
		int count = 0;

		for (int i = 0; i < data.size(); i++) {
			String currSection = sectionOf(data.get(i));

			if (targSection.equalsIgnoreCase(currSection)) {
				if (count == position) {
					// The postal code serves as the item id
					return Long.parseLong(data.get(i).getPostalCode());
				}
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

		for (SchoolQueryResult result : data) {
			String currSection = sectionOf(result);
			if (targSection.equals(currSection)) {
				count++;
			}
		}

		return count;
	}

	@Override
	public int getPositionForSection(int section) {
		// Starts at the section index because each earlier section header takes one row. For
		// example, with sections of 3 and 5 items, section 2 starts at 2 + 3 + 5 = 10.
		int rawPos = section;
		for (int i = 0; i < section; i++) {
			rawPos += getCountForSection(i);
		}

		return rawPos;
	}

	@Override
	public String[] getSections() {
		return sectionList.toArray(new String[sectionList.size()]);
	}

	@Override
	public View getItemView(int section, int position, View convertView,
			ViewGroup parent) {
		ViewHolder viewHolder;

		if (convertView == null) {
			/*
			 * If convertView == null, then we know we're not re-using a view.
			 * Inflate the custom row layout from the XML file
			 */
			convertView = LayoutInflater.from(parent.getContext()).inflate(
					R.layout.address_list_item, parent, false);

			// Create a new view holder to store the views we just created
			viewHolder = new ViewHolder();
			// The row layout must contain a TextView with the id android.R.id.text1.
			viewHolder.text = (TextView) convertView
					.findViewById(android.R.id.text1);

			/*
			 * Set the holder as the tag of the row view. The tag is more like a
			 * bookmark than an actual piece of data. It allows us to easily
			 * access the view and all it's widgets
			 */
			convertView.setTag(viewHolder);
		} else {
			/*
			 * When convertView is not null, we're re-using a view, so all we
			 * have to do is set the new data on it.
			 */

			viewHolder = (ViewHolder) convertView.getTag();
		}

		// Retrieve data from the item at the given position
		SchoolQueryResult item = getItem(section, position);
		String address = item.getSchoolName();
		viewHolder.text.setText(address);

		return convertView;
	}

	@Override
	public View getSectionHeaderView(int section, View convertView,
			ViewGroup parent) {
		ViewHolder viewHolder;

		if (convertView == null) {
			/*
			 * If convertView == null, then we know we're not re-using a view.
			 * Inflate the custom row layout from the XML file
			 */
			convertView = LayoutInflater.from(parent.getContext()).inflate(
					R.layout.address_list_header, parent, false);

			// Create a new view holder to store the views we just created
			viewHolder = new ViewHolder();
			// The header layout must contain a TextView with the id android.R.id.title.
			viewHolder.text = (TextView) convertView
					.findViewById(android.R.id.title);

			/*
			 * Set the holder as the tag of the row view. The tag is more like a
			 * bookmark than an actual piece of data. It allows us to easily
			 * access the view and all it's widgets
			 */
			convertView.setTag(viewHolder);
		} else {
			/*
			 * When convertView is not null, we're re-using a view, so all we
			 * have to do is set the new data on it.
			 */

			viewHolder = (ViewHolder) convertView.getTag();
		}

		// Retrieve the name of the section
		String sectionName = sectionList.get(section);

		viewHolder.text.setText(sectionName);

		return convertView;
	}

}
