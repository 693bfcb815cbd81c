/*
 * Shows one school, looked up in the local schools database by the postal code in its arguments,
 * as a pin plus a map-service overlay limited to that school's layer, with a close button in a
 * side panel. While it is alive it takes over the shared MapView's callout-click, single-tap and
 * long-press listeners. It saves the previous listeners in onCreateView and puts them back in
 * onDestroyView, where it also removes both layers. Taps off the pin, and every long press, are
 * passed on to the saved listeners, so the map behaviour installed before this fragment keeps
 * working.
 */
package com.gallelix.onemap.fragments;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.HapticFeedbackConstants;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.esri.android.map.GraphicsLayer;
import com.esri.android.map.ags.ArcGISDynamicMapServiceLayer;
import com.esri.android.map.event.OnLongPressListener;
import com.esri.android.map.event.OnSingleTapListener;
import com.esri.android.map.event.OnStatusChangedListener;
import com.esri.core.io.OnSelfSignedCertificateListener;
import com.esri.core.io.SelfSignedCertificateHandler;
import com.esri.core.map.Graphic;
import com.esri.core.symbol.PictureMarkerSymbol;
import com.gallelix.onemap.R;
import com.gallelix.onemap.objectmodel.SchoolQueryResult;
import com.gallelix.onemap.sqlite.SchoolsDBHandler;
import com.gallelix.onemap.utilities.MapUtilities;
import com.gallelix.onemap.widgets.MapView;
import com.gallelix.onemap.widgets.SlidingMenu;

import java.security.cert.X509Certificate;

/**
 * School Building Info fragment to display the selected school's pin, building layer and info window
 *
 */
public class SchoolBldInfo extends Fragment implements View.OnClickListener, OnSingleTapListener, OnLongPressListener, OnStatusChangedListener {

	private static final long serialVersionUID = -8208060794447947572L;
	/**
	 * Overlay built only when arguments are present; its sole visible sublayer id is the school's
	 * uid.
	 */
	private ArcGISDynamicMapServiceLayer dynamicLayer;
	private MapView mMapView;
	private GraphicsLayer pinLayer;
	/**
	 * Listeners found on the MapView before this fragment replaced them; onDestroyView restores
	 * them and the tap handlers forward to them.
	 */
	private View.OnClickListener prevCalloutClickListener;
	private OnLongPressListener prevLongPressListener;
	private OnSingleTapListener prevSingleTapListener;
	/**
	 * Loaded from the database in onCreateView; null when the fragment has no arguments, which the
	 * callout click checks for.
	 */
	private SchoolQueryResult school;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		// Collapses the sliding menu so the map and info panel are visible; the close button
		// reopens it.
		SlidingMenu slidingMenu = (SlidingMenu) getActivity().findViewById(R.id.mScrollView);
		slidingMenu.toggleMenu(false);
		
		mMapView = (MapView) getActivity().findViewById(R.id.mMapView);
		pinLayer = new GraphicsLayer();
		
		// Saved before the setters below run, so the originals, not this fragment, are what gets
		// restored later.
		prevCalloutClickListener = mMapView.getCalloutClickListener();
		prevSingleTapListener = mMapView.getOnSingleTapListener();
		prevLongPressListener = mMapView.getOnLongPressListener();

		if (getArguments() != null) {

			String schPostal = getArguments().getString("POSTAL_CODE");
			
			SchoolsDBHandler dbHandler = new SchoolsDBHandler(getActivity());
			// The postal code is the lookup key; the result supplies the point, uid, name, address
			// and hyperlink used throughout this fragment.
			school = dbHandler.retrieveSchool(schPostal);

			// zoom to pin and set custom callout to info window
			mMapView.zoomToScale(school.getPoint(), MapUtilities.Scale.getScale(3));
			// With this fragment as callout click listener, a tap on the callout reaches onClick,
			// whose callout case opens the school's hyperlink.
			mMapView.setCalloutClickListener(this);
			mMapView.setOnSingleTapListener(this);
			mMapView.setOnLongPressListener(this);
			
			// add pin to map
			PictureMarkerSymbol schPinSymbol = new PictureMarkerSymbol(getResources().getDrawable(R.drawable.pin_sch));
			// Shifts the marker vertically by half its own height (a 48-pixel pin moves 24
			// pixels), so an edge of the picture rather than its center marks the point.
			schPinSymbol.setOffsetY(schPinSymbol.getHeight() / 2f);
			Graphic schPin = new Graphic (school.getPoint(), schPinSymbol);
			pinLayer.addGraphic(schPin);
			
			// add dynamic overlay
			int[] visibleLayer = { school.getUid() };
			// certificates that the platform does not trust are rejected
			SelfSignedCertificateHandler.setOnSelfSignedCertificateListener(new OnSelfSignedCertificateListener() {
	
				public boolean checkServerTrusted(X509Certificate[] certs, String authType) {
					return false;
				}
			});
			// Prints the uid that selects the overlay sublayer to standard output.
			System.out.println("************************************************************");
			System.out.println("ID: "+school.getUid());
			System.out.println("************************************************************");
			// The int array passed here restricts the dynamic service to those sublayers, so only
			// the school's building layer is drawn.
			dynamicLayer = new ArcGISDynamicMapServiceLayer("https://www.onemap.sg/ArcGIS/rest/services/SchoolService_V1/MapServer", visibleLayer);
			dynamicLayer.setOnStatusChangedListener(this);
			dynamicLayer.setVisible(true);
			// The overlay is added before the pin layer, so the pin is drawn above it.
			mMapView.addLayer(dynamicLayer);
			mMapView.addLayer(pinLayer);
		}

		// Inflated with a null parent, so the container's layout parameters are not applied to the
		// layout's root.
		return inflater.inflate(R.layout.school_bld_info, null);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		view.findViewById(R.id.btn_close).setOnClickListener(this);

		View mScreenToggle = getActivity().findViewById(R.id.mScreenToggle);
		View mCompass = getActivity().findViewById(R.id.mCompass);

		View wrapper = (ViewGroup) view.findViewById(R.id.wrapper);
		// Right padding equals the combined width of the two overlaid controls, e.g. 48 + 56 = 104
		// pixels, keeping the panel's content clear of them.
		int width = mScreenToggle.getWidth() + mCompass.getWidth();
		wrapper.setPadding(wrapper.getPaddingLeft(), wrapper.getPaddingTop(), width, wrapper.getPaddingBottom());
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Removes what onCreateView added and reinstates the saved listeners, so the map returns
		// to how its previous owner set it up.
		mMapView.removeLayer(pinLayer);
		mMapView.removeLayer(dynamicLayer);
		
		mMapView.setCalloutClickListener(prevCalloutClickListener);
		mMapView.setOnSingleTapListener(prevSingleTapListener);
		mMapView.setOnLongPressListener(prevLongPressListener);
		mMapView.getCallout().animatedHide();
	}

	@Override
	public void onClick(View v) {
		v.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
		switch (v.getId()) {
			case R.id.btn_close:
				String tag = this.getClass().getName();
				// The class name is the tag, matching the infoTag SchoolQuery uses when adding
				// this fragment. POP_BACK_STACK_INCLUSIVE pops that entry and everything above it.
				// The menu is looked up before the pop, which detaches this fragment from its activity.
				SlidingMenu slidingMenu = (SlidingMenu) getActivity().findViewById(R.id.mScrollView);
				getFragmentManager().popBackStackImmediate(tag, FragmentManager.POP_BACK_STACK_INCLUSIVE);
				slidingMenu.toggleMenu(true);
				break;
			case R.id.callout:
				// open hyperlink
				if (school != null) {
					// Uri.parse takes the hyperlink string as is, and the system chooses the
					// viewer for ACTION_VIEW.
					Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(school.getHyperlink()));
					startActivity(intent);
				}
				break;
		}
	}

	@Override
	public void onSingleTap(float x, float y) {
		// Looks for at most one graphic within 50 pixels of the tap; the layer only ever holds the
		// school pin, so any hit means the pin.
		int[] graphicsID = pinLayer.getGraphicIDs(x, y, 50, 1);

		// check if user tapped on pin
		if (graphicsID != null && graphicsID.length > 0) {
			// Shows name and address at the pin and claims callout clicks again, since a previous
			// off-pin tap or long press handed them back.
			mMapView.showCallout(school.getPoint(), school.getSchoolName(), school.getFullAddress(), null, null);
			mMapView.setCalloutClickListener(this);
		} else {
			// Off-pin taps go to the earlier single-tap listener first, then callout clicks return
			// to the earlier listener and any open callout is hidden.
			prevSingleTapListener.onSingleTap(x, y);
			mMapView.setCalloutClickListener(prevCalloutClickListener);
			if (mMapView.getCallout().isShowing()) {
				mMapView.getCallout().animatedHide();
			}
		}
	}

	@Override
	public boolean onLongPress(float x, float y) {
		// Callout clicks go back to the earlier listener, whose own return value is not used; true
		// is always returned.
		mMapView.setCalloutClickListener(prevCalloutClickListener);
		prevLongPressListener.onLongPress(x, y);
		return true;
	}

	@Override
	public void onStatusChanged(Object source, STATUS status) {
		// Only the overlay's status changes are reported, each as a banner printed to standard
		// output; other sources and statuses are ignored.
		if (source instanceof ArcGISDynamicMapServiceLayer) {
			if (status == OnStatusChangedListener.STATUS.INITIALIZED) {
				System.out.println("************************************************************");
				System.out.println("MAP INITIALIZED");
				System.out.println("************************************************************");
			} else if (status == OnStatusChangedListener.STATUS.INITIALIZATION_FAILED) {
				System.out.println("************************************************************");
				System.out.println("MAP INITIALIZATION FAILED");
				System.out.println("************************************************************");
			} else if (status == OnStatusChangedListener.STATUS.LAYER_LOADED) {
				System.out.println("************************************************************");
				System.out.println("MAP LAYER_LOADED");
				System.out.println("************************************************************");
			} else if (status == OnStatusChangedListener.STATUS.LAYER_LOADING_FAILED) {
				System.out.println("************************************************************");
				System.out.println("MAP LAYER LOADING FAILED");
				System.out.println("************************************************************");
			}
		}

	}

}
