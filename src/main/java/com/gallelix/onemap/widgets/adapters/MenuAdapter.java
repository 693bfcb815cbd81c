/*
 * Shows a fixed array of menu items, choosing one of two row layouts from each item's enabled flag
 * and caching the row's views in a ViewHolder tag. Whether a recycled row contains an
 * android.R.id.text2 view tells the two layouts apart, and a fresh row is inflated when it does
 * not match the item. Items titled "Services", "Tools" or "Others" show the text2 image and have
 * their container disabled with no click listener; all other items hide that image and get a left
 * padding. Each getView call increments the shared MainMenu.count.
 */
package com.gallelix.onemap.widgets.adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gallelix.onemap.R;
import com.gallelix.onemap.fragments.MainMenu;
import com.gallelix.onemap.objectmodel.MenuItem;

public class MenuAdapter extends BaseAdapter {
	
	/**
	 * Held by reference; its length is the row count.
	 */
	private MenuItem[] data;
	
	public MenuAdapter(Context context, MenuItem[] data) {
		this.data = data;
	}

	@Override
	public int getCount() {
		return data.length;
	}

	@Override
	public MenuItem getItem(int position) {
		return data[position];
	}

	@Override
	public long getItemId(int position) {
		return data[position].getItemId();
	}
	
	@Override
	public boolean isEnabled(int position) {
		// This flag also decides which layout getView uses for the row.
		return data[position].isEnabled();
	}
	
	@SuppressLint("NewApi")
	@Override
	public View getView(int position, View convertView, ViewGroup parent ) {
		
		LayoutInflater inflater = LayoutInflater.from(parent.getContext());
		
		if ( isEnabled(position) == true ) {
			// For an enabled item, a recycled row is reused only if it has no text2 view;
			// otherwise a title-item row is inflated and given a new holder.
			if ( convertView == null || (convertView.findViewById(android.R.id.text2) != null) ) {
				convertView = inflater.inflate(R.layout.menu_title_item, parent, false );
				Log.i("MenuAdapter","1st: "+String.valueOf(MainMenu.count));
				prepareMenuItem(convertView);
			}
		} else {
			// Disabled items follow the opposite rule: a recycled row is reused only if it has a
			// text2 view.
			if ( convertView == null || (convertView.findViewById(android.R.id.text2) == null) ) {
				convertView = inflater.inflate(R.layout.menu_list_item_disabled, parent, false );
				Log.i("MenuAdapter","2st: "+String.valueOf(MainMenu.count));
				prepareMenuItem(convertView);
			}
		}
		
		ViewHolder viewHolder = (ViewHolder) convertView.getTag();
		
		// The item's icon is set as the left compound drawable of the title text.
		viewHolder.text1.setCompoundDrawablesWithIntrinsicBounds(data[position].getIconId(), 0, 0, 0);
		viewHolder.text1.setText(data[position].getTitle());
		
		String textTitle = data[position].getTitle();
		// These rows are matched by exact title text, so renaming a title changes which rows get
		// this treatment.
		if(textTitle.equals("Services")||textTitle.equals("Tools")||textTitle.equals("Others")){
			viewHolder.ll.setEnabled(false);
			viewHolder.ll.setOnClickListener(null);
			viewHolder.text2.setVisibility(View.VISIBLE);
		}else{
			viewHolder.text2.setVisibility(View.GONE);
			// setPadding takes pixels, not density-independent units.
			viewHolder.text1.setPadding(100, 0, 0, 0);
		}
		
		Log.i("MenuAdapter","Count: "+String.valueOf(MainMenu.count)+"\ntextTitle: "+data[position].getTitle());
		
		if ( viewHolder.text2 != null ) {
		}
		MainMenu.count++;
		return convertView;
	}
	
	/**
	 * Builds a holder from a newly inflated row and stores it as the tag that getView reads back.
	 */
	private void prepareMenuItem(View convertView) {
		ViewHolder viewHolder = new ViewHolder();
		viewHolder.ll 		= (LinearLayout)convertView.findViewById(android.R.id.title);
		viewHolder.text1 	= (TextView)	convertView.findViewById( android.R.id.text1 );
		viewHolder.text2	= (ImageView)	convertView.findViewById( android.R.id.text2 );
		convertView.setTag( viewHolder );
	}
	
	private static class ViewHolder {
		private LinearLayout ll;
		private TextView 	text1;
		private ImageView text2;
	}
}
