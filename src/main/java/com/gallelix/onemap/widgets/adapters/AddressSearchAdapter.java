/*
 * Binds address search results into a pinned-header sectioned list, with one section per distinct
 * category in the order each category is first seen. The constructors and addItem keep
 * categoryList in step with data, so a section index maps to a category string. getItem, getItemId
 * and getCountForSection each rescan the whole flat list and count only entries of that category,
 * so positions inside a section follow insertion order in data. clearData swaps in new empty lists
 * rather than clearing the old ones.
 */
package com.gallelix.onemap.widgets.adapters;

import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.gallelix.onemap.R;
import com.gallelix.onemap.objectmodel.AddressSearchResult;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import za.co.immedia.pinnedheaderlistview.SectionedBaseAdapter;

/**
 * @description
 * This class represents the adapter used to bind the address search results into a sectioned listview, one section per category
 */
public class AddressSearchAdapter extends SectionedBaseAdapter {

    private List<AddressSearchResult> data;
    private List<String> categoryList;

	public AddressSearchAdapter(){
        this(new ArrayList<AddressSearchResult>());
    }

    public AddressSearchAdapter(AddressSearchResult[] data) {
        // Arrays.asList alone gives a fixed-size list, and addItem appends to data, so the array
        // is copied into a growable ArrayList.
        this(new ArrayList<AddressSearchResult>(Arrays.asList(data)));
    }

    public AddressSearchAdapter(List<AddressSearchResult> data) {
        // The caller's list is kept by reference, so items added through addItem also land in the
        // caller's list.
        this.data = data;
        categoryList = new ArrayList<String>();
        // Each distinct category is recorded once, in first-seen order; for example, categories A,
        // B, A give the sections [A, B].
        for (AddressSearchResult pi : data){
            String category = pi.getCategory();
            if (!categoryList.contains(category)){
                categoryList.add(category);
            }
        }
    }

	/**
	 * A new category becomes the last section before the item is appended; the return value is the
	 * item's index in the flat data list, not its position within its section.
	 */
	public int addItem(AddressSearchResult item) {
        String category = item.getCategory();
        if (!categoryList.contains(category)){
            categoryList.add(category);
        }

        this.data.add(item);
        notifyDataSetChanged();
        return this.data.size() - 1;
    }
    
    public void clearData(){
    	this.data = new ArrayList<AddressSearchResult>();
    	this.categoryList = new ArrayList<String>();
    	notifyDataSetChanged();
    }

    @Override
    public AddressSearchResult getItem(int section, int position) {
        // Only rows of the section's category advance the counter; for example, with data
        // categories [A, B, A], section 0 (A) and position 1 return data[2], and a position past
        // the last match returns null.
        int count = 0;
        String targCategory = categoryList.get(section);
        for (int i = 0; i < data.size(); ++i) {
            String currCategory = data.get(i).getCategory();
            if (targCategory.equals(currCategory)) {
                if (count == position){
                    return data.get(i);
                }
                count++;
            }
        }

        return null;
    }

    @Override
    public long getItemId(int section, int position) {
        // Uses the same scan as getItem but returns the flat index i, so ids differ across
        // sections; a miss returns 0.
        int count = 0;
        String targCategory = categoryList.get(section);
        for (int i = 0; i < data.size(); ++i) {
            String currCategory = data.get(i).getCategory();
            if (targCategory.equals(currCategory)) {
                if (count == position){
                    return i;
                }
                count++;
            }
        }

        return 0;
    }

    @Override
    public boolean isEnabled(int position){
    	// The "refine your search" placeholder row must not be selectable
    	if(categoryList.contains("Please refine your search"))
    	{
    		
    		return false;
    	}
    	else
    	{
    		return super.isEnabled(position);
    	}
    }

    @Override
    public int getSectionCount() {
        return categoryList.size();
    }

    @Override
    public int getCountForSection(int section) {
        int count = 0;
       
        
        // This count bounds the positions that getItem and getItemId can resolve for the section.
        String category = categoryList.get(section);
        Log.i("testtest", (category));
        for (AddressSearchResult sr : data) {
            if (category.equals(sr.getCategory())) {
                count++;
            }
        }

        return count;
    }

    @Override
    public View getItemView(int section, int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;

        // A recycled row keeps its ViewHolder in the tag, so findViewById runs only once per
        // inflated row.
        if(convertView == null){
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.address_list_item, parent, false);

            viewHolder = new ViewHolder();
            viewHolder.text = (TextView)convertView.findViewById(android.R.id.text1);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        };

        // getItem returns null for a position beyond the section's count, so this relies on the
        // list asking only for positions below getCountForSection.
        String address = getItem(section, position).getSearchVal();

        viewHolder.text.setText(address);

        return convertView;
    }

    @Override
    public View getSectionHeaderView(int section, View convertView, ViewGroup parent) {

        ViewHolder viewHolder;

        if(convertView == null){
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.address_list_header, parent, false);

            viewHolder = new ViewHolder();
            viewHolder.text  = (TextView)convertView.findViewById(android.R.id.title);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder)convertView.getTag();
        };

        viewHolder.text.setText(categoryList.get(section));

        return convertView;
    }

    /**
     * Holds the single TextView of either an item row or a header row; each kind of row finds it
     * under a different id.
     */
    private static class ViewHolder {
        private TextView text;
    }

}
