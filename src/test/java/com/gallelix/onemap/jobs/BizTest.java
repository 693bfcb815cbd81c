/*
 * Drives the business query screens under Robolectric. Each test calls open, which starts the app,
 * shows the query form through the MainMenu fragment and keeps the activity and form view in
 * fields for the helpers. address, display and byName fill in and submit that form; frag lets
 * queued work run before looking up a container's fragment, and toast waits on the latest toast
 * text. Screens started by an intent are built with Robolectric.buildActivity from the recorded
 * intent, their tables are read cell by cell with rows and cell, and saved businesses are checked
 * through a new BizDBHandler.
 */
package com.gallelix.onemap.jobs;

import static com.gallelix.onemap.LaunchApp.await;
import static com.gallelix.onemap.LaunchApp.browsed;
import static com.gallelix.onemap.LaunchApp.click;
import static com.gallelix.onemap.LaunchApp.pick;
import static com.gallelix.onemap.LaunchApp.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.esri.core.geometry.Point;
import com.esri.core.map.Graphic;
import com.esri.core.symbol.TextSymbol;
import com.gallelix.onemap.LaunchApp;
import com.gallelix.onemap.OneMapRunner;
import com.gallelix.onemap.Screens;
import com.gallelix.onemap.R;
import com.gallelix.onemap.activities.BizDetailsList;
import com.gallelix.onemap.activities.BizQueryMap;
import com.gallelix.onemap.fragments.BizGetByNameF;
import com.gallelix.onemap.fragments.BizQuery;
import com.gallelix.onemap.fragments.MainMenu;
import com.gallelix.onemap.sqlite.BizDBHandler;
import com.gallelix.onemap.utilities.MapUtilities;
import com.gallelix.onemap.widgets.MapView;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** The business query (MainMenu.showMenu(8)), on the data set's biz.json. */
@RunWith(OneMapRunner.class)
public class BizTest {
	/**
	 * Prefix of the link that Buy browses to; the tests append a registration number and compare
	 * the result with the browsed URL.
	 */
	private static final String ACRA = "http://www.onemap.sg/AcraLink?regNumber=";
	private FragmentActivity main;
	/**
	 * The form's view as open found it. Helpers look up widgets on this view directly, so they
	 * still act on it after results have replaced the container's fragment.
	 */
	private View form;

	/** Starts the app and opens the business query through MainMenu.showMenu, the only way in. */
	private void open() throws Exception {
		main = (FragmentActivity) LaunchApp.start();
		((MainMenu) main.getSupportFragmentManager().findFragmentByTag("MainMenu")).showMenu(MainMenu.MNAME_BIZ_QUERY);
		// Only the container's fragment after the showMenu call is taken, so open must run before
		// any helper that reads main or form.
		form = frag(R.id.menuContainer).getView();
	}

	private Fragment frag(int container) throws InterruptedException {
		// The condition is always true; the call serves only to let queued work, such as fragment
		// transactions, run before the lookup.
		LaunchApp.idleUntil(() -> true, 0);
		return main.getSupportFragmentManager().findFragmentById(container);
	}

	private static void toast(String text) throws InterruptedException {
		// Waits until the latest toast equals text. A test that expects the same toast twice in a
		// row resets the toasts between, or the old toast would satisfy the wait at once.
		await(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	/** The address picked in SearchActivity (request 1001) for the typed text. */
	private void address(String typed) throws Exception {
		// The button opens the search screen, and pick chooses the entry for the typed text, which
		// then shows as the button's label.
		click(form.findViewById(R.id.btn_address_search));
		pick(main, typed);
	}

	/** Picks the distance and clicks the category boxes, then Display. */
	private void display(int distance, int... boxes) throws InterruptedException {
		((Spinner) form.findViewById(R.id.spinner_by_map)).setSelection(distance);
		// Each click toggles a box, so boxes already ticked by an earlier call stay ticked unless
		// clicked again.
		for (int box : boxes)
			click(form.findViewById(box));
		click(form.findViewById(R.id.btn_search));
	}

	/** Searches by name and waits for the result list or the pop back. */
	private void byName(String name) throws InterruptedException {
		click(form.findViewById(R.id.rbtn_by_name));
		((EditText) form.findViewById(R.id.et_business_name)).setText(name);
		click(form.findViewById(R.id.btn_search));
	}

	/** The texts of a table's rows, header first. */
	private static List<List<String>> rows(TableLayout table) {
		// Row 0 is the header. Every cell, including Buy, Add and X, is read as a TextView.
		List<List<String>> out = new ArrayList<>();
		for (int i = 0; i < table.getChildCount(); i++) {
			List<String> row = new ArrayList<>();
			for (int j = 0; j < ((TableRow) table.getChildAt(i)).getChildCount(); j++)
				row.add(((TextView) cell(table, i, j)).getText().toString());
			out.add(row);
		}
		return out;
	}

	private static View cell(TableLayout table, int row, int column) {
		return ((TableRow) table.getChildAt(row)).getChildAt(column);
	}

	/** Near Raffles City within 1000 m, food gives one location (Bugis), all categories two, with their counts. */
	@Test
	public void byMapCirclesCountBusinessesNearTheAddress() throws Exception {
		open();
		address("raffles city");
		assertEquals("Raffles City", text(form, R.id.btn_address_search));
		// With only cb_AAFSA ticked there is one location, and the asserted point is that
		// graphic's geometry.
		display(3, R.id.cb_AAFSA);
		toast("Please tap on the icon to display information");
		assertEquals("No. of Biz - 1", text(frag(R.id.infoContainer).getView(), R.id.tvNoOfBiz));
		assertEquals(new Point(30560, 31300), BizQuery.bizLocationLayer.getGraphic(BizQuery.bizLocationLayer.getGraphicIDs()[0]).getGeometry());

		// Reset, so the wait below sees the second search's toast and not the first one's.
		ShadowToast.reset();
		display(3, R.id.cb_all);
		toast("Please tap on the icon to display information");
		assertEquals("No. of Biz - 2", text(frag(R.id.infoContainer).getView(), R.id.tvNoOfBiz));
		assertEquals(2, BizQuery.bizLocationLayer.getNumberOfGraphics());
		List<String> counts = new ArrayList<>();
		// Each number graphic carries a TextSymbol whose text is a count, paired here with its
		// point in the order of getGraphicIDs.
		for (int id : BizQuery.bizLocationNumLayer.getGraphicIDs()) {
			Graphic g = BizQuery.bizLocationNumLayer.getGraphic(id);
			counts.add(g.getGeometry() + " " + ((TextSymbol) g.getSymbol()).getText());
		}
		// Counts 1 and 2 add up to 3 while tvNoOfBiz read 2, so that label counts locations.
		assertEquals(Arrays.asList("Point [m_attributes=[30040.0, 30960.0]] 1", "Point [m_attributes=[30560.0, 31300.0]] 2"), counts);
		MapView map = (MapView) main.findViewById(R.id.mMapView);
		assertEquals(MapUtilities.Scale.getScale(7), map.getScale(), 1);
	}

	/** Tapping the Bugis circle lists its two businesses; Buy browses, Add stores once, Add All stores the rest. */
	@Test
	public void circleTapListsItsBusinessesToBuyAndAdd() throws Exception {
		open();
		address("raffles city");
		display(3, R.id.cb_all);
		toast("Please tap on the icon to display information");
		MapView map = (MapView) main.findViewById(R.id.mMapView);
		Point bugis = map.toScreenPoint(new Point(30560, 31300));
		map.getOnSingleTapListener().onSingleTap((float) bugis.getX(), (float) bugis.getY());
		// The tap starts BizQueryMap, and xyCoor holds the tapped location as "x|y" with one
		// decimal place.
		Intent tapped = shadowOf(main).getNextStartedActivity();
		assertEquals("30560.0|31300.0", tapped.getStringExtra("xyCoor"));

		ActivityController<BizQueryMap> c = Robolectric.buildActivity(BizQueryMap.class, tapped).setup();
		View screen = c.get().findViewById(android.R.id.content);
		TableLayout table = (TableLayout) screen.findViewById(R.id.biz_info);
		// Three rows are the header plus the location's two businesses.
		await(() -> table.getChildCount() == 3);
		assertEquals("200 Victoria Street #09-02", text(screen, R.id.tvTitle));
		assertEquals(Arrays.asList("1", "Bugis Bytes Technologies Pte. Ltd.", "Information And Communications",
				"Development Of Software And Applications", "Buy", "Add"), rows(table).get(1));
		assertEquals("Bugis Junction Noodle Bar", rows(table).get(2).get(1));

		// In a business row, column 4 is Buy and column 5 is Add.
		click(cell(table, 2, 4));
		assertEquals(ACRA + "53211234C", browsed(c.get()));
		click(cell(table, 1, 5));
		toast("Added to biz list");
		// Adding the same business again gives the second toast instead of storing a duplicate.
		click(cell(table, 1, 5));
		toast("Business already exist");
		click(screen.findViewById(R.id.btn_addAll));
		// Add All stores only the business not yet saved, so there are 2 rows, not 3.
		assertEquals(2, new BizDBHandler(main).retrieveAllBiz().size());
		// Clicking the title finishes the activity.
		click(screen.findViewById(R.id.tvTitle));
		assertTrue(c.get().isFinishing());
		c.destroy();
	}

	/** Job 32: "pte" finds 21 businesses, in pages of 20; a row marks the business on the map with its info, Buy and Add. */
	@Test
	public void byNamePagesAndMarksTheBusiness() throws Exception {
		open();
		byName("pte");
		View result = frag(R.id.menuContainer).getView();
		ListView list = (ListView) result.findViewById(R.id.list);
		// The page label is read as "page / pages": 21 results in pages of 20 make two pages.
		await(() -> text(result, R.id.tv_page).equals("1 / 2"));
		assertEquals(20, list.getAdapter().getCount());
		// On the first page Previous is invisible and Next visible; on the last page Next is
		// hidden.
		assertEquals(Arrays.asList(View.INVISIBLE, View.VISIBLE),
				Arrays.asList(result.findViewById(R.id.btn_prev).getVisibility(), result.findViewById(R.id.btn_next).getVisibility()));
		click(result.findViewById(R.id.btn_next));
		await(() -> text(result, R.id.tv_page).equals("2 / 2"));
		assertEquals(Arrays.asList("Collyer Dental Care Pte. Ltd."), Arrays.asList(list.getAdapter().getItem(0)));
		assertEquals(View.INVISIBLE, result.findViewById(R.id.btn_next).getVisibility());
		click(result.findViewById(R.id.btn_prev));
		await(() -> text(result, R.id.tv_page).equals("1 / 2"));

		// Row 0 of page 1, after returning from page 2, marks that business on the map and fills
		// the info fragment.
		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
		assertEquals(new Point(29850, 29550), BizGetByNameF.getByNameLayer.getGraphic(BizGetByNameF.getByNameLayer.getGraphicIDs()[0]).getGeometry());
		View info = frag(R.id.infoContainer).getView();
		assertEquals(Arrays.asList("Raffles Place Noodle House Pte. Ltd.", "Industry Category: Accommodation And Food Service Activities",
				"Primary Activity: Restaurants"), Arrays.asList(text(info, R.id.tvName), text(info, R.id.tvIndCat), text(info, R.id.tvPriAct)));
		click(info.findViewById(R.id.btn_buy));
		assertEquals(ACRA + "201104512K", browsed(main));
		click(info.findViewById(R.id.btn_add));
		toast("Added to biz list");
		assertEquals("201104512K", new BizDBHandler(main).retrieveAllBiz().get(0).getRegNo());
	}

	/** The saved list; X deletes a row, PDF writes the rest (read back), clear deletes all. */
	@Test
	public void savedListDeletesAndWritesPdf() throws Exception {
		open();
		BizDBHandler db = new BizDBHandler(main);
		// Three saved businesses; in the table, row 0 is the header, so Tekka Spice Traders is row
		// 2.
		db.insertBiz("Charter Legal Llp", "T10LL0456B", "Live");
		db.insertBiz("Tekka Spice Traders", "52876543E", "Live");
		db.insertBiz("City Hall Dental Clinic Pte. Ltd.", "200501234M", "Live");
		click(form.findViewById(R.id.rbtn_biz_list));
		ActivityController<BizDetailsList> c = Robolectric.buildActivity(BizDetailsList.class, shadowOf(main).getNextStartedActivity()).setup();
		View screen = c.get().findViewById(android.R.id.content);
		TableLayout table = (TableLayout) screen.findViewById(R.id.biz_unit_info);
		assertEquals(Arrays.asList("2", "Tekka Spice Traders", "Live", "Buy", "X"), rows(table).get(2));

		// X in column 4 deletes that row, so the next business moves up to row 2 and its Buy, in
		// column 3, opens its link.
		click(cell(table, 2, 4));
		assertEquals(3, table.getChildCount());
		assertEquals("City Hall Dental Clinic Pte. Ltd.", rows(table).get(2).get(1));
		click(cell(table, 2, 3));
		assertEquals(ACRA + "200501234M", browsed(c.get()));

		// The directory is created first so the PDF can be written into it.
		new File("/storage/emulated/0").mkdirs();
		click(screen.findViewById(R.id.btn_pdf));
		String toast = ShadowToast.getTextOfLatestToast();
		assertTrue(toast, toast.startsWith("Converting to PDF done.\nSaved to: /storage/emulated/0/BizList_"));
		String text = Screens.savedPdfText();
		// The PDF holds the two remaining businesses and not the deleted one.
		assertTrue(text, text.contains("Charter Legal Llp") && text.contains("City Hall Dental") && !text.contains("Tekka"));

		click(screen.findViewById(R.id.btn_clear));
		toast("All Business Deleted");
		// Clearing leaves only the header row, and the database is empty.
		assertEquals(Arrays.asList(Arrays.asList("No.", "Name", "Status", "Buy Info")), rows(table));
		assertTrue(db.retrieveAllBiz().isEmpty());
		c.destroy();
	}

	/** The checked errors of both searches. */
	@Test
	public void searchesCheckTheirFieldsAndSayWhenNothingIsFound() throws Exception {
		open();
		// With no address, the form reports missing fields; with an address but no category, it
		// asks for the category.
		display(0);
		toast("Please enter/select all fields.");
		address("raffles city");
		display(0);
		toast("Please select the Industry Category");
		display(0, R.id.cb_E); // no school within 100 m
		toast("No Business Found.");
		assertEquals(0, BizQuery.bizLocationLayer.getNumberOfGraphics());
		// A search that finds nothing draws no locations and leaves the info container empty.
		assertEquals(null, frag(R.id.infoContainer));

		byName("ab");
		// "ab" has 2 characters, below the 3 required.
		toast("The minimum length for Business name is 3 characters.");
		byName("no such business");
		toast("No Result");
		// After "No Result", the menu container shows the query form again and the compass is
		// visible.
		assertTrue(frag(R.id.menuContainer) instanceof BizQuery);
		assertEquals(View.VISIBLE, main.findViewById(R.id.mCompass).getVisibility());
	}
}
