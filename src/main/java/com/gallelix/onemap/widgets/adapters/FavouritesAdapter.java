package com.gallelix.onemap.widgets.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.gallelix.onemap.objectmodel.Favourite;

import java.util.ArrayList;

/**
 * The favourites, one two-line row each: the title over the subtitle. It shows the caller's list
 * itself, so a list changed in place only needs updateFavouritesList to show again.
 */
public class FavouritesAdapter extends BaseAdapter {

	private ArrayList<Favourite> favourites;

	/** Rows are inflated with the list's own context, so they take its theme. */
	public FavouritesAdapter(Context context, ArrayList<Favourite> favourites) {
		this.favourites = favourites;
	}

	public void updateFavouritesList(ArrayList<Favourite> favourites) {
		this.favourites = favourites;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return favourites.size();
	}

	@Override
	public Favourite getItem(int position) {
		return favourites.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null)
			convertView = LayoutInflater.from(parent.getContext()).inflate(android.R.layout.simple_list_item_2, parent, false);
		Favourite favourite = getItem(position);
		((TextView) convertView.findViewById(android.R.id.text1)).setText(favourite.getTitle());
		((TextView) convertView.findViewById(android.R.id.text2)).setText(favourite.getSubtitle());
		return convertView;
	}
}
