/*
 * Drives the School Query menu through LaunchApp: each test starts the app, sometimes with a
 * simulated GPS fix, opens the menu row, then clicks, taps the map and reads fragments, list rows
 * and callouts. The fields main, map and menu are set by open and read by the instance helpers, so
 * open must run first in every test. open takes latitude and longitude, while tap and tapAt take
 * map coordinates. Private fragment fields such as pinLayer and schoolsLayer are read by
 * reflection through field.
 */
package com.gallelix.onemap.jobs;

import static com.gallelix.onemap.LaunchApp.browsed;
import static com.gallelix.onemap.LaunchApp.clickRow;
import static com.gallelix.onemap.LaunchApp.pick;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.AsyncTask;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.esri.android.map.GraphicsLayer;
import com.esri.core.geometry.Point;
import com.esri.core.symbol.PictureMarkerSymbol;
import com.gallelix.onemap.LaunchApp;
import com.gallelix.onemap.OneMapRunner;
import com.gallelix.onemap.R;
import com.gallelix.onemap.activities.SchoolQueryViewSummary;
import com.gallelix.onemap.fragments.SchoolBldInfo;
import com.gallelix.onemap.fragments.SchoolQuery;
import com.gallelix.onemap.fragments.SchoolResult;
import com.gallelix.onemap.objectmodel.MenuItem;
import com.gallelix.onemap.objectmodel.SchoolQueryResult;
import com.gallelix.onemap.widgets.MapView;
import com.gallelix.onemap.widgets.SlidingMenu;

import java.lang.reflect.Field;
import java.time.Duration;
import java.time.LocalTime;
import java.time.ZoneOffset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.TimeZone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** Where to look for schools, the results on the map and list, a school's buildings. */
@RunWith(OneMapRunner.class)
public class SchoolTest {
	private FragmentActivity main;
	private MapView map;
	private SlidingMenu menu;

	@Test
	public void pointComesFromAddressSearchOrTapAndSchoolFromTheSchoolsList() throws Exception {
		// A zero latitude skips the GPS fix, so the address button still shows its hint rather
		// than the My Location text checked in the next test.
		open(0, 0);
		assertEquals(main.getString(R.string.hint_schbld_location), text(R.id.btn_address_search));
		// no point and no school yet: both finds do nothing, nor does a map tap
		click(R.id.btn_find_sch);
		click(R.id.btn_find_bld);
		// A map tap before Tap to Find is chosen must not start a search either.
		tap(30270, 31470);
		assertNull(frag(SchoolResult.class));
		assertNull(frag(SchoolBldInfo.class));

		click(R.id.btn_address_search);
		// The picker's rows are a section header followed by the match, and picking it writes the
		// name back on the button.
		assertEquals(Arrays.asList("Building", "Raffles City"), rows(pick(main, "raffles city")));
		assertEquals("Raffles City", text(R.id.btn_address_search));
		click(R.id.btn_sch_search);
		assertEquals(Arrays.asList("Z", "Zhangde Primary School"), rows(pick(main, "zhang")));
		assertEquals("Zhangde Primary School", text(R.id.btn_sch_search));

		// Choosing Tap to Find shows the toast and slides the menu in, leaving the map free for
		// the tap.
		click(R.id.btn_tap_to_find);
		assertEquals("Tap on the map to find schools near a building.", ShadowToast.getTextOfLatestToast());
		assertFalse(menuOut());
		tap(30270, 31470);
		Bundle args = frag(SchoolResult.class).getArguments();
		// The tapped point reaches SchoolResult as its search coordinates, within one map unit,
		// together with the address text picked above.
		assertEquals(30270, args.getDouble("searchX"), 1);
		assertEquals(31470, args.getDouble("searchY"), 1);
		assertEquals("Raffles City", args.getString("searchText"));
		assertTrue(menuOut());
	}

	@Test
	public void schoolsNearMyLocationAreListedPinnedAndSummarised() throws Exception {
		open(1.3009, 103.8537); // at the National Library
		assertEquals(main.getString(R.string.my_location), text(R.id.btn_address_search));
		double scale = map.getScale();
		// Sets the default zone so local time is 3 pm whatever the UTC hour h: the offset is (51 -
		// h) % 24 - 12 hours, always from -12 to +11. For h = 10 that is 41 % 24 - 12 = +5, giving
		// 15:00; for h = 20 it is 7 - 12 = -5, again 15:00.
		TimeZone.setDefault(TimeZone.getTimeZone(ZoneOffset.ofHours((51 - LocalTime.now(ZoneOffset.UTC).getHour()) % 24 - 12))); // 3 pm there
		click(R.id.btn_find_sch);
		SchoolResult result = (SchoolResult) frag(SchoolResult.class);
		ListView list = (ListView) result.getView().findViewById(R.id.school_list);
		// Waits for five rows and a larger scale value, the zoom-out that brings every school into
		// view; a timeout fails the assertion.
		assertTrue(LaunchApp.idleUntil(() -> list.getAdapter().getCount() == 5 && map.getScale() > scale, 10000));
		assertEquals(Arrays.asList("Within 1 km", "Stamford Primary School", "1 km to 2 km", "Farrer Park Primary School",
				"School Of The Arts"), rows(list));
		// the building's pin and callout; the schools pinned in red and blue, the map zoomed out to show them all
		assertEquals("National Library Building", calloutText(android.R.id.text1));
		assertEquals("100 Victoria Street S(188064)", calloutText(android.R.id.text2));
		assertEquals(1, ((GraphicsLayer) field(result, "pinLayer")).getNumberOfGraphics());
		GraphicsLayer schools = (GraphicsLayer) field(result, "schoolsLayer");
		List<Integer> icons = new ArrayList<>();
		// Each school's icon resource is collected, and its pin must fall inside the map's screen
		// bounds.
		for (int id : schools.getGraphicIDs()) {
			icons.add(shadowOf(((PictureMarkerSymbol) schools.getGraphic(id).getSymbol()).getDrawable()).getCreatedFromResId());
			Point s = map.toScreenPoint((Point) schools.getGraphic(id).getGeometry());
			assertTrue(s.getX() >= 0 && s.getX() <= map.getWidth() && s.getY() >= 0 && s.getY() <= map.getHeight());
		}
		// The Integer cast selects List.remove(Object), dropping one red icon by value rather than
		// an element by index, so the order of graphic IDs does not matter; exactly two blue icons
		// must remain.
		icons.remove((Integer) R.drawable.ic_sch_red1);
		assertEquals(Arrays.asList(R.drawable.ic_sch_blue1, R.drawable.ic_sch_blue1), icons);

		// a row, then a pin: the school's callout, whose tap opens its More Info page
		clickRow(list, 4);
		assertEquals("School Of The Arts", calloutText(android.R.id.text1));
		map.findViewById(R.id.callout).performClick();
		assertEquals("http://www.moe.gov.sg/schools/school-of-the-arts", browsed(main));
		tapAt(30350, 31850);
		assertEquals("Stamford Primary School", calloutText(android.R.id.text1));
		map.findViewById(R.id.callout).performClick();
		assertEquals("http://www.moe.gov.sg/schools/stamford-primary", browsed(main));

		// The summary button starts SchoolQueryViewSummary with the house number and postal code
		// split from the address in the callout.
		result.getView().findViewById(R.id.btnView).performClick();
		Intent summary = shadowOf(main).getNextStartedActivity();
		assertEquals("100", summary.getStringExtra("hbn"));
		assertEquals("188064", summary.getStringExtra("postalcode"));
		Activity shown = Robolectric.buildActivity(SchoolQueryViewSummary.class, summary).setup().get();
		assertEquals("100 Victoria Street S(188064)", text(shown, R.id.tv_summary_address));
		assertEquals("Stamford Primary School", text(shown, R.id.tv_summary_within_one));
		// The schools within two km are joined by newlines, in a different order from the result
		// list.
		assertEquals("School Of The Arts\nFarrer Park Primary School", text(shown, R.id.tv_summary_within_two));
		// The hour may be 03 or 04 PM because the run can cross the hour after the zone was set to
		// 3 pm.
		assertTrue(text(shown, R.id.tv_summary_date).matches("\\d\\d/\\d\\d/\\d{4} 0[34]:\\d\\d:\\d\\d PM"));
	}

	@Test
	public void noSchoolNearThePointShowsTheMessageRow() throws Exception {
		// At this fix no school lies within reach, so the list holds only an empty header and the
		// message row.
		open(1.3780, 103.7614);
		double scale = map.getScale();
		click(R.id.btn_find_sch);
		SchoolResult result = (SchoolResult) frag(SchoolResult.class);
		ListView list = (ListView) result.getView().findViewById(R.id.school_list);
		assertTrue(LaunchApp.idleUntil(() -> list.getAdapter().getCount() == 2, 10000));
		assertEquals(Arrays.asList("", "No school is found for the selected building."), rows(list));
		assertEquals(0, ((GraphicsLayer) field(result, "schoolsLayer")).getNumberOfGraphics());
		// Waits for the search task itself to finish, so a late zoom would still be caught by the
		// scale check.
		AsyncTask<?, ?, ?> query = (AsyncTask<?, ?, ?>) field(result, "aSchoolSearch");
		assertTrue(LaunchApp.idleUntil(() -> query.getStatus() == AsyncTask.Status.FINISHED, 10000));
		assertEquals(scale, map.getScale(), 1); // no zoom
	}

	@Test
	public void pickedSchoolsBuildingsShowWithItsPinLayerAndLink() throws Exception {
		open(0, 0);
		click(R.id.btn_sch_search);
		pick(main, "cantonment");
		click(R.id.btn_find_bld);
		SchoolBldInfo info = (SchoolBldInfo) frag(SchoolBldInfo.class);
		// Finding a school's buildings slides the menu in and adds the school service layer to the
		// map by URL.
		assertFalse(menuOut());
		String url = "https://www.onemap.sg/ArcGIS/rest/services/SchoolService_V1/MapServer";
		assertNotNull(map.getLayerByURL(url));
		assertEquals(2, ((SchoolQueryResult) field(info, "school")).getUid()); // its sublayer: LAYERID of the start-up list
		assertEquals(1, ((GraphicsLayer) field(info, "pinLayer")).getNumberOfGraphics());
		tapAt(28750, 28650);
		assertEquals("Cantonment Primary School", calloutText(android.R.id.text1));
		assertEquals("1 Cantonment Close S(088256)", calloutText(android.R.id.text2)); // the leading zero kept
		map.findViewById(R.id.callout).performClick();
		assertEquals("http://www.cantonmentpri.moe.edu.sg", browsed(main));

		// Closing removes the fragment, takes the school layer off the map and slides the menu
		// back out.
		info.getView().findViewById(R.id.btn_close).performClick();
		// A condition that never holds with a zero limit: the result is ignored, and only the
		// looper run matters, letting the close settle before the checks.
		LaunchApp.idleUntil(() -> false, 0);
		assertNull(frag(SchoolBldInfo.class));
		assertNull(map.getLayerByURL(url));
		assertTrue(menuOut());
	}

	/** Starts the app (with a GPS fix unless lat is 0) and opens menu row School Query. */
	private void open(double lat, double lon) throws Exception {
		// Each call starts a new activity and rebinds the fields to it.
		main = (FragmentActivity) LaunchApp.start();
		map = (MapView) main.findViewById(R.id.mMapView);
		menu = (SlidingMenu) main.findViewById(R.id.mScrollView);
		// Latitude 0 doubles as the no-fix flag, so a fix on the equator cannot be simulated here.
		if (lat != 0) {
			Location fix = new Location(LocationManager.GPS_PROVIDER);
			fix.setLatitude(lat);
			fix.setLongitude(lon);
			fix.setTime(System.currentTimeMillis());
			shadowOf((LocationManager) main.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
		}
		menu.toggleMenu(true);
		assertTrue(menuOut());
		ListView list = (ListView) main.findViewById(R.id.menu_list);
		ListAdapter adapter = list.getAdapter();
		// Clicks every row whose title matches the School Query string; the loop does not stop at
		// the first.
		for (int i = 0; i < adapter.getCount(); i++) {
			if (main.getString(R.string.school_query).equals(((MenuItem) adapter.getItem(i)).getTitle())) {
				list.performItemClick(adapter.getView(i, null, list), i, adapter.getItemId(i));
			}
		}
		LaunchApp.idleUntil(() -> false, 0);
		assertNotNull(frag(SchoolQuery.class));
	}

	/** The texts of the list's rows (section headers included). */
	private static List<String> rows(ListView list) {
		List<String> rows = new ArrayList<>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View v = list.getAdapter().getView(i, null, list);
			TextView t = (TextView) v.findViewById(android.R.id.text1);
			// Rows without a text1 view are read from their title view, which is how the header
			// rows are included.
			rows.add(((TextView) (t != null ? t : v.findViewById(android.R.id.title))).getText().toString());
		}
		return rows;
	}

	/** Lets the sliding menu's animation end. */
	private boolean menuOut() {
		// Advances the main looper by two seconds of simulated time so the slide finishes before
		// the state is read.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		return menu.isMenuOut();
	}

	private void click(int id) throws Exception {
		main.findViewById(id).performClick();
		LaunchApp.idleUntil(() -> false, 0);
	}

	private String text(int id) {
		return text(main, id);
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private Fragment frag(Class<?> type) {
		// Fragments are looked up with their class name as the tag; null means that fragment is
		// not shown.
		return main.getSupportFragmentManager().findFragmentByTag(type.getName());
	}

	private static Object field(Object o, String name) throws Exception {
		// Only fields declared on the object's own class are found, not inherited ones.
		Field f = o.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return f.get(o);
	}

	/** Taps the map where the point is. */
	private void tapAt(double x, double y) {
		Point s = map.toScreenPoint(new Point(x, y));
		// Calls the map's single-tap listener directly at the point's screen pixel, without idling
		// afterwards.
		map.getOnSingleTapListener().onSingleTap((float) s.getX(), (float) s.getY());
	}

	/** Centres the map on the point and taps there. */
	private void tap(double x, double y) throws Exception {
		// Centring first puts the point on screen before its pixel is computed.
		map.centerAt(new Point(x, y), false);
		tapAt(x, y);
		LaunchApp.idleUntil(() -> false, 0);
	}

	private String calloutText(int id) {
		// Fails if no callout is showing, then reads the text view by id from the map's view tree.
		assertTrue(map.getCallout().isShowing());
		return ((TextView) map.findViewById(id)).getText().toString();
	}
}
