/*
 * Drives the directions feature end to end under Robolectric. Each test launches the app, feeds a
 * simulated GPS fix and opens the directions row of the sliding menu. It then fills the
 * DirectionSearch form and presses Go to reach the DirectionResult screen. The helpers read the
 * outcome from visible views, from the DirectionsAdapter rows, and from DirectionResult's private
 * graphics layers, which they reach by reflection on the field names. The fields main and result
 * are shared state: open must run before any other helper, and go sets result, which layer, legs
 * and highlighted depend on. Almost every action is followed by idling the main looper so that
 * posted work and animations finish before an assertion reads the screen.
 */
package com.gallelix.onemap.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.esri.android.map.GraphicsLayer;
import com.esri.core.geometry.Point;
import com.esri.core.map.Graphic;
import com.esri.core.symbol.SimpleLineSymbol;
import com.gallelix.onemap.LaunchApp;
import com.gallelix.onemap.OneMapRunner;
import com.gallelix.onemap.R;
import com.gallelix.onemap.activities.OneMap;
import com.gallelix.onemap.fragments.DirectionResult;
import com.gallelix.onemap.fragments.DirectionSearch;
import com.gallelix.onemap.tasks.GetPublicDirectionsTask;
import com.gallelix.onemap.widgets.MapView;
import com.gallelix.onemap.widgets.SlidingMenu;
import com.gallelix.onemap.widgets.adapters.DirectionsAdapter;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The directions form, car and public-transport routes, and following a route step by step. */
@RunWith(OneMapRunner.class)
public class DirectionsTest {
	/**
	 * Row text expected under "No Route Found" while the walking distance is still the default;
	 * after 500 m is picked the result list shows no such row.
	 */
	private static final String HINT = "There is no bus stop within walking distance of your Start Stop.\nPlease try again by increasing the walking distance.";
	private OneMap main;
	/**
	 * Assigned by go from a tag lookup on the fragment manager, and null until then. Reading a
	 * layer before the first go would reflect on a null target.
	 */
	private DirectionResult result;

	/** Each test is a new start: no solution count left by an earlier test's result screen. */
	@Before
	public void fresh() {
		// The field is static, so its value survives from one test method to the next in the same
		// runner; @Before runs this before every test.
		GetPublicDirectionsTask.numOfSolReturned = 0;
	}

	/**
	 * Covers the My Location default, Clear emptying both ends, and Go doing nothing with no ends
	 * set. It also checks that Bus and Car swap the first route option label and show either the
	 * avoid-ERP box or the walking-distance spinner, and that a car request passes mode, option
	 * and avoid-ERP into the result fragment's arguments.
	 */
	@Test
	public void formTakesMyLocationSearchPicksModesAndOptions() throws Exception {
		open(1.3048, 103.8351); // a fix at Orchard
		assertEquals("My Location", text(R.id.btn_search_start));
		click(R.id.btn_clear);
		assertEquals(Arrays.asList("Choose start point", "Choose destination"), Arrays.asList(text(R.id.btn_search_start), text(R.id.btn_search_destination)));
		click(R.id.btn_go); // no start nor destination: nothing happens
		// The menu container still holding DirectionSearch shows that no result screen replaced
		// it.
		assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.menuContainer) instanceof DirectionSearch);

		pick(R.id.btn_search_start, "plaza singapura");
		pick(R.id.btn_search_destination, "raffles city");
		assertEquals(Arrays.asList("Plaza Singapura", "Raffles City"), Arrays.asList(text(R.id.btn_search_start), text(R.id.btn_search_destination)));
		click(R.id.rbtn_bus);
		assertEquals("Cheapest", text(R.id.rbtn_routeopt1));
		assertFalse(main.findViewById(R.id.cb_avoidERP).isShown());
		assertTrue(main.findViewById(R.id.spinner1).isShown());
		click(R.id.rbtn_car);
		assertEquals("Shortest", text(R.id.rbtn_routeopt1));
		assertTrue(main.findViewById(R.id.cb_avoidERP).isShown());
		assertFalse(main.findViewById(R.id.spinner1).isShown());

		click(R.id.cb_avoidERP);
		click(R.id.rbtn_routeopt2);
		go();
		// avoidERP arrives as the string "1" after one click on the checkbox, and "Fastest" comes
		// from choosing rbtn_routeopt2.
		assertEquals(Arrays.asList("By Car", "Fastest", "1"), Arrays.asList(result.getArguments().getString("routeMode"),
				result.getArguments().getString("routeOption"), result.getArguments().getString("avoidERP")));
		assertEquals(Arrays.asList("Raffles City", "By Car"), Arrays.asList(text(R.id.text_destination), text(R.id.text_mode)));
		assertEquals("Start at PLAZA SINGAPURA", rows().get(0));
		// The row text is passed as the assertion message, so a failure reports the instruction
		// actually received.
		assertTrue(rows().get(1), rows().get(1).startsWith("Head south")); // "Fastest" reached the route service
	}

	/**
	 * A car route from the Orchard fix: four rows (start, two turns, arrival), per-step sub-info,
	 * totals, and the graphics drawn for it.
	 */
	@Test
	public void carRouteListsStepsDrawsAndZoomsToIt() throws Exception {
		open(1.3048, 103.8351);
		pick(R.id.btn_search_destination, "raffles city");
		go();
		assertEquals(Arrays.asList("Start at CURRENT LOCATION", "Head east on ORCHARD ROAD", "Turn right and go south on VICTORIA STREET",
				"Arrive at RAFFLES CITY"), rows());
		DirectionsAdapter steps = adapter();
		assertEquals(Arrays.asList("About 3.68 min(s) (1.84 km)", "About 1.89 min(s) (943.67 m)"), Arrays.asList(steps.getSubInfo(1), steps.getSubInfo(2)));
		// The two steps' times add up to the total shown, 3.68 + 1.89 = 5.57 min.
		assertEquals(Arrays.asList("2.79 km", "5.57 min(s)"), Arrays.asList(text(R.id.text_distance), text(R.id.text_time)));

		// the route and two stop lines, one hidden segment per step, pins A and B on the first and last rows, all in view
		assertEquals(3, layer("routeLayer").getNumberOfGraphics());
		// There are four hidden segments, one for each row, including the start and arrival rows.
		assertEquals(4, layer("hiddenSegmentsLayer").getNumberOfGraphics());
		GraphicsLayer pins = layer("pinLayer");
		assertEquals(2, pins.getNumberOfGraphics());
		MapView map = (MapView) main.findViewById(R.id.mMapView);
		for (int row : new int[] {0, 3}) {
			// For rows 0 and 3 the adapter's item id is used as the graphic id in pinLayer. The
			// screen point must fall within 0..width and 0..height, which shows the map zoomed to
			// include both pins.
			Point s = map.toScreenPoint((Point) pins.getGraphic((int) steps.getItemId(row)).getGeometry());
			assertTrue(s.toString(), s.getX() >= 0 && s.getY() >= 0 && s.getX() <= map.getWidth() && s.getY() <= map.getHeight());
		}
		// Pin B's x in map units, checked to within 0.01.
		assertEquals(30040, ((Point) pins.getGraphic((int) steps.getItemId(3)).getGeometry()).getX(), 0.01);
	}

	/**
	 * Bus, bus plus MRT, and a two-bus route, all started from the address callout instead of the
	 * search screen.
	 */
	@Test
	public void busAndBusMrtRoutesDrawLegsAndInstructions() throws Exception {
		open(1.3048, 103.8351);
		calloutToDirections(30050, 30950, "Raffles City"); // the form pre-filled from the address callout
		assertEquals("252 North Bridge Road ", text(R.id.btn_search_destination));
		click(R.id.rbtn_bus);
		((Spinner) main.findViewById(R.id.spinner1)).setSelection(4); // 500 m
		go();
		assertEquals(Arrays.asList("Start at MY LOCATION", "Walk and board at Orchard Stn (08138)",
				"Take bus service: 7\nNumber of stops: 2\nAlight at Bras Basah Cplx (04121)", "Walk to destination (368m away)"), rows());
		assertEquals(Arrays.asList("2.18 km", "15.12 min(s)"), Arrays.asList(text(R.id.text_distance), text(R.id.text_time)));
		// Each entry is a line symbol's colour as six hex digits plus its width, so walks read
		// black at width 1 and rides blue or green at width 3.
		assertEquals(Arrays.asList("000000/1.0", "0000ff/3.0", "000000/1.0"), legs()); // walk, bus, walk
		Spinner solutions = (Spinner) main.findViewById(R.id.spinner2);
		// This route returns a single solution, so the solution spinner lists only "Solution 1".
		assertEquals(1, solutions.getAdapter().getCount());
		assertEquals("Solution 1", solutions.getSelectedItem());

		// back on the form, the callout's Get Directions fills only the destination
		back();
		// A second address callout, whose destination replaces the first one while the start stays
		// My Location.
		calloutToDirections(29850, 29550, "One Raffles Place");
		click(R.id.rbtn_busmrt);
		go();
		assertEquals(Arrays.asList("Start at MY LOCATION", "Walk and board at Orchard (NS22)",
				"Take bus service: North South Line\nNumber of stops: 4\nAlight at Raffles Place (NS26)", "Walk to destination (141m away)"), rows());
		assertEquals(Arrays.asList("3.49 km", "8.45 min(s)"), Arrays.asList(text(R.id.text_distance), text(R.id.text_time)));
		assertEquals(Arrays.asList("000000/1.0", "0000ff/3.0", "000000/1.0"), legs()); // walk, MRT line, walk

		back(); // By Bus to the same place: no MRT, two buses
		click(R.id.rbtn_bus);
		go();
		assertEquals(Arrays.asList("Start at MY LOCATION", "Walk and board at Orchard Stn (08138)",
				"Take bus service: 7\nNumber of stops: 2\nAlight at Bras Basah Cplx (04121)",
				"Take bus service: 2\nNumber of stops: 3\nAlight at Raffles Place Stn (03011)", "Walk to destination (255m away)"), rows());
		assertEquals(Arrays.asList("000000/1.0", "0000ff/3.0", "00ff00/3.0", "000000/1.0"), legs()); // walk, first bus, second bus, walk
	}

	/**
	 * Follows the car route through the map callout, the pins and the step view, checking which
	 * row is selected and which segment is red at each point.
	 */
	@Test
	public void stepByStepFollowsTheRoute() throws Exception {
		open(1.3048, 103.8351);
		pick(R.id.btn_search_destination, "raffles city");
		go();
		ListView list = (ListView) main.findViewById(R.id.direction_list);
		// Clicks row 1 with a view built by the adapter, which is what a tap on that list row
		// would pass.
		list.performItemClick(list.getAdapter().getView(1, null, list), 1, list.getAdapter().getItemId(1));
		assertFalse(menuOut());
		assertEquals("Head east on ORCHARD ROAD", callout());
		assertEquals(Arrays.asList(1), highlighted());

		// Clicking the callout advances the selection to the next row.
		main.findViewById(R.id.callout).performClick(); // on to the next step
		assertEquals("Turn right and go south on VICTORIA STREET", callout());
		assertEquals(Arrays.asList(2), highlighted());

		MapView map = (MapView) main.findViewById(R.id.mMapView);
		GraphicsLayer pins = layer("pinLayer");
		for (int row : new int[] {0, 3}) { // pin A and pin B select the first and last rows
			Point s = map.toScreenPoint((Point) pins.getGraphic((int) adapter().getItemId(row)).getGeometry());
			// A single tap on a pin's screen point selects that pin's row; the looper is idled
			// before the callout is read.
			map.getOnSingleTapListener().onSingleTap((float) s.getX(), (float) s.getY());
			shadowOf(Looper.getMainLooper()).idle();
			assertEquals(rows().get(row), callout());
		}
		main.findViewById(R.id.callout).performClick(); // past the last step the menu comes back
		assertTrue(menuOut());

		// The step view opens on the last selected row, row 3 from pin B, and the arrival step has
		// empty sub-info.
		click(R.id.btn_step_view);
		assertEquals(Arrays.asList("Step 4 of 4", "Arrive at RAFFLES CITY", ""), step());
		assertFalse(menuOut());
		click(R.id.btn_next); // nothing after the last step
		assertEquals("Step 4 of 4", step().get(0));
		// Back moves to step 3 and also moves the map callout to that row.
		click(R.id.btn_back);
		assertEquals(Arrays.asList("Step 3 of 4", "Turn right and go south on VICTORIA STREET", "About 1.89 min(s) (943.67 m)"), step());
		assertEquals(rows().get(2), callout());
		click(R.id.btn_close);
		// Close removes the step view's fragment from infoContainer and slides the menu out again.
		assertNull(main.getSupportFragmentManager().findFragmentById(R.id.infoContainer));
		assertTrue(menuOut());
	}

	/**
	 * A fix far from the route area makes both the car and the bus request fail, and each failure
	 * shows a toast and a stub result.
	 */
	@Test
	public void noRouteFoundByCarOrBus() throws Exception {
		open(3.139, 101.6869); // a fix far out of Singapore
		pick(R.id.btn_search_destination, "raffles city");
		go();
		assertEquals("No Route Found", ShadowToast.getTextOfLatestToast());
		assertEquals(Arrays.asList("No Route Found", HINT), rows()); // the walk distance is the default 300 m
		assertEquals(Arrays.asList("N/A", "N/A"), Arrays.asList(text(R.id.text_distance), text(R.id.text_time)));

		back();
		pick(R.id.btn_search_destination, "raffles city");
		click(R.id.rbtn_bus);
		((Spinner) main.findViewById(R.id.spinner1)).setSelection(4); // 500 m: no hint
		// Clears the first run's toast, so the next assertion can only pass on a toast raised by
		// the second Go.
		ShadowToast.reset();
		go();
		assertEquals("No Route Found", ShadowToast.getTextOfLatestToast());
		assertEquals(Arrays.asList("No Route Found"), rows());
		// With no route there are no solutions to choose, so the solution spinner is disabled.
		assertFalse(((Spinner) main.findViewById(R.id.spinner2)).isEnabled());
	}

	/** Starts the app with a location fix, opens the menu and its row 1, Get Directions. */
	private void open(double lat, double lon) throws Exception {
		main = (OneMap) LaunchApp.start();
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(lat);
		fix.setLongitude(lon);
		fix.setTime(System.currentTimeMillis());
		// The shadow LocationManager passes the fix to the app's registered listeners, the same
		// way a real GPS update would arrive.
		shadowOf((LocationManager) main.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
		// A MENU key-up slides the menu out, and menuOut confirms it after letting the slide
		// finish.
		main.onKeyUp(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MENU));
		assertTrue(menuOut());
		ListView menu = (ListView) main.findViewById(R.id.menu_list);
		ListAdapter rows = menu.getAdapter();
		menu.performItemClick(rows.getView(1, null, menu), 1, rows.getItemId(1));
		// Runs the fragment transaction begun by the row click so the form exists before the test
		// touches it.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Picks a place for one end of the form through the search screen. */
	private void pick(int button, String query) throws Exception {
		click(button);
		LaunchApp.pick(main, query);
	}

	/** Long-presses a map point and takes Get Directions from its address callout's options. */
	private void calloutToDirections(double x, double y, String title) throws Exception {
		MapView map = (MapView) main.findViewById(R.id.mMapView);
		Point p = new Point(x, y);
		// The point is centred first so its screen position lies inside the view before the long
		// press is sent.
		map.centerAt(p, false);
		Point s = map.toScreenPoint(p);
		map.getOnLongPressListener().onLongPress((float) s.getX(), (float) s.getY());
		// Polls for up to 10000 ms until the reverse-geocoded title appears in the callout.
		assertTrue(LaunchApp.idleUntil(() -> title.equals(callout()), 10000));
		main.findViewById(R.id.callout).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Presses Go and waits for the result screen's answer (and the solution spinner's first pick). */
	private void go() throws Exception {
		click(R.id.btn_go);
		// The result fragment is looked up by its class name as a tag; the distance text stays
		// empty until the route answer has been applied.
		result = (DirectionResult) main.getSupportFragmentManager().findFragmentByTag(DirectionResult.class.getName());
		assertTrue(LaunchApp.idleUntil(() -> !text(R.id.text_distance).isEmpty(), 10000));
		// One more idle after the distance fills, for work posted while the answer was applied.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Lets the sliding menu settle, then presses Back. */
	private void back() {
		// Checking menuOut also idles two seconds, so Back is pressed only after the menu has
		// finished sliding.
		assertTrue(menuOut());
		main.onBackPressed();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private boolean menuOut() {
		// Advances the looper clock by two seconds so a running slide completes before isMenuOut
		// is read.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		return ((SlidingMenu) main.findViewById(R.id.mScrollView)).isMenuOut();
	}

	private DirectionsAdapter adapter() {
		return (DirectionsAdapter) ((ListView) main.findViewById(R.id.direction_list)).getAdapter();
	}

	private List<String> rows() {
		List<String> out = new ArrayList<>();
		for (int i = 0; i < adapter().getCount(); i++) {
			out.add(adapter().getItem(i));
		}
		return out;
	}

	/** Colour/width of the drawn legs, checking that rows 1.. select them in order (row 0 is pin A). */
	private List<String> legs() throws Exception {
		GraphicsLayer route = layer("routeLayer"), hidden = layer("hiddenSegmentsLayer");
		int[] ids = route.getGraphicIDs();
		// There is one route graphic for each row except row 0, which is the start pin.
		assertEquals(adapter().getCount() - 1, ids.length);
		List<String> out = new ArrayList<>();
		for (int i = 0; i < ids.length; i++) {
			// The route graphic and the hidden segment of row i + 1 must share one geometry
			// object, which ties the order of graphic ids to the order of rows.
			assertSame(route.getGraphic(ids[i]).getGeometry(), hidden.getGraphic((int) adapter().getItemId(i + 1)).getGeometry());
			SimpleLineSymbol line = (SimpleLineSymbol) route.getGraphic(ids[i]).getSymbol();
			// Masking with 0xffffff drops the alpha byte; for example an opaque blue 0xff0000ff of
			// width 3.0 becomes "0000ff/3.0".
			out.add(String.format("%06x/%s", line.getColor() & 0xffffff, line.getWidth()));
		}
		return out;
	}

	/** The rows whose segment shows in red. */
	private List<Integer> highlighted() throws Exception {
		List<Integer> out = new ArrayList<>();
		for (int i = 0; i < adapter().getCount(); i++) {
			// A row whose item id has no graphic in the layer returns null and is skipped.
			Graphic g = layer("hiddenSegmentsLayer").getGraphic((int) adapter().getItemId(i));
			if (g != null && ((SimpleLineSymbol) g.getSymbol()).getColor() == Color.RED) {
				out.add(i);
			}
		}
		return out;
	}

	/** The title of the map's callout, or null when none shows. */
	private String callout() {
		shadowOf(Looper.getMainLooper()).idle();
		View c = main.findViewById(R.id.callout);
		// Returns null both when the callout view is missing and when it exists but is hidden.
		return c != null && c.isShown() ? ((TextView) c.findViewById(android.R.id.text1)).getText().toString() : null;
	}

	/** The step view's title, text and sub-information. */
	private List<String> step() {
		// Valid only while a fragment is in infoContainer, that is while the step view is open.
		View v = main.getSupportFragmentManager().findFragmentById(R.id.infoContainer).getView();
		List<String> out = new ArrayList<>();
		for (int id : new int[] {android.R.id.title, android.R.id.text1, android.R.id.text2}) {
			out.add(((TextView) v.findViewById(id)).getText().toString());
		}
		return out;
	}

	private GraphicsLayer layer(String name) throws Exception {
		// The layer is read from DirectionResult's private field by its name, so renaming that
		// field breaks these tests at run time and not at compile time.
		Field f = DirectionResult.class.getDeclaredField(name);
		f.setAccessible(true);
		return (GraphicsLayer) f.get(result);
	}

	private void click(int id) {
		main.findViewById(id).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private String text(int id) {
		return ((TextView) main.findViewById(id)).getText().toString();
	}
}
