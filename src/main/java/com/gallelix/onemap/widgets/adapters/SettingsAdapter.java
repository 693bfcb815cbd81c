/*
 * Shows a fixed set of settings rows as a pinned-header list grouped by each item's setting group.
 * The constructor adds the items of settingsList through addItem, which rejects duplicates and
 * keeps the distinct group names sorted, so section indexes follow alphabetical group order.
 * getItem and getCountForSection scan data in insertion order and count only the items whose group
 * equals the section's group. getItemView builds either a checkbox row, whose state comes from the
 * OneMap.pomPref preferences, or a button row, and tags the row with its item.
 */
package com.gallelix.onemap.widgets.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.gallelix.onemap.R;
import com.gallelix.onemap.activities.OneMap;
import com.gallelix.onemap.objectmodel.SettingsItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import za.co.immedia.pinnedheaderlistview.SectionedBaseAdapter;

public class SettingsAdapter extends SectionedBaseAdapter {
	/**
	 * Entries the constructor adds in array order; "cb" and "btn" are the two row types
	 * getItemView handles.
	 */
	private SettingsItem[] settingsList = new SettingsItem[] {
			new SettingsItem("Automatic Download",
					"Automatically download and save Themes data",
					"cb", "Themes", "dltheme",
					"true"), new SettingsItem("Download All",
					"Download and save all Themes data", "btn",
					"Themes", "amenBtn_dlAll"),
			new SettingsItem("Delete All", "Delete all saved Themes data",
					"btn", "Themes", "amenBtn_delAll") };

	private List<SettingsItem> data;
	private List<String> groups;

	public SettingsAdapter() {
		this.data = new ArrayList<SettingsItem>();
		this.groups = new ArrayList<String>();
		for (int i = 0; i < this.settingsList.length; i++) {
			this.addItem(this.settingsList[i]);
		}
	}

	/**
	 * Returns -1 if data already holds an equal item, otherwise the index it now has in data. Each
	 * new group re-sorts groups, so the section index of an existing group can shift when a group
	 * that sorts earlier is added.
	 */
	public int addItem(SettingsItem item) {
		if (data.contains(item)) {
			return -1;
		}

		if (!groups.contains(item.getSettingGroup())) {
			groups.add(item.getSettingGroup());
			Collections.sort(this.groups);
		}

		this.data.add(item);
		return this.data.indexOf(item);
	}

	@Override
	public boolean isEnabled(int position) {
		return super.isEnabled(position);
	}

	@Override
	public SettingsItem getItem(int section, int position) {
		// position counts only items in the section's group. For example, position 1 returns the
		// second matching item in insertion order; a position past the last match returns null.
		int count = 0;

		String group = groups.get(section);
		for (int i = 0; i < data.size(); i++) {
			if (data.get(i).getSettingGroup().equals(group)) {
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
		// Every row reports id 0.
		return 0;
	}

	@Override
	public int getSectionCount() {
		return groups.size();
	}

	@Override
	public int getCountForSection(int section) {
		int count = 0;

		String group = groups.get(section);
		for (SettingsItem result : data) {
			if (result.getSettingGroup().equals(group)) {
				count++;
			}
		}

		return count;
	}

	@Override
	public View getItemView(int section, int position, View convertView,
			ViewGroup parent) {
		SettingsItem sItem = this.getItem(section, position);
		// A recycled row is kept only if it is tagged with this exact item; otherwise a new layout
		// is inflated and filled.
		if (convertView == null || convertView.getTag() != sItem) {
			LayoutInflater inflater = LayoutInflater.from(parent.getContext());
			if (sItem.getSettingType() == "cb") {
				convertView = inflater.inflate(R.layout.settings_checkbox, null);
				TextView tv1 = (TextView) convertView
						.findViewById(R.id.setting_text1);
				TextView tv2 = (TextView) convertView
						.findViewById(R.id.setting_text2);
				CheckBox cb = (CheckBox) convertView
						.findViewById(R.id.cb_setting);
				tv1.setText(sItem.getSettingName());
				tv2.setText(sItem.getSettingDesc());
				// The checkbox reads the boolean preference whose key is the item's param and
				// falls back to the item's default string. Boolean.parseBoolean turns "true" into
				// true and any other string or null into false.
				cb.setChecked(OneMap.pomPref.getBoolean(
						sItem.getSettingParam(),
						Boolean.parseBoolean(sItem.getSettingDefault())));
				convertView.setTag(sItem);
			} else if (sItem.getSettingType() == "btn") {
				convertView = inflater.inflate(R.layout.settings_button, null);
				TextView tv1 = (TextView) convertView
						.findViewById(R.id.setting_text1);
				TextView tv2 = (TextView) convertView
						.findViewById(R.id.setting_text2);
				tv1.setText(sItem.getSettingName());
				tv2.setText(sItem.getSettingDesc());
				convertView.setTag(sItem);
			}
		}

		return convertView;
	}

	@Override
	public View getSectionHeaderView(int section, View convertView,
			ViewGroup parent) {
		String group = this.groups.get(section);

		// A new header is inflated only when there is none to recycle; the group text is set on
		// every call.
		if (convertView == null) {
			convertView = LayoutInflater.from(parent.getContext()).inflate(
					R.layout.list_header, null);
		}

		TextView tv = (TextView) convertView.findViewById(R.id.tvHeader);
		tv.setText(group);

		return convertView;
	}
}
