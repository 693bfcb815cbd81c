package com.gallelix.onemap.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.gallelix.onemap.R;

/**
 * About page of the menu: the app's name and what it does.
 */
public class About extends BaseMenu {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = super.onCreateView(inflater, container, savedInstanceState);

		// The content sits just under the menu tab, as in Favourites and Settings.
		int tabHeight = v.findViewById(R.id.tab_top).getMeasuredHeight();
		int padding = (int) getResources().getDimension(R.dimen.menu_item_margin);
		RelativeLayout rl = (RelativeLayout) v.findViewById(R.id.menu_content);
		rl.setPadding(padding, tabHeight - padding, padding, 0);

		inflater.inflate(R.layout.about, rl);
		return v;
	}
}
