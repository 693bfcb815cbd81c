/*
 * Feeds an expandable list from two parallel lists that the caller owns: groups holds the group
 * names, and children holds, at the same index, that group's themes. The constructor stores both
 * references, so any change to them shows once notifyDataSetChanged runs. addItem keeps the two
 * lists the same length. Group rows show the name, and theme rows show the theme name with its
 * symbol drawable on the left.
 */
package com.gallelix.onemap.widgets.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.gallelix.onemap.objectmodel.Theme;

import java.util.ArrayList;

/**
 * Themes grouped under their theme group, groups in the order they first appear. A group row shows
 * the group's name; a theme row shows the theme's icon left of its name.
 */
public class ExpandableThemeListAdapater extends BaseExpandableListAdapter {

	/**
	 * Kept only to read the screen density for the icon padding.
	 */
	private final Context context;
	private final ArrayList<String> groups;
	private final ArrayList<ArrayList<Theme>> children;

	public ExpandableThemeListAdapater(Context context, ArrayList<String> groups, ArrayList<ArrayList<Theme>> children) {
		this.context = context;
		this.groups = groups;
		this.children = children;
	}

	/** Adds the theme at the end of its group, which is added first when new. */
	public void addItem(Theme theme) {
		// indexOf compares with equals and returns the first match, or -1 for a group not seen
		// yet.
		int group = groups.indexOf(theme.getThemeGroup());
		if (group < 0) {
			groups.add(theme.getThemeGroup());
			children.add(new ArrayList<Theme>());
			// A new group always lands at the end, so the new theme goes into its freshly added
			// list.
			group = groups.size() - 1;
		}
		children.get(group).add(theme);
		notifyDataSetChanged();
	}

	@Override
	public int getGroupCount() {
		return groups.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		return children.get(groupPosition).size();
	}

	@Override
	public String getGroup(int groupPosition) {
		return groups.get(groupPosition);
	}

	@Override
	public Theme getChild(int groupPosition, int childPosition) {
		return children.get(groupPosition).get(childPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		// Ids are plain positions. Child ids repeat across groups, which is why hasStableIds
		// reports false, so the list does not rely on ids across changes.
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		// Recycled views come from this same layout, and the root of simple_expandable_list_item_1
		// is a TextView, so the cast holds either way.
		TextView view = (TextView) (convertView != null ? convertView
				: LayoutInflater.from(parent.getContext()).inflate(android.R.layout.simple_expandable_list_item_1, parent, false));
		view.setText(getGroup(groupPosition));
		return view;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
		TextView view = (TextView) (convertView != null ? convertView
				: LayoutInflater.from(parent.getContext()).inflate(android.R.layout.simple_list_item_1, parent, false));
		Theme theme = getChild(groupPosition, childPosition);
		view.setText(theme.getThemeName());
		// The symbol id is used as a drawable resource for the left side; 0 for the other sides
		// means no drawable there.
		view.setCompoundDrawablesWithIntrinsicBounds(theme.getThemeSymbolId(), 0, 0, 0);
		// The gap between icon and text is 8 dp in pixels, truncated: density 2.0 gives 16 px, and
		// 1.5 gives 12 px.
		view.setCompoundDrawablePadding((int) (8 * context.getResources().getDisplayMetrics().density));
		return view;
	}
}
