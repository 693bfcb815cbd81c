/*
 * Drives the app under Robolectric to check amenity themes. Each test launches the main activity,
 * slides the menu out and opens a screen by its menu title, then picks themes or clicks Settings
 * rows. open, pick, clickSetting and confirm act on real views and run the main looper so queued
 * work finishes before the assertions. stored and storedAll count rows through a new
 * AmenitiesDBHandler, so caching is checked in the database, not on the map layer.
 * Amenities.themeLayer, Amenities.amenDB and OneMap.pomPref are static, so their state can carry
 * from one test to the next in a JVM.
 */
package com.gallelix.onemap.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.esri.core.geometry.Point;
import com.esri.core.geometry.Polygon;
import com.esri.core.geometry.Polyline;
import com.esri.core.map.Graphic;
import com.esri.core.symbol.PictureMarkerSymbol;
import com.gallelix.onemap.LaunchApp;
import com.gallelix.onemap.OneMapRunner;
import com.gallelix.onemap.R;
import com.gallelix.onemap.Screens;
import com.gallelix.onemap.activities.OneMap;
import com.gallelix.onemap.fragments.Amenities;
import com.gallelix.onemap.fragments.Settings;
import com.gallelix.onemap.objectmodel.MenuItem;
import com.gallelix.onemap.objectmodel.SettingsItem;
import com.gallelix.onemap.objectmodel.Theme;
import com.gallelix.onemap.sqlite.AmenitiesDBHandler;
import com.gallelix.onemap.widgets.MapView;
import com.gallelix.onemap.widgets.SlidingMenu;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Amenity themes on the map and the Settings for theme data. */
@RunWith(OneMapRunner.class)
public class AmenitiesTest {
	/** Items the stand-in serves per theme. */
	private static final String[] THEMES = { "HAWKERCENTRE", "LIBRARIES", "MUSEUM", "DengueCase_Central_Area", "Park_Connector_Loop" };
	/**
	 * Parallel to THEMES, so the two arrays must stay the same length: ITEMS[t] is the graphic
	 * count and the cached row count expected for THEMES[t], e.g. 3 for MUSEUM at index 2.
	 */
	private static final int[] ITEMS = { 3, 2, 3, 2, 2 };

	/**
	 * Checks that the Amenities list holds every theme in 12 groups, draws three themes twice
	 * each, then taps a library and copies its address through the callout's options dialog.
	 */
	@Test
	public void themeDrawnFromServiceThenFromCacheAndItsCalloutGivesAddressOptions() throws Exception {
		Activity main = LaunchApp.start();
		Fragment amenities = open(main, R.string.amenities, Amenities.class);
		ExpandableListAdapter themes = ((ExpandableListView) amenities.getView().findViewById(R.id.amenities_list)).getExpandableListAdapter();
		// The child counts are summed over all groups and must equal themeList.length, so a theme
		// added to one side only fails here.
		int count = 0;
		for (int g = 0; g < themes.getGroupCount(); g++) {
			count += themes.getChildrenCount(g);
		}
		assertEquals(AmenitiesDBHandler.themeList.length, count);
		assertEquals(12, themes.getGroupCount());

		// MUSEUM points with the theme's icon, dengue polygons, park-connector polylines; the second pick draws
		// the rows the first one cached (a second fetch would have cached its rows again)
		Class<?>[] shapes = { Point.class, Polygon.class, Polyline.class };
		// t starts at 2 so that shapes[t - 2] lines up: MUSEUM gives Point, the dengue theme
		// Polygon and the park-connector theme Polyline; indices 0 and 1 are not drawn in this
		// loop.
		for (int t = 2; t < THEMES.length; t++) {
			for (int run = 0; run < 2; run++) {
				pick(main, amenities, THEMES[t]);
				// The layer holds ITEMS[t] graphics on both runs, so the second pick replaces the
				// first pick's graphics rather than adding to them.
				assertEquals(ITEMS[t], Amenities.themeLayer.getNumberOfGraphics());
				assertEquals(ITEMS[t], stored(main, THEMES[t]));
				Graphic g = Amenities.themeLayer.getGraphic(Amenities.themeLayer.getGraphicIDs()[0]);
				assertEquals(shapes[t - 2], g.getGeometry().getClass());
				// Only for t == 2, the point theme, is the symbol checked; for the polygon and
				// polyline themes the condition short-circuits to true.
				assertTrue(t > 2 || g.getSymbol() instanceof PictureMarkerSymbol);
			}
		}

		// LIBRARIES is drawn so the tap below lands on one of its graphics; zoomToScale centres on
		// the point, so toScreenPoint gives a pixel inside the map.
		pick(main, amenities, "LIBRARIES");
		MapView map = (MapView) main.findViewById(R.id.mMapView);
		Point orchard = new Point(28300, 31880);
		map.zoomToScale(orchard, 5000);
		Point s = map.toScreenPoint(orchard);
		map.getOnSingleTapListener().onSingleTap((float) s.getX(), (float) s.getY());
		View callout = map.findViewById(R.id.calloutTheme);
		List<String> texts = new ArrayList<>();
		Screens.visibleTexts(callout, texts);
		// The callout's texts must come in this order: title, description, "More Info", then the
		// two-line address.
		assertEquals(Arrays.asList("Library@Orchard", "Design and lifestyle library", "More Info",
				"277 ORCHARD ROAD\n#03 - 12 ORCHARD GATEWAY Singapore 238858"), texts);
		ImageView photo = (ImageView) callout.findViewById(R.id.imageViewPhoto);
		// The photo loads asynchronously, so the test polls for up to 10000 ms until the ImageView
		// holds a BitmapDrawable; a width of 24 identifies the served image.
		assertTrue("photo loaded", LaunchApp.idleUntil(() -> photo.getDrawable() instanceof BitmapDrawable, 10000));
		assertEquals(24, ((BitmapDrawable) photo.getDrawable()).getBitmap().getWidth()); // library.png from the stand-in

		callout.performClick();
		AlertDialog options = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Address Options", shadowOf(options).getTitle().toString());
		assertEquals(Arrays.asList("Get Directions", "Copy Address", "Add to Favourites"), Arrays.asList(shadowOf(options).getItems()));
		// Item 1 is "Copy Address"; picking it must toast and close the dialog.
		shadowOf(options).clickOnItem(1);
		assertEquals("Copied to clipboard", ShadowToast.getTextOfLatestToast());
		assertFalse(options.isShowing());
	}

	/**
	 * With Automatic Download off, the dltheme preference reads false, and picked themes still
	 * draw their items but store none of them.
	 */
	@Test
	public void automaticDownloadOffCachesNothing() throws Exception {
		Activity main = LaunchApp.start();
		Fragment settings = open(main, R.string.settings, Settings.class);
		// After the click, the row's checkbox must read unchecked.
		assertFalse(((CheckBox) clickSetting(settings, "Automatic Download").findViewById(R.id.cb_setting)).isChecked());
		main.onBackPressed(); // Settings closes and commits
		// Idling lets the commit run before the preference is read; the default of true makes a
		// missing key fail the assertion.
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(OneMap.pomPref.getBoolean("dltheme", true));

		Fragment amenities = open(main, R.string.amenities, Amenities.class);
		for (int t : new int[] { 0, 4 }) {
			pick(main, amenities, THEMES[t]);
			assertEquals(ITEMS[t], Amenities.themeLayer.getNumberOfGraphics());
			// No stored rows while the layer holds ITEMS[t] graphics shows that the items were
			// drawn without being cached.
			assertEquals(0, stored(main, THEMES[t]));
		}
	}

	/**
	 * Download All and Delete All are each cancelled first, which changes nothing, then confirmed:
	 * downloading stores every listed theme's rows and deleting removes them all.
	 */
	@Test
	public void downloadAllThenDeleteAll() throws Exception {
		Activity main = LaunchApp.start();
		Amenities.amenDB = null; // as on a fresh start (an earlier test in this JVM set it): Amenities never opened
		Fragment settings = open(main, R.string.settings, Settings.class);
		int total = AmenitiesDBHandler.themeList.length;

		confirm(settings, "Download All", DialogInterface.BUTTON_NEGATIVE);
		assertEquals(0, storedAll(main));
		confirm(settings, "Download All", DialogInterface.BUTTON_POSITIVE);
		// After the confirm, the latest dialog is the progress dialog, whose message counts the
		// themes done.
		Dialog progress = ShadowDialog.getLatestDialog();
		TextView message = (TextView) progress.findViewById(android.R.id.message);
		assertTrue(message.getText().toString().startsWith("Loading... "));
		// Polls for up to 30000 ms for the finishing toast; the final message then shows every
		// theme done, and the dialog is closed.
		assertTrue(LaunchApp.idleUntil(() -> "Amenities data downloaded".equals(ShadowToast.getTextOfLatestToast()), 30000));
		assertEquals("Loading... " + total + "/" + total, message.getText().toString());
		assertFalse(progress.isShowing());
		for (int i = 0; i < THEMES.length; i++) {
			assertEquals(THEMES[i], ITEMS[i], stored(main, THEMES[i]));
		}

		confirm(settings, "Delete All", DialogInterface.BUTTON_NEGATIVE);
		// A cancelled delete leaves the sum of ITEMS, 3+2+3+2+2 = 12 rows.
		assertEquals(Arrays.stream(ITEMS).sum(), storedAll(main));
		confirm(settings, "Delete All", DialogInterface.BUTTON_POSITIVE);
		assertEquals("Amenities data deleted", ShadowToast.getTextOfLatestToast());
		assertEquals(0, storedAll(main));
	}

	/** LaunchApp.idleUntil (10 s) with the looper's clock running on, so the sliding menu's frames are drawn. */
	private static boolean until(BooleanSupplier done) throws InterruptedException {
		// Each poll first advances the main looper's clock by 16 ms, so the delayed frames of the
		// menu's animation run between checks.
		return LaunchApp.idleUntil(() -> {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
			return done.getAsBoolean();
		}, 10000);
	}

	/** Slides the menu out with the menu key if it is in. */
	private static void menuOut(Activity main) throws Exception {
		SlidingMenu sliding = (SlidingMenu) main.findViewById(R.id.mScrollView);
		// The menu key toggles the menu, so it is pressed only when the menu is in; the wait also
		// needs the animation over, so later clicks hit a settled list.
		if (!sliding.isMenuOut()) {
			main.onKeyUp(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MENU));
			assertTrue(until(() -> sliding.isMenuOut() && !sliding.isAnimating()));
		}
	}

	/** Clicks the menu row titled title and returns the menu it opens. */
	private static Fragment open(Activity main, int title, Class<? extends Fragment> type) throws Exception {
		menuOut(main);
		ListView menu = (ListView) main.findViewById(R.id.menu_list);
		ListAdapter a = menu.getAdapter();
		// Every row whose title matches is clicked; after idling, the fragment is looked up by its
		// class name as tag, and null comes back if none was added under that tag.
		for (int i = 0; i < a.getCount(); i++) {
			if (((MenuItem) a.getItem(i)).getTitle().equals(main.getString(title))) {
				menu.performItemClick(a.getView(i, null, menu), i, a.getItemId(i));
			}
		}
		shadowOf(Looper.getMainLooper()).idle();
		return ((FragmentActivity) main).getSupportFragmentManager().findFragmentByTag(type.getName());
	}

	/** Opens the menu if closed, taps the theme's row and waits until its items are drawn and the menu has closed. */
	private static void pick(Activity main, Fragment amenities, String themeId) throws Exception {
		menuOut(main);
		SlidingMenu sliding = (SlidingMenu) main.findViewById(R.id.mScrollView);
		ExpandableListView list = (ExpandableListView) amenities.getView().findViewById(R.id.amenities_list);
		ExpandableListAdapter a = list.getExpandableListAdapter();
		for (int g = 0; g < a.getGroupCount(); g++) {
			for (int c = 0; c < a.getChildrenCount(g); c++) {
				if (((Theme) a.getChild(g, c)).getThemeId().equals(themeId)) {
					// The group is expanded first so the child has a position in the flat list for
					// performItemClick.
					list.expandGroup(g);
					int flat = list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(g, c));
					list.performItemClick(a.getChildView(g, c, false, null, list), flat, c);
				}
			}
		}
		// Right after the click the list must be GONE; if no theme matched, nothing hid it and
		// this fails. The wait then needs the list visible again with the menu slid in, which
		// marks the items drawn.
		assertEquals(View.GONE, list.getVisibility());
		assertTrue(themeId, until(() -> list.getVisibility() == View.VISIBLE && !sliding.isMenuOut()));
	}

	/** Clicks the Settings row named name and returns its view. */
	private static View clickSetting(Fragment settings, String name) {
		ListView list = (ListView) settings.getView().findViewById(R.id.settings_list);
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// Each row is built through the adapter to read its SettingsItem tag; a name with no
			// row throws an AssertionError carrying that name.
			View row = list.getAdapter().getView(i, null, list);
			if (row.getTag() instanceof SettingsItem && ((SettingsItem) row.getTag()).getSettingName().equals(name)) {
				list.performItemClick(row, i, list.getAdapter().getItemId(i));
				return row;
			}
		}
		throw new AssertionError(name);
	}

	/** Clicks the Settings row named name and answers its confirm dialog with button. */
	private static void confirm(Fragment settings, String name, int button) {
		clickSetting(settings, name);
		// The latest alert dialog must be the row's confirm dialog and still showing; idling after
		// the button click lets its work run before the caller checks.
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(confirm.isShowing());
		confirm.getButton(button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static int stored(Activity main, String theme) {
		// A new handler is made on each call; the count is the length of the array
		// retrieveDataByTheme returns.
		return new AmenitiesDBHandler(main).retrieveDataByTheme(theme).length;
	}

	private static int storedAll(Activity main) {
		int n = 0;
		// Only the five themes in THEMES are counted, not the whole themeList.
		for (String t : THEMES) {
			n += stored(main, t);
		}
		return n;
	}
}
