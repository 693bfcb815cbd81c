package com.gallelix.onemap.jobs;

import static com.gallelix.onemap.LaunchApp.await;
import static com.gallelix.onemap.LaunchApp.click;
import static com.gallelix.onemap.LaunchApp.clickRow;
import static com.gallelix.onemap.LaunchApp.pick;
import static com.gallelix.onemap.LaunchApp.text;
import static com.gallelix.onemap.LaunchApp.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TableRow;

import com.esri.core.geometry.Point;
import com.gallelix.onemap.LaunchApp;
import com.gallelix.onemap.OneMapRunner;
import com.gallelix.onemap.R;
import com.gallelix.onemap.Screens;
import com.gallelix.onemap.activities.PropertyDetails;
import com.gallelix.onemap.activities.PropertyList;
import com.gallelix.onemap.fragments.PropertyQuery;
import com.gallelix.onemap.fragments.PropertyResult;
import com.gallelix.onemap.fragments.PropertyResultInfo;
import com.gallelix.onemap.sqlite.RentalListDBHandler;
import com.gallelix.onemap.utilities.MapUtilities;
import com.gallelix.onemap.widgets.MapView;

import java.io.File;
import java.time.YearMonth;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.function.Consumer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Property prices (row 5, "buy") and rentals (row 6, "rent"): the form, results on the map, details, saved list, PDF. */
@RunWith(OneMapRunner.class)
public class PropertyTest {
	/** Within 1 km of Bugis Junction: Bugis Suites (private), 5 Beach Rd and 261 Waterloo St (HDB), all in district 07. */
	private static final String PLACE = "BUGIS JUNCTION";
	private FragmentActivity main;
	private MapView map;
	private View form;

	private static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	private Fragment frag(Class<?> c) {
		return main.getSupportFragmentManager().findFragmentByTag(c.getName());
	}

	/** Starts the app and opens menu row 5 or 6. */
	private void open(int menuId) throws Exception {
		main = (FragmentActivity) LaunchApp.start();
		map = (MapView) main.findViewById(R.id.mMapView);
		ListView menu = (ListView) main.findViewById(R.id.menu_list);
		for (int i = 0; i < menu.getAdapter().getCount(); i++) {
			if (menu.getAdapter().getItemId(i) == menuId) {
				clickRow(menu, i);
			}
		}
		form = frag(PropertyQuery.class).getView();
	}

	/** By map: the place picked in the address search screen. */
	private void byMap() throws Exception {
		click(form.findViewById(R.id.btn_address_search));
		pick(main, PLACE);
		assertEquals("Bugis Junction", text(form, R.id.btn_address_search));
	}

	/** By area: the postal district at this spinner position. */
	private void byArea(int district) throws Exception {
		form = frag(PropertyQuery.class).getView();
		click(form.findViewById(R.id.rbtn_by_area));
		((Spinner) form.findViewById(R.id.spinner_by_area)).setSelection(district - 1);
	}

	/** Go, then waits until the counts panel reads counts; returns the result list. */
	private ListView go(String counts) throws Exception {
		click(form.findViewById(R.id.btn_find_property));
		await(() -> frag(PropertyResultInfo.class) != null && counts.equals(String.join(", ", texts(frag(PropertyResultInfo.class).getView()))));
		return (ListView) frag(PropertyResult.class).getView().findViewById(R.id.property_list);
	}

	/** The list rows' texts, section headers included. */
	private static List<String> rows(ListView l) {
		List<String> out = new ArrayList<>();
		for (int i = 0; i < l.getAdapter().getCount(); i++) {
			View row = l.getAdapter().getView(i, null, l);
			out.add(text(row, row.findViewById(R.id.tvHeader) != null ? R.id.tvHeader : android.R.id.text1).trim());
		}
		return out;
	}

	/** The callout's texts after a tap on the map at p, zoomed in as a person would. */
	private List<String> tap(Point p) throws Exception {
		map.zoomToScale(p, MapUtilities.Scale.getScale(7));
		Point s = map.toScreenPoint(p);
		map.getOnSingleTapListener().onSingleTap((float) s.getX(), (float) s.getY());
		LaunchApp.idleUntil(() -> true, 0);
		return callout();
	}

	private List<String> callout() {
		assertTrue(map.getCallout().isShowing());
		return texts(map.findViewById(R.id.callout));
	}

	/** Builds the activity that from started last. */
	private static FragmentActivity started(Activity from, Class<? extends Activity> c) {
		Intent i = shadowOf(from).getNextStartedActivity();
		assertEquals(c.getName(), i.getComponent().getClassName());
		return (FragmentActivity) Robolectric.buildActivity(c, i).setup().get();
	}

	/** From the list row's callout to the details screen, once its table is loaded. */
	private FragmentActivity details(ListView list, int row) throws Exception {
		clickRow(list, row);
		click(map.findViewById(R.id.callout));
		FragmentActivity details = started(main, PropertyDetails.class);
		await(() -> details.findViewById(R.id.btn_pdf).isShown());
		return details;
	}

	/** The table's visible cells, row by row. */
	private static List<List<String>> cells(Activity a) {
		TableLayout t = (TableLayout) a.findViewById(R.id.property_sale_info);
		List<List<String>> out = new ArrayList<>();
		for (int i = 0; i < t.getChildCount(); i++) {
			out.add(texts(t.getChildAt(i)));
		}
		return out;
	}

	/** Clicks the last cell (Add or X) of a table row. */
	private static void clickLast(Activity a, int row) throws InterruptedException {
		TableRow r = (TableRow) ((TableLayout) a.findViewById(R.id.property_sale_info)).getChildAt(row);
		click(r.getChildAt(r.getChildCount() - 1));
	}

	/** The month n months ago, as the services write it ("Mar-26"). */
	private static String ago(int n) {
		return YearMonth.now().minusMonths(n).format(DateTimeFormatter.ofPattern("MMM-yy", Locale.ENGLISH));
	}

	/** Clicks btn_pdf, checks the PDF the toast names holds these words, and deletes it. */
	private static void pdf(Activity a, String... words) throws Exception {
		new File("/storage/emulated/0").mkdirs();
		click(a.findViewById(R.id.btn_pdf));
		String text = Screens.savedPdfText();
		for (String w : words) {
			assertTrue(w + " in " + text, text.contains(w)); // narrow cells wrap, so single words
		}
	}

	/** Opens a dialog of the form, lets set fill it, and presses Ok. */
	private void dialog(int button, Consumer<AlertDialog> set) throws Exception {
		click(form.findViewById(button));
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		set.accept(d);
		click(d.getButton(DialogInterface.BUTTON_POSITIVE));
	}

	private void period(int start, int end) throws Exception {
		dialog(R.id.btn_transaction_period, d -> {
			((Spinner) d.findViewById(R.id.property_period_start)).setSelection(start);
			((Spinner) d.findViewById(R.id.property_period_end)).setSelection(end);
		});
	}

	private void price(String low, String high) throws Exception {
		dialog(R.id.btn_price_range, d -> {
			((EditText) d.findViewById(R.id.property_priceLow)).setText(low);
			((EditText) d.findViewById(R.id.property_priceHigh)).setText(high);
		});
	}

	/** Rent: the form's checks, the period, price and type filters reaching the search, and the saved list from the form. */
	@Test
	public void rentFormChecksInputsAndFiltersTheSearch() throws Exception {
		open(6);
		assertEquals("RentalQuery", text(form, R.id.tvTitle));
		click(form.findViewById(R.id.rbtn_property_list));
		FragmentActivity saved = started(main, PropertyList.class);
		assertEquals(Arrays.asList(Arrays.asList("No.", "Project", "Type", "Room", "Area Range (sqm)", "Monthly Rent", "Start Date")), cells(saved));
		assertEquals("No Record found", toast());

		click(form.findViewById(R.id.rbtn_by_map));
		byMap();
		click(form.findViewById(R.id.btn_find_property));
		assertEquals("Please select at least 1 Property Type.", toast());
		period(1, 1);
		assertEquals("Invalid Period", toast());
		period(5, 1);
		assertEquals(ago(5) + " to " + ago(1), text(form, R.id.btn_transaction_period));
		price("5000", "3000");
		assertEquals("Invalid Price Range", toast());
		assertEquals("None", text(form, R.id.btn_price_range));
		price("", "99999999999"); // more than an int holds
		assertEquals("Less than $99999999999", text(form, R.id.btn_price_range));
		price("3000", "5000");
		assertEquals("$3000 to $5000", text(form, R.id.btn_price_range));
		assertNull(frag(PropertyResult.class));

		// 4-room rentals within 1 km: 5 Beach Rd's at $3,300 five months ago; 261 Waterloo St's is older
		click(form.findViewById(R.id.cb_hdb4));
		ListView list = go("HDB - 1, Private - 0");
		assertEquals(Arrays.asList("HDB", "5 BEACH ROAD"), rows(list));
		View result = frag(PropertyResult.class).getView();
		assertEquals("Property rental prices from " + ago(5) + " to " + ago(1), text(result, R.id.text_searchBy));
		assertEquals("Price Range: $3000 to $5000", text(result, R.id.text_search));
	}

	/** Buy, by map: markers and list rows, one per postal code, the counts, the zoom, and a callout opening the details. */
	@Test
	public void buyByMapShowsPropertiesOnTheMap() throws Exception {
		open(5);
		assertEquals("PropertyPrices", text(form, R.id.tvTitle));
		byMap();
		click(form.findViewById(R.id.cb_all));
		ListView list = go("HDB - 4, Private - 1"); // 5 Beach Rd and 261 Waterloo St sold two types each
		assertEquals(Arrays.asList("Private", "BUGIS SUITES VICTORIA STREET", "HDB", "5 BEACH ROAD", "261 WATERLOO STREET"), rows(list));
		Point centre = map.toMapPoint(map.getWidth() / 2f, map.getHeight() / 2f);
		assertEquals(30560, centre.getX(), 1);
		assertEquals(31300, centre.getY(), 1);
		assertEquals(Arrays.asList("261 Waterloo Street", "Singapore 180261"), tap(new Point(30150, 31790)));
		clickRow(list, 1);
		assertEquals(Arrays.asList("Bugis Suites,\nVictoria Street", "Singapore 188310"), callout());
		click(map.findViewById(R.id.callout));
		Intent details = shadowOf(main).getNextStartedActivity();
		assertEquals(PropertyDetails.class.getName(), details.getComponent().getClassName());
		assertEquals("188310 BUGIS SUITES VICTORIA STREET N U buy", String.join(" ", details.getStringExtra("pc"), details.getStringExtra("pn"),
				details.getStringExtra("sn"), details.getStringExtra("pt"), details.getStringExtra("HU"), details.getStringExtra("QT")));
	}

	/** Rent, by area: nothing in district 28 (one group ticked, one search) gives "No Result" and the form again; district 07 shows its rentals. */
	@Test
	public void rentByAreaShowsRentalsOrNoResult() throws Exception {
		open(6);
		byArea(28);
		click(form.findViewById(R.id.cb_private2));
		click(form.findViewById(R.id.btn_find_property));
		await(() -> "No Result".equals(toast()));
		assertNull(frag(PropertyResult.class));
		assertTrue(frag(PropertyQuery.class).isVisible());

		byArea(7);
		click(form.findViewById(R.id.cb_all));
		ListView list = go("HDB - 3, Private - 1"); // 5 Beach Rd rented out two types
		assertEquals(Arrays.asList("Private", "BUGIS SUITES VICTORIA STREET", "HDB", "5 BEACH ROAD", "261 WATERLOO STREET"), rows(list));
		assertEquals(MapUtilities.Scale.getScale(0), map.getScale(), 1);
		assertEquals(Arrays.asList("5 Beach Road ", "Singapore 190005"), tap(new Point(31080, 31920)));
		click(map.findViewById(R.id.callout));
		Intent details = shadowOf(main).getNextStartedActivity();
		assertEquals("190005 03,04 H rent", String.join(" ", details.getStringExtra("pc"), details.getStringExtra("pt"),
				details.getStringExtra("HU"), details.getStringExtra("QT")));
	}

	/** Buy: the sales of Bugis Suites, a row saved once, Add All naming the rows already saved, the PDF, and the saved list. */
	@Test
	public void buyDetailsSaveRowsAndWritePdf() throws Exception {
		open(5);
		byArea(7);
		click(form.findViewById(R.id.cb_private2));
		FragmentActivity details = details(go("HDB - 0, Private - 1"), 1);
		assertEquals("BUGIS SUITES, VICTORIA STREET", text(details.findViewById(android.R.id.content), R.id.tvTitle));
		assertEquals(Arrays.asList(
				Arrays.asList("No.", "Type", "Tenure", "Lease Start", "Level", "Area", "Price", "Date", "Add to"),
				Arrays.asList("1", "Aptmt/Condo", "99", "1997", "16 to 20", "75", "$1,380,000", ago(2), "Add"),
				Arrays.asList("2", "Aptmt/Condo", "99", "1997", "01 to 05", "52", "$990,000", ago(11), "Add")), cells(details));

		clickLast(details, 2);
		assertEquals("Added to property list", toast());
		clickLast(details, 2);
		assertEquals("Property already exist", toast());
		click(details.findViewById(R.id.btn_add_all));
		assertEquals("Property row no. 2 already exist", toast());
		pdf(details, "BUGIS", "Lease", "16 to 20", "$990,000", ago(11));

		click(details.findViewById(R.id.btn_to_property_list));
		FragmentActivity saved = started(details, PropertyList.class);
		assertEquals(Arrays.asList(
				Arrays.asList("No.", "Project", "Type", "Tenure", "Lease Start", "Level", "Area", "Price", "Date"),
				Arrays.asList("1", "BUGIS SUITES VICTORIA STREET", "Aptmt/Condo", "99", "1997", "01 to 05", "52", "$990,000", ago(11), "X"),
				Arrays.asList("2", "BUGIS SUITES VICTORIA STREET", "Aptmt/Condo", "99", "1997", "16 to 20", "75", "$1,380,000", ago(2), "X")), cells(saved));
	}

	/** The drawables of the saved list's left and right arrows. */
	private static List<Integer> arrows(Activity a) {
		List<Integer> out = new ArrayList<>();
		for (int id : new int[] { R.id.iv_arrow_left, R.id.iv_arrow_right }) {
			out.add(shadowOf(((ImageView) a.findViewById(id)).getDrawable()).getCreatedFromResId());
		}
		return out;
	}

	/** Rent: Bugis Suites' rentals saved, then the saved list: X, PDF, the tabs, the arrows and Clear. */
	@Test
	public void rentDetailsThenSavedListDeleteClearAndPdf() throws Exception {
		open(6);
		byArea(7);
		click(form.findViewById(R.id.cb_private2));
		FragmentActivity details = details(go("HDB - 0, Private - 1"), 1);
		assertEquals(Arrays.asList(
				Arrays.asList("No.", "Type", "Rooms", "Area Range (sqm)", "Monthly Rent", "Start Date", "Add to"),
				Arrays.asList("1", "Aptmt/Condo", "2", "70-80", "$3,900", ago(3), "Add"),
				Arrays.asList("2", "Aptmt/Condo", "3", "90-100", "$4,600", ago(8), "Add")), cells(details));
		clickLast(details, 1);
		assertEquals("Added to rental property list", toast());
		click(details.findViewById(R.id.btn_add_all));
		assertEquals("Property row no. 1 already exist", toast());
		pdf(details, "Monthly", "70-80", "$4,600");

		click(details.findViewById(R.id.btn_to_property_list));
		FragmentActivity saved = started(details, PropertyList.class);
		List<String> header = Arrays.asList("No.", "Project", "Type", "Room", "Area Range (sqm)", "Monthly Rent", "Start Date");
		assertEquals(Arrays.asList(header,
				Arrays.asList("1", "BUGIS SUITES VICTORIA STREET", "Aptmt/Condo", "2", "70-80", "$3,900", ago(3), "X"),
				Arrays.asList("2", "BUGIS SUITES VICTORIA STREET", "Aptmt/Condo", "3", "90-100", "$4,600", ago(8), "X")), cells(saved));
		clickLast(saved, 1);
		assertEquals(Arrays.asList(header,
				Arrays.asList("1", "BUGIS SUITES VICTORIA STREET", "Aptmt/Condo", "3", "90-100", "$4,600", ago(8), "X")), cells(saved));
		pdf(saved, "Rental", "List", "90-100", "$4,600");

		View scroll = saved.findViewById(R.id.customHScroll); // the table is a little wider than the screen
		scroll.scrollTo(10000, 0);
		assertEquals(Arrays.asList(R.drawable.btn_back_enabled, R.drawable.btn_next_disabled), arrows(saved));
		scroll.scrollTo(0, 0);
		assertEquals(Arrays.asList(R.drawable.btn_back_disabled, R.drawable.btn_next_enabled), arrows(saved));

		click(saved.findViewById(R.id.rbtn_property_list)); // nothing saved there
		assertEquals("No Record found", toast());
		assertEquals(Arrays.asList("No.", "Project", "Type", "Tenure", "Lease Start", "Level", "Area", "Price", "Date"), cells(saved).get(0));
		assertEquals(1, cells(saved).size());
		click(saved.findViewById(R.id.rbtn_rental_list));
		assertEquals(2, cells(saved).size());
		for (int i = 0; i < 2; i++) { // an empty list too
			click(saved.findViewById(R.id.btn_clear));
			assertEquals("All Property Deleted", toast());
			assertEquals(1, cells(saved).size());
		}
		assertTrue(new RentalListDBHandler(saved).retrieveAllProperty().isEmpty());
	}
}
