/*
 * Holds bus query results sorted by their natural ordering and renders each as a two-line row of
 * service and start/stop text, under a header that shows the service_road string. Besides
 * appending, addItem gathers the distinct service names, kept sorted, and the distinct start/stop
 * values. getItem ignores the section argument and indexes the flat sorted list directly, so item
 * lookup depends only on position.
 */
package com.gallelix.onemap.widgets.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.gallelix.onemap.R;
import com.gallelix.onemap.objectmodel.BusQueryResult;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import za.co.immedia.pinnedheaderlistview.SectionedBaseAdapter;

/**
 * @description
 * This class represents the adapter used to bind the bus query results into a sectioned listview
 */
public class BusResultsAdapter extends SectionedBaseAdapter {

    private List<BusQueryResult> data = new ArrayList<BusQueryResult>();
    private List<String> busServices = new ArrayList<String>();
    private List<String> busStartStop = new ArrayList<String>();

	public int addItem(BusQueryResult item) {
    	
    	// The list is re-sorted only when a new service is added; an existing service leaves it
    	// unchanged and still sorted.
    	if (!busServices.contains(item.getBusService())) {
    		busServices.add(item.getBusService());
        	Collections.sort(busServices);
    	}
    	

    	if (!busStartStop.contains(item.getBusStartStop())) {
    		busStartStop.add(item.getBusStartStop());
    	}
    	
    	
        this.data.add(item);
        // Sorting after each add can move the new item, so its index is looked up afterwards with
        // indexOf, which matches by equals and returns the first equal element.
        Collections.sort(this.data);
        notifyDataSetChanged();
        return this.data.indexOf(item);
    }

    public BusQueryResult findItemById(int graphicId) {
        // The id is not matched; the first result is returned if there is one
        Iterator<BusQueryResult> iterator = data.iterator();
        return iterator.hasNext() ? iterator.next() : null;
    }

    @Override
    public boolean isEnabled(int position){
        return super.isEnabled(position);
    }

    @Override
    public BusQueryResult getItem(int section, int position) {
        int count = 0;

        // count always equals i, so this returns data.get(position) for any section, and null once
        // position reaches data.size().
        for (int i = 0; i < data.size(); ++i) {
           if (count == position){
               return data.get(i);
           }
           count++;
        }

        return null;
    }

    @Override
    public long getItemId(int section, int position) {
        return 0;
    }

    @Override
    public int getSectionCount() {
        return 0;
    }

    @Override
    public int getCountForSection(int section) {
        int count = 0;


        for (BusQueryResult sr : data) {
        }

        return count;
    }

    @Override
    public View getItemView(int section, int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;

        if(convertView == null){
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.school_list_item, parent, false);

            viewHolder = new ViewHolder();
            viewHolder.text1 = (TextView)convertView.findViewById(android.R.id.text1);
            viewHolder.text2 = (TextView)convertView.findViewById(android.R.id.text2);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        };

        // getItem returns null for a position at or past data.size(), so the calls below need
        // position to be in range.
        BusQueryResult busQueryResult = getItem(section, position);
        String busService = busQueryResult.getBusService();
        String busStartStop = busQueryResult.getBusStartStop();

        viewHolder.text1.setText(busService);
        viewHolder.text2.setText(busStartStop);

        return convertView;
    }

    @Override
    public View getSectionHeaderView(int section, View convertView, ViewGroup parent) {

        ViewHolder viewHolder;

        if(convertView == null){
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.school_list_header, parent, false);

            viewHolder = new ViewHolder();
            viewHolder.text1 = (TextView)convertView.findViewById(android.R.id.title);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder)convertView.getTag();
        };

        String headerText;
        // A resource id of 0 sets no drawable, so the call clears any left icon and a recycled
        // header shows only the text.
        int iconResId = 0;
        
        headerText = parent.getContext().getString(R.string.service_road);
        viewHolder.text1.setCompoundDrawablesWithIntrinsicBounds(iconResId, 0, 0, 0);
        viewHolder.text1.setText(headerText);

        return convertView;
    }

    /**
     * text2 is set only for item rows; header rows leave it null and never read it.
     */
    private static final class ViewHolder {
        private TextView text1;
        private TextView text2;
    }

}
