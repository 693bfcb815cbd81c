/*
 * Holds property results for a pinned-header list, grouped by the label that
 * PropertyResult.getGroupString gives for each property's type. addItem appends each new property
 * and records each new group label in the order it is first seen. The item and count lookups then
 * rescan the whole list, matching each label against the group at a section index. Lookups by uid
 * or postal code return the first match, or null when none matches.
 */
package com.gallelix.onemap.widgets.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.gallelix.onemap.R;
import com.gallelix.onemap.fragments.PropertyResult;
import com.gallelix.onemap.objectmodel.Property;

import java.util.ArrayList;
import java.util.List;

import za.co.immedia.pinnedheaderlistview.SectionedBaseAdapter;

public class PropertyAdapter extends SectionedBaseAdapter {

	private List<Property> data = new ArrayList<Property>();
	private List<String> groups = new ArrayList<String>();

	//Return -1 if already exists, otherwise the index of the item in data[]
	public int addItem(Property builtyD){
		// Duplicates are found with contains, so equality is whatever Property.equals defines.
		// Items are not sorted, and groups keep first-seen order, so a new type added after two
		// older ones becomes the last section.
		if(data.contains(builtyD))
			return -1;
		else if(!groups.contains(PropertyResult.getGroupString(builtyD.getType())))
            groups.add(PropertyResult.getGroupString(builtyD.getType()));
        // Runs for every property that is not a duplicate, whether or not its group was new.
        data.add(builtyD);
		notifyDataSetChanged();
		// indexOf finds the first equal element, which is the one just added, since duplicates
		// were rejected above.
		return data.indexOf(builtyD);	
	}//end method addItem

	@Override
	public boolean isEnabled(int position) {
		return super.isEnabled(position);
	}

	/**
	 * Returns the position-th property whose group label equals the section's label, or null when
	 * there are fewer.
	 */
	@Override
	public Property getItem(int section, int position) {
		int count = 0;
		
        String group = groups.get(section);
        
        for (int i = 0; i < data.size(); i++) {
            if(PropertyResult.getGroupString(data.get(i).getType()).equals(group)) {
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
        for (Property result : data) {
            if(PropertyResult.getGroupString(result.getType()).equals(group)) {
                count++;
            }
        }
		
		return count;
	}

	@Override
	public View getItemView( int section, int position, View convertView, ViewGroup parent ) {
		Property pItem = getItem(section, position);
		if (convertView == null) {
			// Inflated without a parent, so the layout parameters on the layout's root are not
			// applied.
			convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.school_list_item, null);
	     }
		TextView tv1 = (TextView) convertView.findViewById(android.R.id.text1);
		tv1.setText(pItem.getBlock()+" "+pItem.getRoad());
        // The row's tag is the Property itself, so code that handles the row can read the property
        // back from it.
        convertView.setTag(pItem);
		return convertView;
	}

	@Override
	public View getSectionHeaderView(int section, View convertView, ViewGroup parent) {
		String group = groups.get(section);
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_header, null);
        }
        TextView tv = (TextView) convertView.findViewById(R.id.tvHeader);
        tv.setText(group);
		
        return convertView;
  	}

    public Property findItemById(int uid) {
        for (Property property: data) {
            if (uid == property.getUid()) {
                return property;
            }
        }
        return null;
    }

	public Property findItemByPostalCode(String postalCode) {
		for (Property property: data) {
            // postalCode must not be null because equals is called on it; a property with a null
            // postal code simply does not match.
            if (postalCode.equals(property.getPostalCode())) {
                return property;
            }
        }
        return null;
	}

}
