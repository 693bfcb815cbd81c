/*
 * Holds direction steps in three parallel lists (text, graphic id and description), and add keeps
 * them aligned so that one position indexes all three. Rows show only the text, the graphic id
 * serves as the item id, and the description is read through getSubInfo.
 */
package com.gallelix.onemap.widgets.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.gallelix.onemap.R;

import java.util.ArrayList;

public class DirectionsAdapter extends BaseAdapter {
    private ArrayList<Integer> graphicIds = new ArrayList<Integer>();
    private ArrayList<String> data = new ArrayList<String>();
    private ArrayList<String> subdata = new ArrayList<String>();

    /**
     * Appends to all three lists together, which keeps their indexes in step.
     */
    public void add(String text, int graphicId, String desc) {
        data.add(text);
        graphicIds.add(graphicId);
        subdata.add(desc);
        notifyDataSetChanged();
    }

    public String getSubInfo(int position) {
    	return subdata.get(position);
    }
    
    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public String getItem(int position) {
        return data.get(position);
    }

    /**
     * Returns the stored graphic id, so a row can be mapped back to its graphic.
     */
    @Override
    public long getItemId(int position) {
        return graphicIds.get(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent ) {
    	// A recycled view is cast straight to TextView, so the row layout's root must be a
    	// TextView.
    	TextView text = (TextView)convertView;
        if (text == null) {
            text = (TextView)LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.address_list_item, parent, false);
        }

        text.setText(data.get(position));
        return text;
    }
    
    /**
     * Empties all three lists together.
     */
    public void removeAllItem(){
    	graphicIds.removeAll(graphicIds);
    	data.removeAll(data);
    	subdata.removeAll(subdata);	
    }

}
