/*
 * Robolectric tests that drive the population query screen. Each test starts the app, opens the
 * population menu row and waits for the category spinner to fill. It then checks what the map
 * layers and legend show, the area query's details activity, and the form's error toasts. The map
 * layers are PopulationQuery's static fields, read directly, so one test's drawings stay until
 * teardown. Clicks are followed by settle so work posted to the main looper runs before any
 * assertion. Asynchronous results are awaited through LaunchApp.idleUntil with a 10-second limit.
 */
package com.gallelix.onemap.jobs;

import static com.gallelix.onemap.LaunchApp.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.esri.android.map.GraphicsLayer;
import com.esri.core.geometry.Point;
import com.esri.core.symbol.SimpleFillSymbol;
import com.esri.core.symbol.Symbol;
import com.esri.core.symbol.TextSymbol;
import com.gallelix.onemap.LaunchApp;
import com.gallelix.onemap.OneMapRunner;
import com.gallelix.onemap.R;
import com.gallelix.onemap.activities.PopQueryDetails;
import com.gallelix.onemap.fragments.MainMenu;
import com.gallelix.onemap.fragments.PopulationQuery;
import com.gallelix.onemap.widgets.MapView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.achartengine.GraphicalView;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** Population statistics on the map and the area query with its details table and chart. */
@RunWith(OneMapRunner.class)
public class PopulationTest {
	private FragmentActivity main;
	private MapView map;
	/**
	 * The form's category spinner. It fills asynchronously, so open waits until its count is above
	 * zero.
	 */
	private Spinner categories;

	@Before
	public void open() throws Exception {
		main = (FragmentActivity) LaunchApp.start();
		map = (MapView) main.findViewById(R.id.mMapView);
		ListView list = (ListView) main.findViewById(R.id.menu_list);
		// The population row is found by its item id rather than its position. getView builds a
		// fresh row view to pass to the click.
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if (list.getAdapter().getItemId(i) == MainMenu.MNAME_POPULATIONQUERY) {
				list.performItemClick(list.getAdapter().getView(i, null, list), i, MainMenu.MNAME_POPULATIONQUERY);
			}
		}
		// Runs the work the menu click posted before the spinner is looked up.
		settle();
		categories = (Spinner) main.findViewById(R.id.spinner_population_type);
		// If no categories arrive within 10000 ms, the setup fails here rather than in a later
		// assertion.
		assertTrue(LaunchApp.idleUntil(() -> categories.getCount() > 0, 10000));
		settle();
	}

	/** Clearing the screens destroys the query screen, which resets its shared state. */
	@After
	public void leave() {
		click(R.id.btn_clear);
	}

	/**
	 * Advances the main looper by one simulated second, which also runs tasks posted with delays
	 * inside that second.
	 */
	private static void settle() {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
	}

	/**
	 * Every helper click settles afterwards, so assertions see the state the click handlers
	 * produced.
	 */
	private void click(int id) {
		main.findViewById(id).performClick();
		settle();
	}

	/**
	 * Depth-first search for the first view whose whole text equals text exactly. It returns null
	 * when nothing matches.
	 */
	private static View byText(View v, String text) {
		if (v instanceof TextView && ((TextView) v).getText().toString().equals(text)) {
			return v;
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			View found = byText(((ViewGroup) v).getChildAt(i), text);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/** Checks the category's options by their texts and views the map. */
	private void viewMap(String... options) throws Exception {
		for (String option : options) {
			// Options are looked up only inside item_layout. Each click toggles that option.
			byText(main.findViewById(R.id.item_layout), option).performClick();
		}
		click(R.id.btn_view_map);
		// The visibility of the query button is the signal that the map result has been drawn.
		assertTrue(LaunchApp.idleUntil(() -> main.findViewById(R.id.query_popQuery).isShown(), 10000));
	}

	/** The layer's fill colours or label texts in drawing order. */
	private static String shown(GraphicsLayer layer) {
		StringBuilder out = new StringBuilder();
		// Gives one entry per graphic, each ending in ';'.
		for (int id : layer.getGraphicIDs()) {
			Symbol s = layer.getGraphic(id).getSymbol();
			// Multi-line labels are joined with spaces so they compare on one line. Any non-text
			// symbol is cast to SimpleFillSymbol and its ARGB colour is written in hex. For
			// example, opaque colours give eight digits such as ffffcc66, and a zero colour gives
			// "0".
			out.append(s instanceof TextSymbol ? ((TextSymbol) s).getText().replace('\n', ' ') : Integer.toHexString(((SimpleFillSymbol) s).getColor()));
			out.append(';');
		}
		return out.toString();
	}

	/** Moves the year bar's thumb to the tick of index (0 is 2000). */
	private void year(int index) {
		View bar = main.findViewById(R.id.sb_year);
		// The track is inset by 12 dp past each padding. The tick positions run from start to the
		// width minus the right padding minus that inset.
		float r = 12 * bar.getResources().getDisplayMetrics().density, start = bar.getPaddingLeft() + r;
		// The track is split into 15 steps. Index 0 lands at start and 15 at the end; index 3
		// lands 3/15 of the way along, which the test reads as 2003.
		float x = start + (bar.getWidth() - bar.getPaddingRight() - r - start) * index / 15;
		long t = SystemClock.uptimeMillis();
		// A down event and an up event at the same x, 50 ms apart, make a tap on the bar.
		bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 5, 0));
		bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, 5, 0));
	}

	private String currentYear() {
		return ((TextView) main.findViewById(R.id.tvCurrentYear)).getText().toString();
	}

	/** Switches to two years and waits for their categories. */
	private void twoYears() throws Exception {
		// The new categories are detected by a new adapter instance, because the count can stay at
		// 21.
		Object before = categories.getAdapter();
		click(R.id.rbtn_multiple_year);
		assertTrue(LaunchApp.idleUntil(() -> categories.getAdapter() != before, 10000));
		settle();
		assertEquals("2000 & 2010", currentYear());
		assertEquals(21, categories.getCount());
	}

	@Test
	public void statisticsMapLegendYearsAndCompare() throws Exception {
		assertEquals(21, categories.getCount());
		assertEquals("Age Group", categories.getSelectedItem());
		viewMap("0-4", "5-9");
		// four classes up to the largest total; Downtown Core's second ring carries only its number
		assertEquals("ffffcc66;ffffcc66;ff9e4410;ffffcc66;ffd3690c;", shown(PopulationQuery.polygonLayer));
		assertEquals("Downtown Core 261; 261;Outram 1,935;Museum 38;Rochor 1,278;", shown(PopulationQuery.polygonLabelLayer));
		assertEquals(Arrays.asList("Resident population", "<= 490", "491-980", "981-1,470", "> 1,470",
				"Planning Areas with small population size have been excluded from analysis."), texts(main.findViewById(R.id.infoContainer)));
		click(R.id.cb_show_area_name);
		assertEquals("261;261;1,935;38;1,278;", shown(PopulationQuery.polygonLabelLayer));
		((SeekBar) main.findViewById(R.id.sb_transparency)).setProgress(40);
		// A transparency progress of 40 becomes a layer opacity of 0.4.
		assertEquals(0.4f, PopulationQuery.polygonLayer.getOpacity(), 0.001);

		// another year asks for its categories; subzones are drawn inside the planning areas' outlines
		year(3);
		// The categories for 2003 shrink to 3.
		assertTrue(LaunchApp.idleUntil(() -> categories.getCount() == 3, 10000));
		assertEquals("2003", currentYear());
		// A second click on the checkbox turns area names back on, so the planning-area outlines
		// are labelled again.
		click(R.id.cb_show_area_name);
		viewMap("0-4", "Subzones");
		assertEquals("Downtown Core;;Outram;Museum;Rochor;", shown(PopulationQuery.polygonLabelPlanSubLayer));
		assertEquals("Raffles Place 42;City Hall 66;Marina Centre 12;Chinatown 372;People's Park 455;Fort Canning 5;Dhoby Ghaut 12;Bugis 220;Little India 329;",
				shown(PopulationQuery.polygonLabelLayer));

		// two years: each switch shows its year
		twoYears();
		viewMap("0-4", "5-9");
		ViewGroup toggles = (ViewGroup) main.findViewById(R.id.togglell);
		assertEquals(Arrays.asList("2000", "2010"), texts(toggles));
		assertEquals("Downtown Core 261; 261;Outram 1,935;Museum 38;Rochor 1,278;", shown(PopulationQuery.polygonLabelLayer));
		// Child 1 is the 2010 toggle. Its labels arrive asynchronously, so the test waits for
		// them.
		toggles.getChildAt(1).performClick();
		assertTrue(LaunchApp.idleUntil(() -> shown(PopulationQuery.polygonLabelLayer).equals("Downtown Core 297; 297;Outram 1,674;Museum 45;Rochor 1,161;"), 10000));
		// The switch back to 2000 is checked without waiting.
		toggles.getChildAt(0).performClick();
		assertEquals("Downtown Core 261; 261;Outram 1,935;Museum 38;Rochor 1,278;", shown(PopulationQuery.polygonLabelLayer));
	}

	/** Taps the map at the point (SVY21 metres), centred there, and waits for the area lookup. */
	private void tap(double x, double y) throws Exception {
		// The map is centred first so the point is on screen before it is converted to screen
		// coordinates.
		map.centerAt(new Point(x, y), false);
		Point at = map.toScreenPoint(new Point(x, y));
		map.getOnSingleTapListener().onSingleTap((float) at.getX(), (float) at.getY());
		// The map is disabled while the area lookup runs, so being enabled again marks it as done.
		assertTrue(LaunchApp.idleUntil(map::isEnabled, 10000));
	}

	/** Opens the details of the chosen areas as the app starts them and waits for the table. */
	private FragmentActivity details() throws Exception {
		click(R.id.displayDetails_popQuery);
		// Robolectric records the started intent but does not launch it, so the details activity
		// is built by hand from that intent.
		Intent intent = shadowOf(main).getNextStartedActivity();
		assertEquals(PopQueryDetails.class.getName(), intent.getComponent().getClassName());
		FragmentActivity details = Robolectric.buildActivity(PopQueryDetails.class, intent).setup().get();
		// More than one child means data rows have been added below the header.
		assertTrue(LaunchApp.idleUntil(() -> ((ViewGroup) details.findViewById(R.id.pop_query_info)).getChildCount() > 1, 10000));
		return details;
	}

	private static List<String> table(FragmentActivity details) {
		ViewGroup table = (ViewGroup) details.findViewById(R.id.pop_query_info);
		List<String> rows = new ArrayList<>();
		for (int i = 0; i < table.getChildCount(); i++) {
			// Joins each row's texts with '|', for example "0-4|860|568".
			rows.add(String.join("|", texts(table.getChildAt(i))));
		}
		return rows;
	}

	@Test
	public void areaQueryDetailsTableAndChart() throws Exception {
		viewMap("0-4", "5-9");
		click(R.id.query_popQuery);
		assertEquals("Tap on any area to query.", ShadowToast.getTextOfLatestToast());
		tap(28600, 29000);
		tap(30000, 32500);
		// The two tapped areas give two query graphics, each with a fill colour of 0.
		assertEquals("0;0;", shown(PopulationQuery.polygonQueryLayer));
		FragmentActivity details = details();
		assertEquals("Resident Population by Planning Area/Subzone and Age Group, 2000", ((TextView) details.findViewById(R.id.tvTitle)).getText().toString());
		assertEquals(Arrays.asList("Title|Outram|Rochor", "0-4|860|568", "5-9|1,075|710"), table(details));
		details.findViewById(R.id.btn_to_chart).performClick();
		ViewGroup data = (ViewGroup) details.findViewById(R.id.ll_data);
		assertTrue(LaunchApp.idleUntil(() -> data.getChildAt(data.getChildCount() - 1) instanceof GraphicalView, 10000));
		// Once the chart is shown, the table holds no rows.
		assertEquals(0, table(details).size());

		// Downtown Core's two rings stay when Museum, picked after it, is tapped off
		tap(30000, 30000);
		tap(28600, 31000);
		// A second tap on the same point deselects the area that the first tap selected.
		tap(28600, 31000);
		Point museum = map.toScreenPoint(new Point(28600, 31000)), marina = map.toScreenPoint(new Point(31400, 29000));
		// The query layer is hit-tested with a 1-pixel tolerance at each point. It finds no
		// graphic at the museum point and one at the other point.
		assertEquals(Arrays.asList(0, 1), Arrays.asList(PopulationQuery.polygonQueryLayer.getGraphicIDs((float) museum.getX(), (float) museum.getY(), 1).length,
				PopulationQuery.polygonQueryLayer.getGraphicIDs((float) marina.getX(), (float) marina.getY(), 1).length));

		// two years: one area at a time, the newest kept; the group spinner asks again
		twoYears();
		viewMap("0-4", "5-9");
		click(R.id.query_popQuery);
		tap(28600, 29000);
		tap(30000, 32500);
		// In two-year mode only the last tapped area remains.
		assertEquals("0;", shown(PopulationQuery.polygonQueryLayer));
		details = details();
		assertEquals(Arrays.asList("Title|0-4", "2000|568", "2010|516"), table(details));
		((Spinner) details.findViewById(R.id.spinner_selected_grp)).setSelection(1);
		FragmentActivity shown = details;
		// Choosing the second group refetches the table asynchronously, so the test waits for its
		// rows.
		assertTrue(LaunchApp.idleUntil(() -> table(shown).equals(Arrays.asList("Title|5-9", "2000|710", "2010|645")), 10000));
	}

	@Test
	public void checkedErrors() throws Exception {
		click(R.id.query_popQuery);
		// With nothing drawn yet, the query button only shows a toast.
		assertEquals("No Results on the map.", ShadowToast.getTextOfLatestToast());
		click(R.id.btn_view_map);
		assertEquals("Please select at least one option.", ShadowToast.getTextOfLatestToast());
		// A rejected view leaves the map enabled.
		assertTrue(main.findViewById(R.id.mMapView).isEnabled());
		// Position 20 is the last of the 21 categories. It is refused, and the selection goes back
		// to 0.
		categories.setSelection(20);
		settle();
		assertEquals("Search option for Citizenship is not available.", ShadowToast.getTextOfLatestToast());
		assertEquals(0, categories.getSelectedItemPosition());
	}
}
