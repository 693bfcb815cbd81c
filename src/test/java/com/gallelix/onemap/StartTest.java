/*
 * Starts the whole app in Robolectric through LaunchApp.start, which brings up the web-service
 * stub and the launcher activity, waits for the launcher to finish and sets up the activity it
 * opened. The first test checks that this activity is OneMap with a MapView and that start-up
 * filled the local tables. It also checks that the migration notice shows and closes on OK, that
 * the services menu lists its titles in order, and that the About row opens the About fragment.
 * The second test checks that the search button starts SearchActivity for a result and that
 * backing out returns a cancelled result with no data.
 */
package com.gallelix.onemap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.gallelix.onemap.activities.OneMap;
import com.gallelix.onemap.activities.SearchActivity;
import com.gallelix.onemap.fragments.About;
import com.gallelix.onemap.fragments.MigrationDialog;
import com.gallelix.onemap.objectmodel.MenuItem;
import com.gallelix.onemap.sqlite.AmenitiesDBHandler;
import com.gallelix.onemap.sqlite.BusDBHandler;
import com.gallelix.onemap.sqlite.SchoolsDBHandler;
import com.gallelix.onemap.widgets.MapView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

/** From the launcher to the map screen, its notice, the services menu and the search screen. */
@RunWith(OneMapRunner.class)
public class StartTest {

	@Test
	public void splashLoadsDataAndOpensTheMapWithNoticeAndMenu() throws Exception {
		// start() waits up to 60 s for the launcher activity to finish its start-up work before it
		// opens the next screen, so the table checks below see finished data.
		Activity main = LaunchApp.start();
		assertTrue(main instanceof OneMap);
		assertTrue(main.findViewById(R.id.mMapView) instanceof MapView);

		// the start-up work filled the local tables from the web-service stand-in
		assertEquals(AmenitiesDBHandler.themeList.length, new AmenitiesDBHandler(main).retrieveAllThemes().length);
		// Only non-emptiness is checked for buses and schools, while amenities must match
		// themeList's length exactly.
		assertFalse(new BusDBHandler(main).retrieveAllBuses().isEmpty());
		assertFalse(new SchoolsDBHandler(main).retrieveAllSchools().isEmpty());

		// the notice shows over the map and OK closes it
		DialogFragment notice = (DialogFragment) main.getFragmentManager().findFragmentByTag("MigrationDialog");
		assertTrue(notice instanceof MigrationDialog);
		// The fragment's dialog is cast to AlertDialog so the positive button can be fetched
		// below.
		AlertDialog dialog = (AlertDialog) notice.getDialog();
		assertTrue(dialog.isShowing());
		List<String> texts = new ArrayList<>();
		Screens.visibleTexts(dialog.getWindow().getDecorView(), texts);
		assertTrue(texts.toString(), texts.contains(main.getString(R.string.migration_message)));
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The click only posts the dismissal; idling the main looper runs it before isShowing is
		// checked.
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(dialog.isShowing());

		// the services menu lists its rows
		ListView menuList = (ListView) main.findViewById(R.id.menu_list);
		ListAdapter adapter = menuList.getAdapter();
		List<String> titles = new ArrayList<>();
		// Titles come from the adapter's items, not from drawn rows, so every row is listed, the
		// three section headers included.
		for (int i = 0; i < adapter.getCount(); i++) {
			titles.add(((MenuItem) adapter.getItem(i)).getTitle());
		}
		assertEquals(Arrays.asList("Services", main.getString(R.string.get_directions), main.getString(R.string.amenities),
				main.getString(R.string.land_query), main.getString(R.string.school_query), main.getString(R.string.property_prices),
				main.getString(R.string.rental_query), main.getString(R.string.bus_route_explorer), main.getString(R.string.population_query),
				"Tools", main.getString(R.string.lot_view), main.getString(R.string.measurement),
				"Others", main.getString(R.string.favourites), main.getString(R.string.settings), main.getString(R.string.about)), titles);

		// a row opens its screen: About
		int row = titles.indexOf(main.getString(R.string.about));
		// Hands performItemClick a view built by the adapter for that row, with its position and
		// id, the same arguments a tap on the row would pass.
		menuList.performItemClick(adapter.getView(row, null, menuList), row, adapter.getItemId(row));
		shadowOf(Looper.getMainLooper()).idle();
		// The About fragment is found by a tag equal to its class name.
		Fragment about = ((FragmentActivity) main).getSupportFragmentManager().findFragmentByTag(About.class.getName());
		assertTrue(about instanceof About);
		texts.clear();
		Screens.visibleTexts(about.getView(), texts);
		// The About view must show exactly these two texts in view-tree order, and nothing else.
		assertEquals(Arrays.asList(main.getString(R.string.app_name), main.getString(R.string.about_text)), texts);
	}

	@Test
	public void searchButtonOpensTheSearchScreenWhichGivesNoResultOnBack() throws Exception {
		Activity main = LaunchApp.start();
		main.findViewById(R.id.btnSearch).performClick();
		ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
		// Only the recorded intent is inspected: its request code and target class. Robolectric
		// does not start the activity itself, so the test builds it on the next line.
		assertEquals(1001, started.requestCode);
		assertEquals(SearchActivity.class.getName(), started.intent.getComponent().getClassName());

		// setup() runs create, start and resume before the back press.
		FragmentActivity search = Robolectric.buildActivity(SearchActivity.class, started.intent).setup().get();
		search.onBackPressed();
		assertTrue(search.isFinishing());
		// Backing out without setting a result leaves RESULT_CANCELED and no result intent.
		assertEquals(Activity.RESULT_CANCELED, shadowOf(search).getResultCode());
		assertNull(shadowOf(search).getResultIntent());
	}
}
