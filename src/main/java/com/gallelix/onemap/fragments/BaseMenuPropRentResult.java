/*
 * Builds the same side-menu chrome as BaseMenu: a clickable background, a white menu_content
 * container inset by the size of menu_margin_r, and an optional tab with a menu button whose
 * measured height sets the container's top padding. The difference is the menu button: it pops
 * one, two or three back-stack entries as chosen through showMenuButton(boolean, int), then resets
 * the map's maximum scale. Both settings are read in onCreateView and onMenuPressed, so subclasses
 * set them before the view is built or the button is pressed.
 */
package com.gallelix.onemap.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.HapticFeedbackConstants;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import com.gallelix.onemap.R;
import com.gallelix.onemap.utilities.AppUtilities;
import com.gallelix.onemap.utilities.MapUtilities;
import com.gallelix.onemap.widgets.MapView;

abstract class BaseMenuPropRentResult extends Fragment
{
	private MapView mMapView;
	private boolean showMenuButton = true;
	/**
	 * Back-stack entries to pop on the menu button; the default 0 pops none.
	 */
	private int stackNum = 0;
	
// sometimes need to do one back, sometimes 2, sometimes 3

	protected final void showMenuButton(boolean showMenuButton, int stackBackCount)
	{
		// Both values must be set before onCreateView runs to affect the tab and the button.
		this.showMenuButton = showMenuButton;	
		this.stackNum = stackBackCount;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		// Variables
		mMapView = (MapView) getActivity().findViewById(R.id.mMapView);
		int margin = (int) getResources().getDimension(R.dimen.menu_item_margin);
		int width = (int) getResources().getDimension(R.dimen.menu_margin_r);
		// Only the size of the dimension is used, whatever its sign.
		if (width < 0)
			width = -width;

		// Root view
		RelativeLayout rootView = new RelativeLayout(getActivity());

		// Background
		View bg = new View(getActivity());
		bg.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
		bg.setBackgroundResource(R.drawable.menu_tab_open);
		// Being clickable, the background consumes touches that would otherwise reach views behind
		// the menu.
		bg.setClickable(true);
		rootView.addView(bg);

		// Container
		RelativeLayout v = new RelativeLayout(getActivity());
		v.setId(R.id.menu_content);
		v.setBackgroundResource(R.drawable.shape_menu_bg_white);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.MATCH_PARENT);
		// The panel touches the left edge and is inset on the top, right and bottom.
		params.setMargins(0, width, width, width);
		v.setLayoutParams(params);
		rootView.addView(v);

		if (showMenuButton)
		{
			// Back button top tab
			RelativeLayout tabTop = new RelativeLayout(getActivity());
			tabTop.setBackgroundResource(R.drawable.tab_top);
			tabTop.setId(R.id.tab_top);
			RelativeLayout.LayoutParams lpTabTop = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
					RelativeLayout.LayoutParams.WRAP_CONTENT);
			lpTabTop.setMargins(margin, 0, 0, 0);
			tabTop.setLayoutParams(lpTabTop);

			ImageButton ib = new ImageButton(getActivity());
			ib.setImageResource(R.drawable.selector_btn_menu);
			ib.setId(R.id.btn_menu);
			// Clearing the background leaves only the selector image on the button.
			ib.setBackgroundResource(0);
			ib.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					v.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
					onMenuPressed();
				}
			});
			tabTop.addView(ib);
			rootView.addView(tabTop);

			// Measured before layout, the root's size is 0, so the tab measures to its natural
			// size; the container's padding and subclasses rely on that height.
			tabTop.measure(rootView.getHeight(), rootView.getWidth());
			v.setPadding(0, tabTop.getMeasuredHeight(), 0, 0);

		}

		return rootView;
	}

	/**
	 * Only stackNum values 1, 2 and 3 pop entries; any other value, including the default 0, skips
	 * the pop but still resets the map scale.
	 */
	protected void onMenuPressed()
	{
		// Removes all views within this fragment
		if (stackNum == 1)
		{
			AppUtilities.backOneStack(getFragmentManager());
		}
		else if (stackNum == 2)
		{
			AppUtilities.backTwoStack(getFragmentManager());
		}
		else if (stackNum == 3)
		{
			AppUtilities.backThreeStack(getFragmentManager());
		}

		// Reset mapscale
		mMapView.setMaxScale(MapUtilities.Scale.getScale(9));
	}

	/**
	 * Empty hook that subclasses can override; nothing here calls it.
	 */
	public void onBackPressed()
	{
	}
}
