package com.gallelix.onemap.fragments;

import android.annotation.SuppressLint;
import android.app.Service;
import android.content.ClipData;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.esri.android.map.event.OnSingleTapListener;
import com.gallelix.onemap.R;
import com.gallelix.onemap.activities.OneMap;
import com.gallelix.onemap.objectmodel.Favourite;
import com.gallelix.onemap.sqlite.FavouritesDBHandler;
import com.gallelix.onemap.utilities.AppUtilities;
import com.gallelix.onemap.widgets.MapView;
import com.gallelix.onemap.widgets.SlidingMenu;
import com.gallelix.onemap.widgets.adapters.FavouritesAdapter;

import java.util.ArrayList;

/**
 * The Class Favourites.
 */
public class Favourites extends BaseMenu implements View.OnClickListener {

	/** The mMap view. */
	private MapView mMapView;

	/** The sliding menu. */
	private SlidingMenu slidingMenu;

	/** The adapter. */
	private FavouritesAdapter adapter;

	/** The fav list. */
	public static ArrayList<Favourite> favList;

	/** The fav db. */
	public static FavouritesDBHandler favDB;
	private View.OnClickListener prevCalloutClickListener;
	private OnSingleTapListener prevSingleTapListener;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Get the slidingMenu and mapView objects from the Activity
		slidingMenu = ((SlidingMenu) getActivity().findViewById(R.id.mScrollView));
		mMapView = ((MapView) getActivity().findViewById(R.id.mMapView));
		
		// Store the current onClickListener associated with mapView
		prevCalloutClickListener = mMapView.getCalloutClickListener();
		// Both listeners are captured before onCreateView installs this fragment, so that
		// onDestroy can put them back.
		prevSingleTapListener = mMapView.getOnSingleTapListener();
	}

	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = super.onCreateView(inflater, container, savedInstanceState);

		// set padding
		View tabTop = v.findViewById(R.id.tab_top);
		int tabHeight = tabTop.getMeasuredHeight();
		int padding = (int) getResources().getDimension(R.dimen.menu_item_margin);

		RelativeLayout rl = (RelativeLayout) v.findViewById(R.id.menu_content);
		rl.setPadding(padding, tabHeight - padding, padding, 0);

		inflater.inflate(R.layout.favourites, rl);

		// init
		favDB = new FavouritesDBHandler(AppUtilities.getContext());
		favList = favDB.retrieveAllFavourites();

		mMapView.setCalloutClickListener(this);

		// Listeners
		ListView listView = (ListView) v.findViewById(R.id.favourites_list);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg, View view, int p, long id) {

				// Close slidingMenu
				slidingMenu.toggleMenu(false);

				// Show callout at location
				mMapView.showCallout(favList.get(p).getPoint(), favList.get(p).getTitle(), favList.get(p).getSubtitle(),
						null, null);
				// These globals are what the callout options dialog in onClick reads, so they must
				// be set whenever a callout is shown.
				OneMap.title = favList.get(p).getTitle();
				OneMap.subtitle = favList.get(p).getSubtitle();
				OneMap.coordinates = favList.get(p).getPoint();

			}

		});

		listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> arg, View view, int p, long id) {

				// Copied into a final local so the dialog listener can use the position.
				final int i = p;

				DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						switch (which) {
						case 0:

							// remove from SQLite database
							favDB.removeFavouriteByName(favList.get(i).getTitle(), favList.get(i).getSubtitle(), favList
									.get(i).getXY());
							AppUtilities.showToast("Removed from favourites");

							// remove from favList and update the array list in
							// adapter
							favList.remove(i);
							adapter.updateFavouritesList(favList);

							break;

						case 1:
							// Cancel Method
							break;
						}
					}
				};

				String[] options = { "Delete Favourite", "Cancel" };
				AppUtilities.showDialog("Favourites Options", options, dialogClickListener, true);

				return true;
			}

		});

		// init adapter
		adapter = new FavouritesAdapter(AppUtilities.getContext(), favList);
		listView.setAdapter(adapter);

		return v;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		// Restore previously running listeners associated with MapView
		mMapView.setCalloutClickListener(prevCalloutClickListener);
		mMapView.setOnSingleTapListener(prevSingleTapListener);

		// Hide the callout as this is no longer needed
		mMapView.getCallout().animatedHide();
	}

	@Override
	public void onClick(View v) {
		// Show callout options
		DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
			@SuppressLint("NewApi")
			@Override
			public void onClick(DialogInterface dialog, int which) {

				String address;

				// Use the title when the subtitle is empty or just "Singapore"
				if (!OneMap.subtitle.equals("")) {
					if (OneMap.subtitle.equals("Singapore")) {
						address = OneMap.title;
					} else {
						address = OneMap.subtitle;
					}
				} else {
					address = OneMap.title;
				}

				switch (which) {
				case 0:
					// Get Directions
					MainMenu mainMenu = (MainMenu) getFragmentManager().findFragmentByTag("MainMenu");
					mainMenu.showDirectionsMenu(OneMap.coordinates, address);
					slidingMenu.toggleMenu(true);
					break;
				case 1:
					// Copy to clipboard
					if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
						android.text.ClipboardManager clipboard = (android.text.ClipboardManager) AppUtilities
								.getContext().getSystemService(Service.CLIPBOARD_SERVICE);
						clipboard.setText(address);
					} else {
						android.content.ClipboardManager clipboard = (android.content.ClipboardManager) AppUtilities
								.getContext().getSystemService(Service.CLIPBOARD_SERVICE);
						ClipData clip = ClipData.newPlainText("Address", address);
						clipboard.setPrimaryClip(clip);
					}
					AppUtilities.showToast("Copied to clipboard");
					break;
				case 2:
					// A null title is replaced by the subtitle, with " " as the new subtitle, before
					// the existence check, so the check uses the values that are stored.
					if (OneMap.title == null) {
						OneMap.title = OneMap.subtitle;
						OneMap.subtitle = " ";
					}
					if (!(favDB.checkIfExist(OneMap.title, OneMap.subtitle))) {

						favDB.insertFavourite(OneMap.title, OneMap.subtitle, OneMap.coordinates.getX() + ","
								+ OneMap.coordinates.getY());

						AppUtilities.showToast("Added to favourites");
						// The list is appended in the same "x,y" form that is stored, e.g. 28000.5
						// and 36000.25 give "28000.5,36000.25". This keeps the list matching the
						// database without re-reading it.
						favList.add(new Favourite(OneMap.title, OneMap.subtitle, OneMap.coordinates.getX() + ","
								+ OneMap.coordinates.getY()));
						adapter.updateFavouritesList(favList);
					} else {
						// Does not add to favourites if this title and subtitle
						// already exists
						AppUtilities.showToast("This Address already exists in favourites");
					}
					break;
				}

			}
		};

		String[] options = { "Get Directions", "Copy Address", "Add to Favourites" };

		AppUtilities.showDialog("Address Options", options, dialogClickListener, true);
	}
}
