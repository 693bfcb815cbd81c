/*
 * Tests the address callout that a long press on the map shows. Each test starts the app through
 * LaunchApp.start, then longPress centres the map on an SVY21 point and calls the map's long-press
 * listener at that point's screen position. The callout helper waits until the callout shows the
 * expected title and returns its visible texts. option taps the callout and reads or picks an item
 * in the "Address Options" dialog, and menuOut runs the sliding menu's animation to its end before
 * reading its state. The tests cover copy, add to favourites, directions, a press away from
 * buildings, paged search, and the favourites list.
 */
package com.gallelix.onemap.jobs;

import static com.gallelix.onemap.LaunchApp.pick;
import static com.gallelix.onemap.LaunchApp.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.esri.core.geometry.Point;
import com.gallelix.onemap.LaunchApp;
import com.gallelix.onemap.OneMapRunner;
import com.gallelix.onemap.R;
import com.gallelix.onemap.activities.OneMap;
import com.gallelix.onemap.activities.SearchActivity;
import com.gallelix.onemap.fragments.DirectionSearch;
import com.gallelix.onemap.fragments.Favourites;
import com.gallelix.onemap.objectmodel.MenuItem;
import com.gallelix.onemap.widgets.MapView;
import com.gallelix.onemap.widgets.SlidingMenu;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The address callout of a long press, its options, address search and favourites. */
@RunWith(OneMapRunner.class)
public class AddressTest {
	/**
	 * The trailing space belongs to the expected text. The callout's second line is this string
	 * followed directly by "S(179103)", and the clipboard and the destination field must hold
	 * exactly this string.
	 */
	private static final String ADDRESS = "252 North Bridge Road ";

	@Test
	public void longPressShowsTheAddressAndItsOptions() throws Exception {
		OneMap main = (OneMap) LaunchApp.start();
		// The stub answers this point with Raffles City, as the callout check confirms.
		longPress(main, 30050, 30950);
		assertEquals(Arrays.asList("Raffles City", ADDRESS + "S(179103)"), callout(main, "Raffles City"));

		// -1 only reads the offered items and dismisses the dialog without picking.
		assertEquals(Arrays.asList("Get Directions", "Copy Address", "Add to Favourites"), option(main, -1));
		option(main, 2);
		assertEquals("Added to favourites", ShadowToast.getTextOfLatestToast());
		// Adding the same address a second time is refused with a toast rather than stored twice.
		option(main, 2);
		assertEquals("This Address already exists in favourites", ShadowToast.getTextOfLatestToast());
		option(main, 1);
		assertEquals("Copied to clipboard", ShadowToast.getTextOfLatestToast());
		ClipboardManager clip = (ClipboardManager) main.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals(ADDRESS, clip.getPrimaryClip().getItemAt(0).getText().toString());

		// "Get Directions" slides the menu out, shows DirectionSearch in the menu container, and
		// fills its destination field with the address.
		option(main, 0);
		assertTrue(menuOut(main));
		DirectionSearch form = (DirectionSearch) main.getSupportFragmentManager().findFragmentById(R.id.menuContainer);
		assertEquals(ADDRESS, ((TextView) form.getView().findViewById(R.id.btn_search_destination)).getText().toString());
	}

	@Test
	public void longPressAwayFromBuildingsGivesNoAddressAndNoOptions() throws Exception {
		OneMap main = (OneMap) LaunchApp.start();
		longPress(main, 20000, 40000);
		assertEquals(Arrays.asList("Unable to get address"), callout(main, "Unable to get address"));
		AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
		// Tapping a callout with no address opens no dialog, so the latest alert dialog is still
		// the same object afterwards.
		main.findViewById(R.id.callout).performClick();
		assertSame(before, ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void searchPagesAsItScrollsAndThePickShowsOnTheMap() throws Exception {
		OneMap main = (OneMap) LaunchApp.start();
		// The menu key slides the menu out; picking a search result later closes it again, as the
		// last assertion checks.
		main.onKeyUp(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MENU));
		assertTrue(menuOut(main));
		main.findViewById(R.id.btnSearch).performClick();
		ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
		FragmentActivity search = Robolectric.buildActivity(SearchActivity.class, started.intent).setup().get();
		EditText box = (EditText) search.findViewById(R.id.et_search);
		ListView list = (ListView) search.findViewById(R.id.search_list);
		shadowOf(search).setCurrentFocus(box);  // Robolectric keeps the activity's focus apart from the views'

		box.setText("ta");  // too short: no request, so nothing is listed though "TA" is in many names
		// A false result after the full 3 s is the expected outcome: the list never fills.
		assertFalse(LaunchApp.idleUntil(() -> list.getAdapter().getCount() > 0, 3000));

		box.setText("tampines");  // 24 blocks: a full first page of 20, and the rest when the list scrolls
		// 21 rows are the 20 results of the first page plus the section header row. The footer
		// count must also drop to zero before the count is trusted.
		assertTrue(LaunchApp.idleUntil(() -> list.getAdapter().getCount() == 21 && list.getFooterViewsCount() == 0, 10000));
		// Selecting the last row scrolls the list to its end, which loads the next page: 24
		// results plus the header give 25.
		list.setSelection(20);
		assertTrue(LaunchApp.idleUntil(() -> list.getAdapter().getCount() == 25 && list.getFooterViewsCount() == 0, 10000));

		box.setText("no such place");
		// Two rows are expected, but the only visible text is the refine message.
		assertTrue(LaunchApp.idleUntil(() -> list.getAdapter().getCount() == 2 && list.getFooterViewsCount() == 0, 10000));
		assertEquals(Arrays.asList("Please refine your search"), texts(list));
		// The first search screen is closed before the button is clicked again, because pick uses
		// the intent that the latest click records.
		search.onBackPressed();

		main.findViewById(R.id.btnSearch).performClick();
		pick(main, "raffles city");
		assertEquals(Arrays.asList("Raffles City", ADDRESS + "S(179103)"), callout(main, "Raffles City"));
		assertFalse(menuOut(main));
	}

	@Test
	public void favouritesListGoToAndDelete() throws Exception {
		OneMap main = (OneMap) LaunchApp.start();
		longPress(main, 30050, 30950);
		callout(main, "Raffles City");
		option(main, 2);

		ListView menu = (ListView) main.findViewById(R.id.menu_list);
		ListAdapter rows = menu.getAdapter();
		for (int i = 0; i < rows.getCount(); i++) {
			// The row whose item id is 16 is the one expected to open Favourites, as the next
			// assertions check. The loop has no break, so every matching row is clicked.
			if (((MenuItem) rows.getItem(i)).getItemId() == 16) {
				menu.performItemClick(rows.getView(i, null, menu), i, rows.getItemId(i));
			}
		}
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.menuContainer) instanceof Favourites);
		ListView favs = (ListView) main.findViewById(R.id.favourites_list);
		assertEquals(Arrays.asList("Raffles City", ADDRESS + "S(179103)"), texts(favs));

		// Hiding the callout first means the wait in callout() can only pass once the favourite's
		// row click shows the callout again.
		map(main).getCallout().hide();
		favs.performItemClick(favs.getAdapter().getView(0, null, favs), 0, 0);
		assertEquals(Arrays.asList("Raffles City", ADDRESS + "S(179103)"), callout(main, "Raffles City"));
		// The favourite goes to its stored point (30040, 30960), not to the point pressed earlier
		// (30050, 30950).
		assertEquals(new Point(30040, 30960), OneMap.coordinates);

		// Calls the long-click listener directly on the first row, with position 0 and id 0.
		favs.getOnItemLongClickListener().onItemLongClick(favs, favs.getChildAt(0), 0, 0);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(Arrays.asList("Delete Favourite", "Cancel"), items(dialog));
		// Item 0 is "Delete Favourite", as the item list above shows.
		shadowOf(dialog).clickOnItem(0);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("Removed from favourites", ShadowToast.getTextOfLatestToast());
		assertEquals(0, favs.getAdapter().getCount());
		// The delete must empty both the list's adapter and the favourites table.
		assertTrue(OneMap.favDB.retrieveAllFavourites().isEmpty());
	}

	/** Lets the sliding menu finish its animation and tells whether it is out. */
	private static boolean menuOut(Activity main) {
		// Idling for 2 s runs the delayed posts of the menu animation, so isMenuOut reads the
		// final state.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		return ((SlidingMenu) main.findViewById(R.id.mScrollView)).isMenuOut();
	}

	private static MapView map(Activity main) {
		return (MapView) main.findViewById(R.id.mMapView);
	}

	/** Centres the map on an SVY21 point and long-presses there. */
	private static void longPress(Activity main, double x, double y) {
		Point p = new Point(x, y);
		// Centring without animation moves the map at once, so toScreenPoint already uses the new
		// extent.
		map(main).centerAt(p, false);
		Point s = map(main).toScreenPoint(p);
		// The listener is called directly with screen coordinates, so no touch events are sent.
		map(main).getOnLongPressListener().onLongPress((float) s.getX(), (float) s.getY());
	}

	/** Waits for the map's callout titled title and gives its visible texts. */
	private static List<String> callout(Activity main, String title) throws InterruptedException {
		// The title check keeps an earlier callout that is still shown from passing the wait.
		assertTrue(LaunchApp.idleUntil(() -> {
			View c = main.findViewById(R.id.callout);
			return c != null && c.isShown() && title.equals(((TextView) c.findViewById(android.R.id.text1)).getText().toString());
		}, 10000));
		return texts(main.findViewById(R.id.callout));
	}

	/** Taps the callout and picks an Address Options item (-1: none), giving the items offered. */
	private static List<String> option(Activity main, int which) {
		main.findViewById(R.id.callout).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Address Options", shadowOf(dialog).getTitle().toString());
		List<String> items = items(dialog);
		if (which >= 0) {
			// Idling after the click runs the work the item posted, such as its toast or the menu
			// change.
			shadowOf(dialog).clickOnItem(which);
			shadowOf(Looper.getMainLooper()).idle();
		} else {
			dialog.dismiss();
		}
		return items;
	}

	private static List<String> items(AlertDialog dialog) {
		List<String> out = new ArrayList<>();
		// The items come from the shadow's copy of the dialog's list items and are turned into
		// plain strings.
		for (CharSequence item : shadowOf(dialog).getItems()) {
			out.add(item.toString());
		}
		return out;
	}
}
