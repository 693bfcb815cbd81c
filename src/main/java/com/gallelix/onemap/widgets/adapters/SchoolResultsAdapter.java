/*
 * Lists school results in a pinned-header list with one section per distance code. addItem
 * re-sorts both the results and the distinct codes after each insert, so section i is the i-th
 * smallest code and the items inside it follow the results' natural order. Each lookup rescans all
 * results for those with the section's code. Codes 1 and 2 get a header icon and text, code -1
 * gets an empty header, and while any result has code -1 isEnabled returns false for every
 * position.
 */
package com.gallelix.onemap.widgets.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.gallelix.onemap.R;
import com.gallelix.onemap.objectmodel.SchoolQueryResult;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import za.co.immedia.pinnedheaderlistview.SectionedBaseAdapter;

public class SchoolResultsAdapter extends SectionedBaseAdapter {

    private List<SchoolQueryResult> data = new ArrayList<SchoolQueryResult>();
    private List<Integer> distCodes = new ArrayList<Integer>();

    //Return -1 if already exists, otherwise the index of the item in data[]
    public int addItem(SchoolQueryResult schoolD) {
        // An item already present by equals is rejected. Inserting codes 2 and then 1 gives
        // distCodes [1, 2], and the returned index is the item's place after sorting, not the end
        // of the list.
        if (data.contains(schoolD))
            return -1;
        else if (!distCodes.contains(schoolD.getDistCode())) {
            distCodes.add(schoolD.getDistCode());
            Collections.sort(distCodes);
        }
        data.add(schoolD);
        // Sorted by SchoolQueryResult's own compareTo, which sets the order getItem sees within a
        // section.
        Collections.sort(data);
        notifyDataSetChanged();
        return data.indexOf(schoolD);
    }//end method addItem

    public SchoolQueryResult findItemById(int graphicId) {
        for (SchoolQueryResult schoolD: data) {
            if (graphicId == schoolD.getUid()) {
                return schoolD;
            }
        }
        return null;
    }

    @Override
    public boolean isEnabled(int position) {
        // One result with code -1 makes every position report as disabled.
        if (distCodes.contains(-1)) {
            return false;
        } else {
            return super.isEnabled(position);
        }
    }

    @Override
    public SchoolQueryResult getItem(int section, int position) {
        int count = 0;

        // Unboxing the stored code to int makes the == below a comparison by value.
        int distCode = distCodes.get(section);

        for (int i = 0; i < data.size(); i++) {
            if(data.get(i).getDistCode() == distCode) {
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
        SchoolQueryResult result = getItem(section, position);
        // Uses the result's uid as its id, or 0 when no item is at that position.
        return result != null ? result.getUid() : 0;
    }

    @Override
    public int getSectionCount() {
        return distCodes.size();
    }

    @Override
    public int getCountForSection(int section) {
        int count = 0;

        int distCode = distCodes.get(section);
        for (SchoolQueryResult result : data) {
            if(result.getDistCode() == distCode) {
                count++;
            }
        }

        return count;
    }

    @Override
    public View getItemView( int section, int position, View convertView, ViewGroup parent ) {
        ViewHolder viewHolder;

        if ( convertView == null ) {
            // Inflate the layout
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.school_list_item, parent, false );

            // Use the ViewHolder to save references to the sub-views
            viewHolder = new ViewHolder();

            viewHolder.text1 	= (TextView) 	convertView.findViewById( android.R.id.text1 );
            viewHolder.text2	= (TextView)	convertView.findViewById( android.R.id.text2 );

            // Save the ViewHolder in the convertView
            convertView.setTag( viewHolder );

        } else {
            // Cached View
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // getItem must find an item here, since its school name is read without a null check.
        SchoolQueryResult result = getItem(section, position);

        String schoolName = result.getSchoolName();

        viewHolder.text1.setText(schoolName);

        return convertView;
    }

    @Override
    public View getSectionHeaderView(int section, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;

        if ( convertView == null ) {
            // Inflate the layout
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.school_list_header, parent, false );

            // Use the ViewHolder to save references to the sub-views
            viewHolder = new ViewHolder();

            viewHolder.text1 	= (TextView) 	convertView.findViewById( android.R.id.title );

            // Save the ViewHolder in the convertView
            convertView.setTag( viewHolder );

        } else {
            // Cached View
            viewHolder = (ViewHolder) convertView.getTag();
        }

        int distCode = distCodes.get(section);

        // The defaults of no icon (0) and empty text are what code -1, and any code not listed,
        // will show.
        int iconResId = 0;
        String headerText = "";
        switch (distCode) {
            case 1:
                iconResId = R.drawable.ic_sch_red2;
                headerText = parent.getContext().getString(R.string.within_1km);
                break;
            case 2:
                iconResId = R.drawable.ic_sch_blue2;
                headerText = parent.getContext().getString(R.string.between_1_2_km);
                break;
            case -1:
                break;
        }
        // The icon sits to the left of the header text.
        viewHolder.text1.setCompoundDrawablesWithIntrinsicBounds(iconResId, 0, 0, 0);
        viewHolder.text1.setText(headerText);

        return convertView;
    }

    private static final class ViewHolder {
        private TextView 	text1;
        private TextView 	text2;
    }

}
