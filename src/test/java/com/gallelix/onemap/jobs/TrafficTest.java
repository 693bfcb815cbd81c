/*
 * Drives the traffic query menu: showTraffic opens it through MainMenu.showMenu, which gives the
 * disclaimer fragment until its accept button is pressed and TrafficQuery after that.
 * openTrafficQuery accepts and keeps TrafficQuery's private marker layer, which toggle, assertNear
 * and the refresh check count and search. Map taps go through the map's single-tap listener at
 * SVY21 points, and callout views are read from map.getTrafficCallout(). One test fixes the Joda
 * clock, and realClock restores it after every test.
 */
package com.gallelix.onemap.jobs;

import static com.gallelix.onemap.LaunchApp.browsed;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.esri.android.map.GraphicsLayer;
import com.esri.core.geometry.Point;
import com.gallelix.onemap.LaunchApp;
import com.gallelix.onemap.OneMapRunner;
import com.gallelix.onemap.R;
import com.gallelix.onemap.fragments.MainMenu;
import com.gallelix.onemap.fragments.TrafficQuery;
import com.gallelix.onemap.fragments.TrafficQueryAck;
import com.gallelix.onemap.widgets.MapView;
import com.gallelix.onemap.widgets.ToggleButton;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.joda.time.DateTime;
import org.joda.time.DateTimeUtils;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowToast;

/** The traffic query (MainMenu.showMenu(MNAME_TRAFFIC_QUERY)), on the web-service stand-in. */
@RunWith(OneMapRunner.class)
public class TrafficTest {
	/**
	 * The speed layer counts as on exactly while a layer with this URL is on the map.
	 */
	private static final String SPEED_URL = "http://e1.onemap.sg/ArcGIS/rest/services/LTATrafficDensity/MapServer";
	private FragmentActivity main;
	private MapView map;
	/**
	 * Read by reflection in openTrafficQuery and null until then, so toggle and assertNear need
	 * that call first.
	 */
	private GraphicsLayer markers;

	@After
	public void realClock() {
		// Put back after each test because markerTaps fixes Joda's clock at 08:15, which would
		// otherwise stay fixed for later tests.
		DateTimeUtils.setCurrentMillisSystem();
	}

	@Test
	public void disclaimerLinksToTermsAndShowsUntilAccepted() throws Exception {
		assertTrue(showTraffic() instanceof TrafficQueryAck);
		main.findViewById(R.id.mTermsConditionsLTA).performClick();
		assertEquals(main.getString(R.string.tq_tc_link), browsed(main));

		// Following the terms link does not count as accepting.
		assertTrue("not accepted: the disclaimer again", showTraffic() instanceof TrafficQueryAck);
		main.findViewById(R.id.mAcceptBtn).performClick();
		idle();
		assertTrue(menu() instanceof TrafficQuery);
		assertTrue("accepted: straight to the query", showTraffic() instanceof TrafficQuery);

		// the tabs switch between the services and the legend
		assertEquals(View.VISIBLE, view(R.id.mServicesContainer).getVisibility());
		view(R.id.mTabLegend).performClick();
		assertEquals(View.GONE, view(R.id.mServicesContainer).getVisibility());
		assertEquals(View.VISIBLE, view(R.id.mLegendContainer).getVisibility());
		view(R.id.mTabService).performClick();
		assertEquals(View.VISIBLE, view(R.id.mServicesContainer).getVisibility());
	}

	@Test
	public void layersTurnOnAndOffAndRefreshReloadsThoseOn() throws Exception {
		openTrafficQuery();
		assertFalse(view(R.id.mRefreshBtn).isEnabled());
		view(R.id.mTrafficSpeedText).performClick();
		assertNotNull(map.getLayerByURL(SPEED_URL));
		assertTrue(view(R.id.mRefreshBtn).isEnabled());

		// each service draws its items, converted from lat/lon to SVY21, as markers
		toggle(R.id.mIncidentsBtn, 5);
		assertNear(29350, 31480);
		toggle(R.id.mTrafficCameraBtn, 9);
		assertNear(28700, 31750);
		toggle(R.id.mERPBtn, 15);
		assertNear(29980, 31380);
		toggle(R.id.mParkingLotsBtn, 20);
		assertNear(30950, 30900);

		// Turning incidents off takes its 5 away: 20 - 5 = 15, the number the refresh must reload.
		toggle(R.id.mIncidentsBtn, 15);
		int[] before = markers.getGraphicIDs();
		view(R.id.mRefreshBtn).performClick();
		// Checked straight after the click, before the looper runs the reload.
		assertFalse("controls wait for the reload", view(R.id.mERPBtn).isEnabled());
		assertTrue(LaunchApp.idleUntil(() -> view(R.id.mERPBtn).isEnabled(), 10000));
		assertEquals(15, markers.getNumberOfGraphics());
		// A new first graphic ID shows the markers were removed and drawn again rather than kept.
		assertFalse("markers drawn anew", before[0] == markers.getGraphicIDs()[0]);

		// Each layer turned off removes only its own markers: 15 - 4 = 11, 11 - 6 = 5, 5 - 5 = 0.
		toggle(R.id.mTrafficCameraBtn, 11);
		toggle(R.id.mERPBtn, 5);
		toggle(R.id.mParkingLotsBtn, 0);
		view(R.id.mTrafficSpeedText).performClick();
		assertEquals(null, map.getLayerByURL(SPEED_URL));
		assertFalse(view(R.id.mRefreshBtn).isEnabled());
		toggle(R.id.mERPBtn, 6); // the kept gantries, no request
		assertTrue(view(R.id.mRefreshBtn).isEnabled());
	}

	@Test
	public void markerTapsShowIncidentCameraCarParkAndErpRates() throws Exception {
		openTrafficQuery();
		toggle(R.id.mIncidentsBtn, 5);
		tap(29350, 31480);
		assertCallout("Incident Information", R.id.mIncident, "Accident");
		assertEquals("Accident on Orchard Rd (towards Bras Basah Rd) near Dhoby Ghaut.", text(R.id.mMessage));
		// The time is checked by pattern (two-digit day, three-letter month, year, then hours and
		// minutes) and printed on failure.
		assertTrue(text(R.id.mTime), text(R.id.mTime).matches("\\d\\d \\w{3} \\d{4} @ \\d\\d:\\d\\dhrs"));

		toggle(R.id.mTrafficCameraBtn, 9);
		tap(28700, 31750);
		assertCallout("Live Traffic Camera", R.id.mTimeLabel, "Capture Time:");
		ImageView image = (ImageView) callout(R.id.mCameraImage);
		assertTrue("the camera's image loads", LaunchApp.idleUntil(() -> image.getDrawable() != null, 10000));
		Bitmap loaded = ((BitmapDrawable) image.getDrawable()).getBitmap();
		tap(28700, 31750); // the same camera again: the image it loaded shows, not a new download
		assertTrue(LaunchApp.idleUntil(() -> callout(R.id.mProgressCameraImage).getVisibility() == View.GONE, 10000));
		// The same Bitmap object, not an equal copy.
		assertSame(loaded, ((BitmapDrawable) image.getDrawable()).getBitmap());

		// Incidents 5 plus cameras 4 plus car parks 5 gives 14.
		toggle(R.id.mParkingLotsBtn, 14);
		tap(30560, 31300);
		assertCallout("Parking Lot Information", R.id.mArea, "Bugis Junction");
		assertEquals("0", text(R.id.mAvailableLots));

		// a gantry's rates (loaded on the tap), cars on weekdays first, scrolled to the band at the clock's time, in bold
		DateTimeUtils.setCurrentMillisFixed(DateTime.now().withTime(8, 15, 0, 0).getMillis());
		toggle(R.id.mERPBtn, 20);
		tap(29980, 31380);
		// Id 0 skips the field check; only the title and the content's visibility are awaited.
		assertCallout("ERP Rate Information", 0, null);
		List<String> rows = rates();
		assertEquals(7, rows.size());
		assertEquals("$ 1.00 08:00 - 08:30 bold", rows.get(1));
		assertEquals("scrolled to it", 1, ((ListView) callout(R.id.mERPRatesList)).getSelectedItemPosition());
		// Spinner position 1 changes the vehicle type: the same band, now $ 0.50 and still
		// current.
		choose(R.id.mVehicleType, 1);
		assertEquals("$ 0.50 08:00 - 08:30 bold", rates().get(1));
		// Day type 1 leaves two rows, and the first, 12:30 - 13:00, is not bold.
		choose(R.id.mDayType, 1);
		assertEquals(2, rates().size());
		assertEquals("$ 0.25 12:30 - 13:00", rates().get(0));

		// a zone with no Saturday charges shows the empty view
		tap(28600, 31800);
		assertCallout("ERP Rate Information", 0, null);
		assertEquals(4, rates().size());
		choose(R.id.mDayType, 1);
		assertEquals(0, rates().size());
		assertEquals(View.VISIBLE, callout(android.R.id.empty).getVisibility());
	}

	@Test
	public void failedLoadShowsTheDataToast() throws Exception {
		openTrafficQuery();
		toggle(R.id.mERPBtn, 6);
		tap(31600, 30500); // a gantry whose rate tables the site does not have
		// The error arrives as a toast, awaited by its text.
		assertTrue(LaunchApp.idleUntil(() -> "Unable to get the Data. Please try again later".equals(ShadowToast.getTextOfLatestToast()), 10000));
	}

	// ---- helpers

	private Fragment showTraffic() throws Exception {
		// Starts the app only on the first call in a test, as JUnit gives each test a new instance
		// with main null.
		if (main == null) {
			main = (FragmentActivity) LaunchApp.start();
			map = (MapView) main.findViewById(R.id.mMapView);
		}
		((MainMenu) main.getSupportFragmentManager().findFragmentByTag("MainMenu")).showMenu(MainMenu.MNAME_TRAFFIC_QUERY);
		// Runs the fragment change queued by showMenu before the container is read.
		idle();
		return menu();
	}

	/** Accepts the disclaimer and keeps the query's marker layer. */
	private void openTrafficQuery() throws Exception {
		showTraffic();
		main.findViewById(R.id.mAcceptBtn).performClick();
		idle();
		Field f = TrafficQuery.class.getDeclaredField("mTrafficLayer");
		f.setAccessible(true);
		markers = (GraphicsLayer) f.get(menu());
	}

	private Fragment menu() {
		// The menu container holds whichever menu fragment is shown, so view lookups follow the
		// switch from the disclaimer to the query.
		return main.getSupportFragmentManager().findFragmentById(R.id.menuContainer);
	}

	private View view(int id) {
		return menu().getView().findViewById(id);
	}

	/** Flips the toggle and waits until its load is done and the traffic layer holds count markers. */
	private void toggle(int id, int count) throws Exception {
		view(id).performClick();
		// Enabled again means the toggle's load finished; the count must also match, or the wait
		// times out and the assertion fails.
		assertTrue(LaunchApp.idleUntil(() -> ((ToggleButton) view(id)).isEnabled() && markers.getNumberOfGraphics() == count, 10000));
	}

	private void assertNear(double x, double y) throws Exception {
		for (int id : markers.getGraphicIDs()) {
			Point p = (Point) markers.getGraphic(id).getGeometry();
			// A marker within 5 units of the point, by straight-line distance, is enough.
			if (Math.hypot(p.getX() - x, p.getY() - y) < 5)
				return;
		}
		throw new AssertionError("no marker at " + x + "," + y);
	}

	/** Taps the map at an SVY21 point, close in. */
	private void tap(double x, double y) throws Exception {
		Point p = new Point(x, y);
		// Zooms to scale 1:1000 centred on the point, so it is on screen and nearby markers lie
		// far apart in pixels.
		map.zoomToScale(p, 1000);
		Point s = map.toScreenPoint(p);
		map.getOnSingleTapListener().onSingleTap((float) s.getX(), (float) s.getY());
		idle();
	}

	private View callout(int id) {
		return map.getTrafficCallout().findViewById(id);
	}

	private String text(int id) {
		return ((TextView) callout(id)).getText().toString();
	}

	private void assertCallout(String title, int id, String text) throws Exception {
		// Waits until the callout shows, its title matches and its content view is visible.
		assertTrue(LaunchApp.idleUntil(() -> map.getCallout().isShowing() && title.equals(text(R.id.mTitle))
				&& callout(R.id.mContent).getVisibility() == View.VISIBLE, 10000));
		if (id != 0)
			assertEquals(text, text(id));
	}

	private void choose(int spinner, int position) throws Exception {
		((Spinner) callout(spinner)).setSelection(position);
		idle();
	}

	/** The rate rows as "$ amount start - end", with " bold" on the current one. */
	private List<String> rates() {
		ListView list = (ListView) callout(R.id.mERPRatesList);
		List<String> rows = new ArrayList<>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			TextView amt = (TextView) row.findViewById(R.id.mChargeAmt);
			Typeface face = amt.getTypeface();
			// Joins the amount and the interval with a space, adding bold when the amount's
			// typeface style is exactly BOLD; a null typeface counts as plain.
			rows.add(amt.getText() + " " + ((TextView) row.findViewById(R.id.mTimeInterval)).getText()
					+ (face != null && face.getStyle() == Typeface.BOLD ? " bold" : ""));
		}
		return rows;
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}
}
