package com.gallelix.onemap.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.gallelix.onemap.R;
import com.gallelix.onemap.utilities.AppUtilities;
import com.gallelix.onemap.utilities.MapUtilities;
import com.gallelix.onemap.widgets.MapView;

/**
 * Base menu class for fragment that brings up menu upon clicking the menu button
 */
abstract class BaseMenuPropRentTable extends Fragment {
	/**
	 * Defaults to true; subclasses change it only through showMenuButton(boolean).
	 */
	private boolean showMenuButton = true;
	private MapView mMapView;

	/**
	 * Set to true if menu button shall be shown
	 */
	protected final void showMenuButton(boolean show) {
		showMenuButton = show;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Looked up from the hosting activity, so that layout must contain R.id.mMapView.
		// onMenuPressed relies on this reference.
		mMapView = ((MapView) getActivity().findViewById(R.id.mMapView));
		
		// margins for the menu content
		int topMargin = (int) getResources().getDimension(R.dimen.menu_item_margin);
		int rightMargin = (int) getResources().getDimension(R.dimen.menu_margin_r);
		// A negative dimension is turned into its absolute value.
		if (rightMargin < 0) rightMargin = -rightMargin;
		
		// top-level container for the fragment
		RelativeLayout rootView = new RelativeLayout(getActivity());
		// a view which we will use to represent a fullscreen color to show through our actual content
		View bg = new View(getActivity());	
		// set content to fill level
		bg.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
		
		// add color view
		rootView.addView(bg);	
		
		// set the content layout of this fragment.
		RelativeLayout v = new RelativeLayout(getActivity());
		// we will need to manipulate the content layout of menus
		v.setId(R.id.menu_content);
		// add to root view
		rootView.addView(v);
		
		// The background view is added first, so the content layout draws on top of it. Subclasses
		// find the content layout by R.id.menu_content.
		return rootView;
	}

	/**
	 * By default, classes extending from this class will have their onBackPressed press functions do nothing.
	 */
	public void onBackPressed() {
		
	}

	/**
	 * Override this method to perform action when menu button is pushed
	 */
	protected void onMenuPressed() {
		// Clears the whole back stack before the map's maximum scale is reset to scale level 9.
		AppUtilities.clearBackStack(getFragmentManager());
	    mMapView.setMaxScale(MapUtilities.Scale.getScale(9));
	}

}
