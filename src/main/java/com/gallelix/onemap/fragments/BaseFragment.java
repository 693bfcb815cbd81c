package com.gallelix.onemap.fragments;

import android.support.v4.app.Fragment;

import com.gallelix.onemap.utilities.ServerUtilities;

/**
 * Base of the bus panels: holds the listener told which service a panel's close button closed.
 * The listener is not kept when the fragment is recreated.
 */
public abstract class BaseFragment extends Fragment {

	public interface OnBackButtonListener {
		void onBackButtonPressed(ServerUtilities.BusRouteServices.Method service);
	}

	private OnBackButtonListener mBackButtonListener;

	public void setBackButtonListener(OnBackButtonListener listener) {
		mBackButtonListener = listener;
	}

	public OnBackButtonListener getBackButtonListener() {
		return mBackButtonListener;
	}
}
