/*
 * Lists amenity themes read from a local database in an expandable list; picking a theme runs a
 * background query, and each ThemeData that query reports is added to the chosen theme. Tapping a
 * graphic on the theme layer opens a callout, and clicking the callout offers directions, copying
 * the address or saving it as a favourite. onCreate takes over the map's single-tap listener and
 * keeps the previous tap and callout listeners, and onDestroy puts them, the default callout
 * layout and the map layers back. The loading flag, set between onPreExecute and onPostExecute,
 * makes taps do nothing while a query runs. The database handlers, selected theme and graphics
 * layer are public statics that other code can reach.
 */
package com.gallelix.onemap.fragments;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.text.ClipboardManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.esri.android.map.GraphicsLayer;
import com.esri.android.map.event.OnSingleTapListener;
import com.esri.core.geometry.Point;
import com.esri.core.symbol.PictureMarkerSymbol;
import com.gallelix.onemap.R;
import com.gallelix.onemap.listeners.TaskListener;
import com.gallelix.onemap.objectmodel.Theme;
import com.gallelix.onemap.objectmodel.ThemeData;
import com.gallelix.onemap.sqlite.AmenitiesDBHandler;
import com.gallelix.onemap.sqlite.FavouritesDBHandler;
import com.gallelix.onemap.tasks.AmenitiesQueryTask;
import com.gallelix.onemap.utilities.AppUtilities;
import com.gallelix.onemap.widgets.MapView;
import com.gallelix.onemap.widgets.SlidingMenu;
import com.gallelix.onemap.widgets.adapters.ExpandableThemeListAdapater;

import java.util.ArrayList;

public class Amenities extends BaseMenu implements TaskListener, OnSingleTapListener, View.OnClickListener {
	private static final long serialVersionUID = 4166053385447916610L;
	/**
	 * Both handlers are created again on every onCreateView.
	 */
	public static AmenitiesDBHandler amenDB;
	public static FavouritesDBHandler favDB;
	/*------------------------------------Fields------------------------------------*/
	private ExpandableThemeListAdapater adapter;
	private Theme[] themeList;
	/**
	 * Set on a child click, filled by onProgressUpdate and read by onSingleTap and the options
	 * dialog.
	 */
	public static Theme selectedTheme;
	private ThemeData selectedData;
	/**
	 * Created and added to the map in onCreate; onDestroy removes it from the map, empties it and
	 * sets it to null.
	 */
	public static GraphicsLayer themeLayer;
	private MapView mMapView;
	private AmenitiesQueryTask aAmenitiesQuery;
	private SlidingMenu slidingMenu;
	ProgressBar pb;
	RelativeLayout rl;
	View.OnClickListener checkBoxListener;
	private Point selectedPoint;
	/**
	 * Kept so taps that hit no theme graphic can be passed on, and so onDestroy can restore it.
	 */
	private OnSingleTapListener prevSingleTapListener;
	private View.OnClickListener prevCalloutClickListener;
	private boolean loading = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		slidingMenu = (SlidingMenu) getActivity().findViewById(
				R.id.mScrollView);
		mMapView = (MapView) getActivity().findViewById(R.id.mMapView);
		// Each fragment instance adds its own layer to the shared map view.
		themeLayer = new GraphicsLayer();
		mMapView.addLayer(themeLayer);
		// Both listeners are read before this fragment installs itself, so the originals are what
		// get restored.
		prevCalloutClickListener = mMapView.getCalloutClickListener();
		prevSingleTapListener = mMapView.getOnSingleTapListener();
		mMapView.setOnSingleTapListener(this);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = super.onCreateView(inflater, container, savedInstanceState);
		View tabTop = v.findViewById(R.id.tab_top);
		int tabHeight = tabTop.getMeasuredHeight();
		int margin = (int) getResources().getDimension(
				R.dimen.menu_item_margin);
		rl = (RelativeLayout) v.findViewById(R.id.menu_content);
		// The top padding lets the list start just under the menu tab, less one margin.
		rl.setPadding(margin, tabHeight - margin, margin, 0);
		inflater.inflate(R.layout.amenities, rl);

		amenDB = new AmenitiesDBHandler(AppUtilities.getContext());
		favDB = new FavouritesDBHandler(AppUtilities.getContext());

		// Get AmenityList
		themeList = getAllThemes();

		ExpandableListView listView = (ExpandableListView) v
				.findViewById(R.id.amenities_list);
		listView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {

			@Override
			public boolean onChildClick(ExpandableListView list, View v,
					int groupPosition, int childPosition, long id) {

				Theme t = (Theme) adapter.getChild(groupPosition,
						childPosition);
				selectedTheme = t;

				performAmenitiesQuery(t);

				// Returning false leaves the list's own click handling in place.
				return false;
			}
		});
		listView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {

			@Override
			public boolean onGroupClick(ExpandableListView arg0, View arg1,
					int arg2, long arg3) {
				return false;
			}
		});
		// The adapter starts with empty lists and is filled from themeList below.
		adapter = new ExpandableThemeListAdapater(AppUtilities.getContext(),
				new ArrayList<>(), new ArrayList<>());
		listView.setAdapter(adapter);

		// Each theme from the database becomes one entry in the adapter, in the order the database
		// returned them.
		for (int i = 0; i < themeList.length; i++) {
			adapter.addItem(themeList[i]);
		}
		return v;
	}

	/*----------------------------------Fragments lifecycles----------------------------------*/

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (aAmenitiesQuery != null) {
			aAmenitiesQuery.cancel(true);
		}
		// Undoes everything onCreate and onSingleTap changed on the shared map before the fragment
		// goes away.
		mMapView.removeLayer(themeLayer);
		themeLayer.removeAll();
		themeLayer = null;
		mMapView.setCalloutLayout(R.layout.callout);
		mMapView.setCalloutClickListener(prevCalloutClickListener);
		mMapView.setOnSingleTapListener(prevSingleTapListener);
		mMapView.getCallout().animatedHide();
	}

	/*----------------------------------AsyncTask----------------------------------*/
	@Override
	public void onPreExecute(Class<?> cname) {
		// Graphics from the previous theme are cleared before the new query reports anything.
		themeLayer.removeAll();
		pb = new ProgressBar(getActivity());
		pb.setIndeterminate(true);
		// Giving the spinner a fixed id lets it be added and removed as one view.
		pb.setId(android.R.id.progress);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		params.addRule(RelativeLayout.CENTER_IN_PARENT);
		pb.setLayoutParams(params);
		// The list is hidden while the spinner sits centred in its place.
		getView().findViewById(R.id.amenities_list).setVisibility(View.GONE);
		rl.addView(pb);
		loading = true;
	}

	@Override
	public void onProgressUpdate(Class<?> cname, Object... values) {

		for (Object value : values) {
			// Values of any other type are ignored.
			if (value instanceof ThemeData) {
				ThemeData td = (ThemeData) value;
				// Each reported ThemeData is added to the selected theme's data, which onSingleTap
				// later searches by uid.
				selectedTheme.getData().add(td);
				// The map is recentred at fixed coordinates and zoom level for every item
				// received.
				mMapView.centerAndZoom(1.3, 103.8, 2);
			}
		}
	}

	@Override
	public void onPostExecute(Class<?> cname, Object result) {
		// When the query ends the sliding menu is closed so the map is in view, and the list comes
		// back.
		slidingMenu.toggleMenu(false);
		rl.removeView(pb);
		getView().findViewById(R.id.amenities_list).setVisibility(View.VISIBLE);
		loading = false;
	}

	// Cancels any running query before starting a new one
	public void performAmenitiesQuery(Theme t) {
		if (aAmenitiesQuery != null) {
			aAmenitiesQuery.cancel(true);
			aAmenitiesQuery = null;
		}

		aAmenitiesQuery = new AmenitiesQueryTask(this);
		aAmenitiesQuery.execute(t);
	}

	/*----------------------------------Amenity Querying----------------------------------*/
	// Get list of all themes from the amenities database
	private Theme[] getAllThemes() {
		// Each theme stores its icon as a resource id; a marker symbol is built from that drawable
		// here.
		Theme[] tl = amenDB.retrieveAllThemes();
		// Convert theme icons from resource ids to marker symbols
		for (int i = 0; i < tl.length; i++) {
			tl[i].setThemeSymbol(new PictureMarkerSymbol(getResources()
					.getDrawable(tl[i].getThemeSymbolId())));
		}
		return tl;
	}

	@Override
	public void onSingleTap(final float x, final float y) {
		if (!loading) {
			// Looks for graphics within 50 pixels of the tap and returns at most one, so
			// graphicIds[0] is the single hit.
			int[] graphicIds = themeLayer.getGraphicIDs(x, y, 50, 1);
			if (graphicIds != null && graphicIds.length > 0) {
				// Scans the selected theme's data for the entry whose uid equals the hit graphic's
				// id; selectedData is only reassigned on a match.
				for (int i = 0; i < selectedTheme.getData().size(); i++) {
					if (selectedTheme.getData().get(i).getUid() == graphicIds[0]) {
						selectedData = selectedTheme.getData().get(i);
					}
				}
				// Stored coordinates are used when present; otherwise the tapped screen position
				// is converted to a map point.
				if (selectedData.getPointXY() != null)
					selectedPoint = selectedData.getPoint();
				else
					selectedPoint = mMapView.toMapPoint(x, y);

				// The callout switches to the theme layout with this fragment as its click
				// listener; onDestroy restores the defaults.
				mMapView.setCalloutLayout(R.layout.callout_theme);
				mMapView.setCalloutClickListener(this);
				mMapView.showCalloutTheme(selectedPoint, selectedData,
						selectedTheme);
			} else
				prevSingleTapListener.onSingleTap(x, y);
		}
	}

	@Override
	public void onClick(View v) {
		// Title, subtitle and address are read from selectedData when a dialog option is picked,
		// not when the dialog opens.
		DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
			// NewApi is suppressed because the newer clipboard API is only reached behind the SDK
			// version check below.
			@SuppressLint("NewApi")
			@Override
			public void onClick(DialogInterface dialog, int which) {
				String title, subtitle, address;

				title = selectedData.getName();
				subtitle = selectedData.getDescription();

				// The description becomes the address unless it is empty or exactly "Singapore";
				// in both of those cases the name is used, so a description of "Singapore" gives
				// the name as the address.
				if (!subtitle.equals("")) {
					// If infotable description is "Singapore", use title
					if (!(subtitle.equals("Singapore")))
						address = subtitle;
					else
						address = title;
				} else {
					address = title;
				}

				// The theme-name fallback changes only the title, which is used for the favourites
				// entry, since address was already chosen above.
				if (selectedData.getName() == null) {
					System.out
							.println("Amenities.java -- Name from selectedData is null");
					if (!(selectedTheme.getThemeName().isEmpty())) {
						title = selectedTheme.getThemeName();
						System.out
								.println("Amenities.java -- Name replaced with ThemeName");
					}

				}

				// which is the index into the options array built below, in the same order.
				switch (which) {
				case 0: // Get Directions
					// Opens the directions menu through the fragment tagged "MainMenu", aimed at
					// the selected point and labelled with the address, then reopens the sliding
					// menu.
					MainMenu mainMenu = (MainMenu) getFragmentManager()
							.findFragmentByTag("MainMenu");
					mainMenu.showDirectionsMenu(selectedPoint, address);
					slidingMenu.toggleMenu(true);
					break;
				case 1: // Copy address

					// Before Honeycomb only the older android.text ClipboardManager exists; later
					// versions store the address as a plain-text ClipData.
					if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
						ClipboardManager clipboard = (ClipboardManager) AppUtilities
								.getContext().getSystemService(Context.CLIPBOARD_SERVICE);
						clipboard.setText(address);
					} else {
						android.content.ClipboardManager clipboard = (android.content.ClipboardManager) AppUtilities
								.getContext().getSystemService(
										Context.CLIPBOARD_SERVICE);
						android.content.ClipData clip = android.content.ClipData
								.newPlainText("Address", address);
						clipboard.setPrimaryClip(clip);
					}
					AppUtilities.showToast("Copied to clipboard");
					break;
				case 2: // Add to Favourites

					// Duplicates are detected by title and subtitle; coordinates are stored as one
					// "x,y" string.
					if (!favDB.checkIfExist(title, subtitle)) {
						favDB.insertFavourite(title, subtitle, selectedPoint.getX()
								+ "," + selectedPoint.getY());
						AppUtilities.showToast("Added to favourites");
					} else {
						AppUtilities
								.showToast("This Address already exists in favourites");
					}
					break;
				}
			}
		};

		String[] options = { "Get Directions", "Copy Address",
				"Add to Favourites" };

		// The final argument is passed to AppUtilities.showDialog as true.
		AppUtilities.showDialog("Address Options", options,
				dialogClickListener, true);

	}
}
