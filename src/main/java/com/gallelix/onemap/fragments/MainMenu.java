/*
 * Builds the main services and tools list and, on a tap, treats the item id as one of the MNAME
 * constants and swaps the matching fragment into the menu container. Swaps go through
 * changeMenuFrag, which first pops measurement and bus arrival legend entries, then replaces the
 * container and records the swap on the back stack under the class name. Land query, bus route and
 * traffic query check flags in the "Disclaimer" shared preferences and show an acknowledgement
 * screen when the flag is not set. Scrolling the list switches its up and down arrow images to
 * show whether more items lie in each direction.
 */
package com.gallelix.onemap.fragments;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.HapticFeedbackConstants;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.esri.core.geometry.Point;
import com.gallelix.onemap.R;
import com.gallelix.onemap.activities.SearchActivity;
import com.gallelix.onemap.activities.SplashScreen;
import com.gallelix.onemap.objectmodel.MenuItem;
import com.gallelix.onemap.utilities.AppUtilities;
import com.gallelix.onemap.widgets.SlidingMenu;
import com.gallelix.onemap.widgets.adapters.MenuAdapter;

/**
 * 
 * 
 * Displays the List of all the services / tools and sets their respective
 * listeners to show the corresponding menu.
 * 
 */

public class MainMenu extends BaseMenu implements AdapterView.OnItemClickListener, AbsListView.OnScrollListener {

	/**
	 * Menu ids handled by showMenu; they match the ids given to the list items, except 8 and 9,
	 * which no list item uses.
	 */
	public static final int MNAME_GETDIRECTION = 1;
	public static final int MNAME_THEMES = 2;
	public static final int MNAME_LANDQUERY = 3;
	public static final int MNAME_SCHOOLQUERY = 4;
	public static final int MNAME_PROPERTYPRICES = 5;
	public static final int MNAME_RENTALQUERY = 6;
	public static final int MNAME_BUSROUTE = 7;
	public static final int MNAME_BIZ_QUERY = 8;
	public static final int MNAME_TRAFFIC_QUERY = 9;
	public static final int MNAME_POPULATIONQUERY = 10;
	public static final int MNAME_LOTVIEW = 13;
	public static final int MNAME_MEASUREMENT = 14;
	public static final int MNAME_FAVOURITES = 16;
	public static final int MNAME_SETTING = 17;
	public static final int MNAME_ABOUT = 18;

	/**
	 * One bus route fragment is created lazily and reused by showMenu, showBusRouteMenu and
	 * getBusRouteMenu.
	 */
	private BusRouteExplorer mMenuBusRoute;
	/**
	 * Taken from SplashScreen when each instance is built, so that context must be available
	 * before a MainMenu is created; the disclaimer methods that use it work without getActivity.
	 */
	private Context mContext = SplashScreen.getContextOfApplication();
	/**
	 * Read once when the class loads by building a throwaway MainMenu; showMenu calls hasSeenDis
	 * afresh instead of reading this field.
	 */
	public static boolean hasSeenDisclaimer = hasSeenDis();
	public static int count = 0;
	private SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mContext);

	/**
	 * Reads the stored seenDsiclaimer flag through a new instance, since the lookup needs the
	 * instance context field; it is false if never written.
	 */
	public static boolean hasSeenDis() {
		MainMenu mm = new MainMenu();
		boolean checkDisclaimer = mm.getSeenDsiclaimer();
		return checkDisclaimer;
	}

	/**
	 * Writes the flag to the "Disclaimer" preferences file with commit, which saves before
	 * returning, so a later hasSeenDis sees the new value.
	 */
	public void setSharedPreferences(boolean hasSeen) {
		SharedPreferences preferences = mContext.getApplicationContext().getSharedPreferences("Disclaimer", 0);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putBoolean("seenDsiclaimer", hasSeen);
		editor.commit();
	}

	/**
	 * Uses getActivity, so it only works while the fragment is attached; this class reads
	 * TrafficQueryDisclaimer but never writes it, and an unset key reads as false.
	 */
	public boolean isTrafficQueryDisclaimerAccepted() {
		boolean val = getActivity().getApplicationContext().getSharedPreferences("Disclaimer", 0)
				.getBoolean("TrafficQueryDisclaimer", false);
		return val;
	}

	/**
	 * The same lookup for the BusRouteDisclaimer key, which is also only read here.
	 */
	public boolean isBusRouteDisclaimerAccepted() {
		boolean val = getActivity().getApplicationContext().getSharedPreferences("Disclaimer", 0)
				.getBoolean("BusRouteDisclaimer", false);
		return val;
	}

	public boolean getSeenDsiclaimer() {
		boolean hasSeenDis = mContext.getApplicationContext().getSharedPreferences("Disclaimer", 0)
				.getBoolean("seenDsiclaimer", false);
		return hasSeenDis;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The main menu is the top level, so the menu button is hidden.
		super.showMenuButton(false);

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = super.onCreateView(inflater, container, savedInstanceState);

		RelativeLayout rl = (RelativeLayout) v.findViewById(R.id.menu_content);

		inflater.inflate(R.layout.menu_main, rl);

		ListView menuList = (ListView) rl.findViewById(R.id.menu_list);
		menuList.setOnItemClickListener(this);
		menuList.setOnScrollListener(this);

		// Updates arrows normally
		ViewHolder viewHolder = new ViewHolder();
		// Storing the arrows in the list tag lets onScroll find them from the list view alone.
		viewHolder.arrowUp = (ImageView) rl.findViewById(R.id.iv_arrow_up);
		viewHolder.arrowDown = (ImageView) rl.findViewById(R.id.iv_arrow_down);
		menuList.setTag(viewHolder);

		// Initialise menu items
		MenuItem[] itemList = new MenuItem[] { new MenuItem(0, "Services", R.drawable.ic_menu_title_service),

				new MenuItem(1, getString(R.string.get_directions), R.drawable.ic_directions),

				new MenuItem(2, getString(R.string.amenities), R.drawable.ic_amenities),

				new MenuItem(3, getString(R.string.land_query), R.drawable.ic_land_query),

				new MenuItem(4, getString(R.string.school_query), R.drawable.ic_school),

				new MenuItem(5, getString(R.string.property_prices), R.drawable.ic_property),

				new MenuItem(6, getString(R.string.rental_query), R.drawable.ic_rent),

				new MenuItem(7, getString(R.string.bus_route_explorer), R.drawable.ic_bus),

				new MenuItem(10, getString(R.string.population_query), R.drawable.ic_pop_query),

				new MenuItem(12, "Tools", R.drawable.ic_menu_title_tool),

				new MenuItem(13, getString(R.string.lot_view), R.drawable.ic_lot),

				new MenuItem(14, getString(R.string.measurement), R.drawable.ic_measurement),

				new MenuItem(15, "Others", R.drawable.ic_menu_title_other),

				new MenuItem(16, getString(R.string.favourites), R.drawable.ic_amenities),

				new MenuItem(17, getString(R.string.settings), R.drawable.ic_settings),

				new MenuItem(18, getString(R.string.about), R.drawable.ic_about) };

		// Set adapter to listview
		MenuAdapter adapter = new MenuAdapter(getActivity(), itemList);
		// Entries 0, 12 and 15 carry the Services, Tools and Others titles, and showMenu has no
		// case for those ids.
		menuList.setAdapter(adapter);

		return v;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		// Search button
		view.findViewById(R.id.btnSearch).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				v.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);

				// Start the search action
				Intent intent = new Intent(getActivity(), SearchActivity.class);
				// Started from the activity with code 1001, so the search result returns to the
				// activity's onActivityResult rather than to this fragment.
				intent.putExtra("requestCode", 1001);
				getActivity().startActivityForResult(intent, 1001);
			}
		});
	}

	/**
	 * Opens directions with the point's coordinates and the address passed as XCOORD, YCOORD and
	 * GeocodeInfo arguments.
	 */
	public void showDirectionsMenu(Point p, String address) {
		DirectionSearch menu = new DirectionSearch();

		Bundle args = new Bundle();
		args.putDouble("XCOORD", p.getX());
		args.putDouble("YCOORD", p.getY());
		args.putString("GeocodeInfo", address);

		menu.setArguments(args);

		changeMenuFrag(menu);
	}

	/**
	 * If the reused bus route fragment is on screen it receives the new arguments directly;
	 * otherwise the whole back stack is cleared and the fragment is swapped in with them.
	 */
	public void showBusRouteMenu(Bundle args) {
		if (mMenuBusRoute == null) {
			mMenuBusRoute = new BusRouteExplorer();
		}

		FragmentManager fm = getFragmentManager();
		if (mMenuBusRoute.isVisible()) {
			mMenuBusRoute.show(args);
		} else {
			AppUtilities.clearBackStack(fm);
			mMenuBusRoute.setArguments(args);
			changeMenuFrag(mMenuBusRoute);
		}
	}

	public BusRouteExplorer getBusRouteMenu() {
		if (mMenuBusRoute == null) {
			mMenuBusRoute = new BusRouteExplorer();
		}
		return mMenuBusRoute;
	}

	/**
	 * A null fragment is ignored. Popping by class name with POP_BACK_STACK_INCLUSIVE removes a
	 * measurement or bus arrival legend entry together with every entry above it before the new
	 * menu goes on.
	 */
	void changeMenuFrag(Fragment nxtMenu) {
		if (nxtMenu != null) {
			// Pop another fragment class if the target fragment has been
			// inserted
			String tag = MeasurementInfo.class.getName();
			getFragmentManager().popBackStackImmediate(tag, FragmentManager.POP_BACK_STACK_INCLUSIVE);
			tag = BusArrivalLegend.class.getName();
			getFragmentManager().popBackStackImmediate(tag, FragmentManager.POP_BACK_STACK_INCLUSIVE);

			// The same class name names both the fragment and its back stack entry, so later pops
			// by class name find it.
			tag = nxtMenu.getClass().getName();
			FragmentTransaction ft = getFragmentManager().beginTransaction();
			ft.replace(R.id.menuContainer, nxtMenu, tag);
			ft.addToBackStack(tag);
			ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
			ft.commit();
		}
	}

	/**
	 * Ids that match no case do nothing.
	 */
	public void showMenu(int id) {
		FragmentTransaction fragTransaction;
		String tag;
		PropertyQuery pq = new PropertyQuery();

		switch (id) {
		case MNAME_GETDIRECTION:
			DirectionSearch menu = new DirectionSearch();
			changeMenuFrag(menu);
			break;
		case MNAME_THEMES:
			Amenities am = new Amenities();
			changeMenuFrag(am);
			break;
		case MNAME_LANDQUERY:
			// The flag is saved as seen before the acknowledgement is shown, so the
			// acknowledgement appears only on the first land query and LandQuery opens directly
			// afterwards.
			boolean hasSeen = hasSeenDis();
			if (hasSeen == false) {
				setSharedPreferences(true);
				LandQueryAcknowledge frag = new LandQueryAcknowledge();
				changeMenuFrag(frag);
			} else {
				LandQuery query = new LandQuery();
				changeMenuFrag(query);
			}

			break;
		case MNAME_SCHOOLQUERY:
			SchoolQuery school = new SchoolQuery();
			changeMenuFrag(school);
			break;
		case MNAME_PROPERTYPRICES:
			// Buying and rental prices share PropertyQuery and differ only in the QT argument,
			// "buy" or "rent".
			Bundle pqBundle = new Bundle();
			pqBundle.putString("QT", "buy");
			pq.setArguments(pqBundle);
			changeMenuFrag(pq);
			break;
		case MNAME_RENTALQUERY:
			Bundle rBundle = new Bundle();
			rBundle.putString("QT", "rent");
			pq.setArguments(rBundle);
			changeMenuFrag(pq);
			break;
		case MNAME_BUSROUTE:
			// The bus route fragment is created even when the acknowledgement is shown instead, so
			// later calls reuse it.
			if (mMenuBusRoute == null) {
				mMenuBusRoute = new BusRouteExplorer();
			}
			if (isBusRouteDisclaimerAccepted()) {
				changeMenuFrag(mMenuBusRoute);
			} else {
				BusRouteExplorerAck ack = new BusRouteExplorerAck();
				changeMenuFrag(ack);
			}
			break;
		case MNAME_BIZ_QUERY:
			BizQuery busiquery = new BizQuery();
			changeMenuFrag(busiquery);
			break;
		case MNAME_TRAFFIC_QUERY:
			// Without the accepted flag the traffic acknowledgement screen is shown; a fresh
			// TrafficQuery is made each time.
			if (isTrafficQueryDisclaimerAccepted()) {
				TrafficQuery trafficquery = new TrafficQuery();
				changeMenuFrag(trafficquery);
			} else {
				TrafficQueryAck trafficQueryAck = new TrafficQueryAck();
				changeMenuFrag(trafficQueryAck);
			}
			break;
		case MNAME_POPULATIONQUERY:
			PopulationQuery popquery = new PopulationQuery();
			changeMenuFrag(popquery);
			break;
		case MNAME_LOTVIEW:
			// Closes the sliding menu, then simulates a tap on the activity's lot view button so
			// that button's own handler does the work.
			SlidingMenu slidingMenu = (SlidingMenu) getActivity().findViewById(R.id.mScrollView);
			slidingMenu.toggleMenu(false);

			getActivity().findViewById(R.id.btn_lotview).performClick();
			break;
		case MNAME_MEASUREMENT:
			MeasurementInfo measure = new MeasurementInfo();
			tag = measure.getClass().getName();
			// Acts as a toggle: if a measurement entry is on the back stack, popping it returns
			// true and closes measurement; only when nothing was popped is a new one added, and it
			// goes to the info container rather than the menu container.
			boolean measureEnabled = getFragmentManager().popBackStackImmediate(tag,
					FragmentManager.POP_BACK_STACK_INCLUSIVE);
			if (!measureEnabled) {
				fragTransaction = getFragmentManager().beginTransaction();
				fragTransaction.replace(R.id.infoContainer, measure, tag);
				fragTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
				fragTransaction.addToBackStack(tag);
				fragTransaction.commit();
			}
			break;

		case MNAME_FAVOURITES:
			Favourites fav = new Favourites();
			changeMenuFrag(fav);
			break;

		case MNAME_SETTING:
			Settings setting = new Settings();
			changeMenuFrag(setting);
			break;

		case MNAME_ABOUT:
			About about = new About();
			changeMenuFrag(about);
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		view.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
		// The adapter's row id, not the position, is cast to int and used as the menu id.
		showMenu((int) id);
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		if (view.isShown()) {
			switch (view.getId()) {
			case R.id.menu_list:

				ViewHolder viewHolder = (ViewHolder) view.getTag();
				ImageView up = viewHolder.arrowUp;
				ImageView down = viewHolder.arrowDown;

				// One past the last visible row; comparing it with totalItemCount tells whether
				// the end is showing. With 16 items all visible from row 0 it is 16 and both
				// arrows are disabled; starting at row 3 with 8 visible it is 11, so both are
				// enabled.
				int lastItem = firstVisibleItem + visibleItemCount;
				if (firstVisibleItem == 0 && lastItem == totalItemCount) {
					// All items are fitted in the list view
					up.setImageDrawable(getResources().getDrawable(R.drawable.ic_arrow_up_disabled));
					down.setImageDrawable(getResources().getDrawable(R.drawable.ic_arrow_down_disabled));

				} else if (lastItem == totalItemCount) {
					// At end of list view
					up.setImageDrawable(getResources().getDrawable(R.drawable.ic_arrow_up_enabled));
					down.setImageDrawable(getResources().getDrawable(R.drawable.ic_arrow_down_disabled));
				} else if (firstVisibleItem == 0) {
					// At start of list view
					up.setImageDrawable(getResources().getDrawable(R.drawable.ic_arrow_up_disabled));
					down.setImageDrawable(getResources().getDrawable(R.drawable.ic_arrow_down_enabled));
				} else {
					// At intermediate stage of list view
					up.setImageDrawable(getResources().getDrawable(R.drawable.ic_arrow_up_enabled));
					down.setImageDrawable(getResources().getDrawable(R.drawable.ic_arrow_down_enabled));
				}

				break;
			default:
				break;
			}
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {

	}

	/**
	 * Holds the two arrow images attached to the list as its tag.
	 */
	private static final class ViewHolder {
		private ImageView arrowUp;
		private ImageView arrowDown;
	}

}
