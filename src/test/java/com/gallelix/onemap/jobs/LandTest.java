/*
 * Exercises land queries: the Land Query menu row, its acknowledgement screen with a terms link,
 * map taps in lot and ownership modes, and the lot key search dialog. open launches the app, sets
 * main and map, clicks through the acknowledgement, and returns the LandQuery view whose buttons
 * the tests press. Answers arrive asynchronously, so callout and assertNotAvailable poll for up to
 * 10000 ms. The drawn lot is counted through the static LandQuery.landLayer.
 */
package com.gallelix.onemap.jobs;

import static com.gallelix.onemap.LaunchApp.browsed;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.esri.core.geometry.Point;
import com.gallelix.onemap.LaunchApp;
import com.gallelix.onemap.OneMapRunner;
import com.gallelix.onemap.R;
import com.gallelix.onemap.fragments.LandLotKey;
import com.gallelix.onemap.fragments.LandQuery;
import com.gallelix.onemap.fragments.LandQueryAcknowledge;
import com.gallelix.onemap.objectmodel.MenuItem;
import com.gallelix.onemap.widgets.MapView;
import com.gallelix.onemap.widgets.SlidingMenu;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowToast;

/** Land lot and ownership by map tap, lot key search. */
@RunWith(OneMapRunner.class)
public class LandTest {
	private FragmentActivity main;
	private MapView map;

	/**
	 * Lot mode, then ownership mode, then a tap on the already drawn lot, and finally a tap where
	 * no lot exists.
	 */
	@Test
	public void tapQueriesLandLotAndOwnershipAndReshowsDrawnLot() throws Exception {
		View menu = open();
		SlidingMenu sliding = (SlidingMenu) main.findViewById(R.id.mScrollView);
		assertTrue(sliding.isMenuOut());
		menu.findViewById(R.id.btn_land_lot).performClick();
		assertEquals("Tap on the map to query land lot", ShadowToast.getTextOfLatestToast());
		// Lets the menu slide away after the lot mode is chosen, so the map is uncovered for the
		// tap.
		settle();
		assertFalse(sliding.isMenuOut());
		tap(30220, 31420);
		callout("TS09-00718X");
		// The queried lot is drawn as a single graphic.
		assertEquals(1, LandQuery.landLayer.getNumberOfGraphics());
		// zoomed to the lot (120 m wide): centred, filling the view less about 50 px each side
		Point centre = map.toScreenPoint(new Point(30270, 31470));
		assertEquals(map.getWidth() / 2.0, centre.getX(), 1);
		// For example, with a 1080 px wide view the room is 1080 - 100 = 980 px, so the lot's 120
		// m at the current resolution must span between 784 and 981 px.
		double side = 120 / map.getResolution(), room = map.getWidth() - 2 * 50;
		assertTrue(side + " px", side <= room + 1 && side > room * 0.8);

		menu.findViewById(R.id.btn_land_owner).performClick();
		assertEquals("Tap on the map to query land ownership.", ShadowToast.getTextOfLatestToast());
		tap(29760, 32440);
		// The returned lines are title, subtitle, contact and telephone, so indices 2 and 3 hold
		// the contact and the phone.
		String[] owner = callout("Ownership: Statutory Board Land");
		assertEquals("Contact: Housing & Development Board", owner[2]);
		assertEquals("Telephone: 1800 225 5432", owner[3]);

		// a tap on the drawn lot shows its info again, without a new query
		int[] drawn = LandQuery.landLayer.getGraphicIDs();
		// Hiding the callout first makes the next callout call wait for it to show again instead
		// of reading the old one.
		map.getCallout().hide();
		tap(29710, 32390);
		assertEquals("Telephone: 1800 225 5432", callout("Ownership: Statutory Board Land")[3]);
		// Unchanged graphic ids show the lot was not redrawn by a new query.
		assertArrayEquals(drawn, LandQuery.landLayer.getGraphicIDs());

		// no lot at the point
		menu.findViewById(R.id.btn_land_lot).performClick();
		// Back in lot mode, a tap at a point with no lot.
		tap(31500, 33500);
		assertNotAvailable();
	}

	/**
	 * After open has passed the acknowledgement, Clear and a second click on the row go straight
	 * to LandQuery; then one lot key is found and one is not.
	 */
	@Test
	public void laterVisitSkipsAcknowledgementAndLotKeySearchDrawsTheLot() throws Exception {
		open();
		main.findViewById(R.id.btn_clear).performClick();
		settle();
		clickRow();
		assertNull(main.getSupportFragmentManager().findFragmentByTag(LandQueryAcknowledge.class.getName()));
		View menu = fragment(LandQuery.class).getView();
		search(menu, "TS", "16", "00402", "M");
		callout("TS16-00402M");
		assertEquals(1, LandQuery.landLayer.getNumberOfGraphics());
		// The same numbers under another prefix find no lot.
		search(menu, "MK", "16", "00402", "M");
		assertNotAvailable();
	}

	/** Fills the LandLotKey dialog and presses Go. */
	private void search(View menu, String prefix, String... fields) throws Exception {
		menu.findViewById(R.id.btn_lot_search).performClick();
		// The condition never holds and the limit is 0, so the result is ignored; the call is made
		// only for the idling it performs.
		LaunchApp.idleUntil(() -> false, 0);
		AlertDialog dialog = (AlertDialog) ((LandLotKey) main.getSupportFragmentManager().findFragmentByTag(LandLotKey.class.getName())).getDialog();
		Spinner spinner = (Spinner) dialog.findViewById(R.id.lot_keycode_1);
		for (int i = 0; i < spinner.getCount(); i++) {
			// Selects the spinner entry that equals the prefix; if none matches, the selection
			// stays as it was.
			if (prefix.equals(spinner.getItemAtPosition(i))) {
				spinner.setSelection(i);
			}
		}
		int[] ids = { R.id.lot_keycode_2, R.id.lot_keycode_3, R.id.lot_keycode_4 };
		// Expects at least three fields, which fill keycode boxes 2 to 4 in order.
		for (int i = 0; i < 3; i++) {
			((EditText) dialog.findViewById(ids[i])).setText(fields[i]);
		}
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
	}

	/** Starts the app and opens menu row Land Query; the first time through its acknowledgement. */
	private View open() throws Exception {
		main = (FragmentActivity) LaunchApp.start();
		map = (MapView) main.findViewById(R.id.mMapView);
		((SlidingMenu) main.findViewById(R.id.mScrollView)).toggleMenu(true);
		settle();
		clickRow();
		LandQueryAcknowledge ack = (LandQueryAcknowledge) fragment(LandQueryAcknowledge.class);
		TextView terms = (TextView) ack.getView().findViewById(R.id.tvAck2);
		// Takes the first link span in the terms text; its click launches a browse intent whose
		// target browsed reads back.
		URLSpan link = ((Spanned) terms.getText()).getSpans(0, terms.length(), URLSpan.class)[0];
		link.onClick(terms);
		assertEquals(link.getURL(), browsed(main));
		// Accepting the acknowledgement replaces it with the LandQuery screen.
		ack.getView().findViewById(R.id.buttonI).performClick();
		LaunchApp.idleUntil(() -> false, 0);
		return fragment(LandQuery.class).getView();
	}

	/** Lets a second pass for the menu's slide and the fragments' fades. */
	private static void settle() {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
	}

	private void clickRow() throws Exception {
		ListView list = (ListView) main.findViewById(R.id.menu_list);
		ListAdapter adapter = list.getAdapter();
		for (int i = 0; i < adapter.getCount(); i++) {
			// Matches rows by their title against the string resource rather than by position, and
			// clicks every row that matches.
			if (main.getString(R.string.land_query).equals(((MenuItem) adapter.getItem(i)).getTitle())) {
				list.performItemClick(adapter.getView(i, null, list), i, adapter.getItemId(i));
			}
		}
		LaunchApp.idleUntil(() -> false, 0);
	}

	private Fragment fragment(Class<?> type) {
		Fragment f = main.getSupportFragmentManager().findFragmentByTag(type.getName());
		// Fails when no fragment has that tag, or when the fragment has that tag but is not
		// visible.
		assertTrue(type.getSimpleName() + " shown", type.isInstance(f) && f.isVisible());
		return f;
	}

	/** Taps the map at a point (in SVY21 metres) after centring there. */
	private void tap(double x, double y) {
		Point p = new Point(x, y);
		// Centring first keeps the screen point inside the view.
		map.centerAt(p, false);
		Point s = map.toScreenPoint(p);
		map.getOnSingleTapListener().onSingleTap((float) s.getX(), (float) s.getY());
	}

	/** Waits for the callout to show the title, then returns its lines (title, subtitle, contact, telephone). */
	private String[] callout(String title) throws Exception {
		int[] ids = { android.R.id.text1, android.R.id.text2, R.id.text3, R.id.text4 };
		String[] lines = new String[4];
		assertTrue("callout " + title, LaunchApp.idleUntil(() -> {
			for (int i = 0; i < 4; i++) {
				TextView t = (TextView) map.findViewById(ids[i]);
				// A missing or hidden line is stored as null, so a callout with only a title and
				// subtitle leaves indices 2 and 3 null.
				lines[i] = t == null || t.getVisibility() != View.VISIBLE ? null : t.getText().toString();
			}
			return map.getCallout().isShowing() && title.equals(lines[0]);
		}, 10000));
		return lines;
	}

	private void assertNotAvailable() throws Exception {
		assertTrue(LaunchApp.idleUntil(() -> "Land Lot not available.".equals(ShadowToast.getTextOfLatestToast()), 10000));
		assertFalse(map.getCallout().isShowing());
		// An unavailable lot must leave no callout and no drawn lot.
		assertEquals(0, LandQuery.landLayer.getNumberOfGraphics());
	}
}
