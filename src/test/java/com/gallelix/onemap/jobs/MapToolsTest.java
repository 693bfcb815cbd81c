/*
 * Drives the main map's controls under Robolectric: the sliding menu and its handle, the MENU and
 * Back keys with the exit dialog, and the compass rotation fed by synthetic sensor events. It also
 * covers full screen, my location, the lot view layer with its opacity slider, Clear, and the
 * measurement tool. start registers an accelerometer and a magnetic sensor on the shadow
 * SensorManager before launching the app, and then keeps the activity, map, menu and fragment
 * manager for the tests. Every interaction helper ends in settle, which moves the looper clock two
 * seconds so slides and posted work finish before the next check.
 */
package com.gallelix.onemap.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.esri.android.map.Layer;
import com.esri.core.geometry.GeometryEngine;
import com.esri.core.geometry.Point;
import com.esri.core.geometry.SpatialReference;
import com.gallelix.onemap.LaunchApp;
import com.gallelix.onemap.OneMapRunner;
import com.gallelix.onemap.R;
import com.gallelix.onemap.Screens;
import com.gallelix.onemap.fragments.About;
import com.gallelix.onemap.fragments.MainMenu;
import com.gallelix.onemap.fragments.MeasurementInfo;
import com.gallelix.onemap.utilities.MapUtilities;
import com.gallelix.onemap.widgets.LotViewSlider;
import com.gallelix.onemap.widgets.MapView;
import com.gallelix.onemap.widgets.SlidingMenu;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;

/** The main map's tools (menu, compass, full screen, my location, lot view, clear, measurement). */
@RunWith(OneMapRunner.class)
public class MapToolsTest {
	private FragmentActivity main;
	private MapView map;
	private SlidingMenu menu;
	private FragmentManager fm;
	private SensorManager sensors;
	private Sensor accel, magnet;

	@Before
	public void start() throws Exception {
		sensors = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
		// The sensors are added before LaunchApp.start so they already exist when the app looks
		// them up during launch.
		shadowOf(sensors).addSensor(accel = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
		shadowOf(sensors).addSensor(magnet = ShadowSensor.newInstance(Sensor.TYPE_MAGNETIC_FIELD));
		main = (FragmentActivity) LaunchApp.start();
		map = (MapView) main.findViewById(R.id.mMapView);
		menu = (SlidingMenu) main.findViewById(R.id.mScrollView);
		fm = main.getSupportFragmentManager();
		settle();
	}

	/** Runs the main looper with the clock moving on, so the menu's slide ends. */
	private static void settle() {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
	}

	private void click(int id) {
		main.findViewById(id).performClick();
		settle();
	}

	private void row(int menuId) {
		ListView list = (ListView) main.findViewById(R.id.menu_list);
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// The adapter's item id is compared with a MainMenu constant, so the row is found by
			// id and not by its position.
			if (list.getAdapter().getItemId(i) == menuId) {
				list.performItemClick(list.getAdapter().getView(i, null, list), i, menuId);
			}
		}
		settle();
	}

	/** A touch at (x, y) relative to v, held for holdMs. */
	private static void touch(View v, float x, float y, long holdMs) {
		long down = SystemClock.uptimeMillis();
		// Down and up are sent at the same point; holdMs only separates their event times, and
		// tapMap uses 1000 ms to make the touch a long press.
		v.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(down, down + holdMs, MotionEvent.ACTION_UP, x, y, 0));
		settle();
	}

	/** A tap (or long press) on the map, dx/dy pixels from its centre. */
	private void tapMap(float dx, float dy, boolean longPress) {
		touch(map, map.getWidth() / 2f + dx, map.getHeight() / 2f + dy, longPress ? 1000 : 0);
	}

	private void tapHandle() {
		int[] h = new int[2], m = new int[2];
		View handle = main.findViewById(R.id.slideHandle);
		handle.getLocationOnScreen(h);
		menu.getLocationOnScreen(m);
		// The handle's centre is converted to the menu's own coordinates: its screen position
		// minus the menu's, plus half its size.
		touch(menu, h[0] - m[0] + handle.getWidth() / 2f, h[1] - m[1] + handle.getHeight() / 2f, 0);
	}

	private void menuKey() {
		// Sends both a key-down and a key-up, as a real key press would.
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MENU));
		settle();
	}

	private AlertDialog backToExitDialog() {
		main.onBackPressed();
		settle();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		assertEquals("Are you sure you want to exit?", shadowOf(dialog).getMessage().toString());
		return dialog;
	}

	private Point centre() {
		return map.toMapPoint(map.getWidth() / 2f, map.getHeight() / 2f);
	}

	private static void assertAt(Point expected, Point actual) {
		assertEquals(expected.getX(), actual.getX(), 0.01);
		assertEquals(expected.getY(), actual.getY(), 0.01);
	}

	private double rotation() {
		// Reads the fourth space-separated token of retainState as the map's rotation in degrees.
		return Double.parseDouble(map.retainState().split(" ")[3]);
	}

	/**
	 * Opening and closing the menu, popping a menu screen in two ways, and the confirmation shown
	 * before exit.
	 */
	@Test
	public void menuOpensClosesNavigatesAndAsksBeforeExit() {
		assertFalse(menu.isMenuOut());
		tapHandle();
		assertTrue("the handle opens the menu", menu.isMenuOut());
		tapHandle();
		assertFalse("and closes it", menu.isMenuOut());
		menuKey();
		assertTrue("the MENU key opens it", menu.isMenuOut());
		menuKey();
		assertFalse(menu.isMenuOut());

		// a menu screen, popped by its menu tab and by Back; Back with nothing to pop closes the menu
		menuKey();
		row(MainMenu.MNAME_ABOUT);
		assertTrue(fm.findFragmentByTag(About.class.getName()) instanceof About);
		// The About screen's own menu tab pops it from the back stack.
		fm.findFragmentByTag(About.class.getName()).getView().findViewById(R.id.btn_menu).performClick();
		settle();
		assertNull(fm.findFragmentByTag(About.class.getName()));
		row(MainMenu.MNAME_ABOUT);
		assertEquals(1, fm.getBackStackEntryCount());
		main.onBackPressed();
		settle();
		assertEquals(0, fm.getBackStackEntryCount());
		assertNull(fm.findFragmentByTag(About.class.getName()));
		// The pop leaves the menu out, so the next Back only closes the menu.
		assertTrue(menu.isMenuOut());
		main.onBackPressed();
		settle();
		assertFalse(menu.isMenuOut());

		// Back on the map asks first: No stays, Yes finishes
		backToExitDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		settle();
		assertFalse(main.isFinishing());
		assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing());
		backToExitDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		settle();
		assertTrue(main.isFinishing());
	}

	private void heading(float magneticX) {
		// Gravity only along z means the device lies flat, so the magnetic x value alone sets the
		// heading; each call sends one event of each type.
		shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(accel).setValues(new float[] { 0, 0, 9.81f }).build());
		shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(magnet).setValues(new float[] { magneticX, 0, -40 }).build());
		settle();
	}

	@Test
	public void compassTurnsTheMapWhileRotationIsOn() {
		heading(-30); // north to the device's left: heading 90
		// With rotation off, a new heading leaves the rotation at exactly 0.
		assertEquals("rotation off: the map stays", 0, rotation(), 0);
		click(R.id.mCompass);
		assertEquals("Map Rotation is ON", ShadowToast.getTextOfLatestToast());
		assertEquals(90, rotation(), 0.01);
		heading(30); // heading -90
		assertEquals(-90, rotation(), 0.01);
		click(R.id.mCompass);
		assertEquals("Map Rotation is OFF", ShadowToast.getTextOfLatestToast());
		assertEquals(0, rotation(), 0);
		heading(-30);
		assertEquals(0, rotation(), 0);
	}

	private int iconOf(int id) {
		// The resource id the button's drawable was created from shows which icon is displayed.
		return shadowOf(((ImageButton) main.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	@Test
	public void fullScreenHidesJewelsAndLotViewAndBack() {
		View jewels = main.findViewById(R.id.jewel_container), slider = main.findViewById(R.id.mSeekLot);
		click(R.id.btn_lotview);
		assertTrue(slider.isShown());
		click(R.id.mScreenToggle);
		assertFalse(jewels.isShown());
		assertFalse(slider.isShown());
		// Full screen also hides the lot view layer itself, not only the slider.
		assertFalse(map.getLayerByURL(MapUtilities.LOTVIEW).isVisible());
		assertEquals(R.drawable.ic_btn_restore_screen, iconOf(R.id.mScreenToggle));
		click(R.id.mScreenToggle);
		assertTrue(jewels.isShown());
		assertEquals(R.drawable.ic_btn_full_screen, iconOf(R.id.mScreenToggle));
	}

	@Test
	public void myLocationCentresAndZoomsOnlyWithAFix() {
		Point elsewhere = new Point(20000, 40000);
		map.zoomToScale(elsewhere, MapUtilities.Scale.getScale(3));
		View button = main.findViewById(R.id.btn_mylocation);
		click(R.id.btn_mylocation);
		// Without a fix, a long click on the button is not handled and the map neither moves nor
		// zooms.
		assertFalse("no fix: a long press is not handled", button.performLongClick());
		assertAt(elsewhere, centre());
		assertEquals(MapUtilities.Scale.getScale(3), map.getScale(), 1);

		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(1.2840);
		fix.setLongitude(103.8510);
		fix.setTime(System.currentTimeMillis());
		shadowOf((LocationManager) main.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
		settle();
		// Projects the fix into spatial reference 3414, the same coordinates that centre reports.
		Point me = GeometryEngine.project(103.8510, 1.2840, SpatialReference.create(3414));
		assertAt(me, centre()); // the first fix centres the map once
		map.centerAt(elsewhere, false);
		click(R.id.btn_mylocation);
		assertAt(me, centre());
		// A click recentres but keeps scale 3, while a long click also zooms to scale 7.
		assertEquals(MapUtilities.Scale.getScale(3), map.getScale(), 1);
		map.centerAt(elsewhere, false);
		assertTrue(button.performLongClick());
		assertAt(me, centre());
		assertEquals(MapUtilities.Scale.getScale(7), map.getScale(), 1);
	}

	@Test
	public void lotViewAddsTheLayerOnceAndItsSliderSetsOpacity() {
		LotViewSlider slider = (LotViewSlider) main.findViewById(R.id.mSeekLot);
		SeekBar bar = (SeekBar) slider.getChildAt(0);
		// The lot view layer is not added until first use.
		assertNull(map.getLayerByURL(MapUtilities.LOTVIEW));
		assertFalse(slider.isShown());
		click(R.id.btn_lotview);
		Layer lot = map.getLayerByURL(MapUtilities.LOTVIEW);
		assertTrue(lot.isVisible());
		assertTrue(slider.isShown());
		assertEquals(100, bar.getProgress());
		bar.setProgress(40);
		// Opacity is progress divided by 100, so progress 40 gives 0.4.
		assertEquals(0.4f, lot.getOpacity(), 0.001);
		// The x position is the track start plus 30% of the track width between the paddings,
		// which the slider maps to progress 30.
		touch(slider, bar.getLeft() + bar.getPaddingLeft() + 0.3f * (bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight()), slider.getHeight() / 2f, 0);
		assertEquals(30, bar.getProgress()); // a touch at 30% of the track
		click(R.id.btn_lotview);
		assertFalse(slider.isShown());
		assertFalse(lot.isVisible());

		// the menu row does the same, with the same layer
		menuKey();
		row(MainMenu.MNAME_LOTVIEW);
		assertFalse(menu.isMenuOut());
		// The same layer instance is returned, so reopening lot view adds no second layer.
		assertSame(lot, map.getLayerByURL(MapUtilities.LOTVIEW));
		assertTrue(lot.isVisible());
		assertTrue(slider.isShown());
		// Reopening resets the slider to 100 and the opacity to 1.
		assertEquals(100, bar.getProgress());
		assertEquals(1f, lot.getOpacity(), 0.001);
	}

	@Test
	public void clearEmptiesTheBackStackHidesTheCalloutAndTraffic() throws Exception {
		map.centerAt(new Point(29850, 29550), false);
		tapMap(0, 0, true);
		List<String> texts = new ArrayList<>();
		// Polls the texts visible on the map until the long-press address callout shows.
		assertTrue("the long press callout", LaunchApp.idleUntil(() -> {
			texts.clear();
			Screens.visibleTexts(map, texts);
			return texts.contains("One Raffles Place");
		}, 10000));
		menuKey();
		row(MainMenu.MNAME_ABOUT);
		menuKey();
		row(MainMenu.MNAME_MEASUREMENT);
		// About and Measurement each pushed one back stack entry.
		assertEquals(2, fm.getBackStackEntryCount());
		map.setTrafficLayerVisible(true); // its own switch is in the traffic query screen
		assertNotNull(map.getLayerByURL(MapUtilities.TRAFFICSPEED));

		click(R.id.btn_clear);
		assertEquals(0, fm.getBackStackEntryCount());
		assertNull(fm.findFragmentByTag(About.class.getName()));
		assertNull(fm.findFragmentByTag(MeasurementInfo.class.getName()));
		assertFalse(map.getCallout().isShowing());
		assertNull(map.getLayerByURL(MapUtilities.TRAFFICSPEED));
	}

	private String distance() {
		View row = fm.findFragmentByTag(MeasurementInfo.class.getName()).getView().findViewById(android.R.id.content);
		// Null while the distance row is hidden, as it is with fewer than two points.
		return row.isShown() ? ((TextView) row.findViewById(android.R.id.text1)).getText().toString() : null;
	}

	@Test
	public void measurementAddsSelectsAndMovesVertices() {
		// 10 m a pixel, so screen offsets give round distances
		map.zoomToResolution(new Point(29850, 29550), 10);
		menuKey();
		row(MainMenu.MNAME_MEASUREMENT);
		assertFalse("the menu closes", menu.isMenuOut());
		Object tool = map.getOnSingleTapListener();
		assertTrue(tool instanceof MeasurementInfo);

		tapMap(-100, 0, false);
		assertNull("one point: no distance", distance());
		// At 10 m a pixel the first two points are 40 px apart, giving 400 m.
		tapMap(-60, 0, false);
		assertEquals("400 m", distance());
		tapMap(-60, -90, false);
		// The third point is 90 px from the second, so the total is 400 + 900 = 1300 m, shown as
		// "1.3 km".
		assertEquals("1.3 km", distance());
		tapMap(-100, 0, false); // on the first vertex: selects it, adds none
		assertEquals("1.3 km", distance());
		tapMap(-60, 30, true); // moves it 300 m from the second
		// The selected first vertex moves to (-60, 30), 30 px or 300 m from the second, so the
		// total becomes 300 + 900 = 1200 m.
		assertEquals("1.2 km", distance());

		fm.findFragmentByTag(MeasurementInfo.class.getName()).getView().findViewById(R.id.btn_close).performClick();
		settle();
		assertNull(fm.findFragmentByTag(MeasurementInfo.class.getName()));
		assertTrue("close reopens the menu", menu.isMenuOut());
		// Closing the tool gives the map a different single tap listener.
		assertNotSame(tool, map.getOnSingleTapListener());

		// choosing it again while it is open closes it
		row(MainMenu.MNAME_MEASUREMENT);
		assertNotNull(fm.findFragmentByTag(MeasurementInfo.class.getName()));
		menuKey();
		row(MainMenu.MNAME_MEASUREMENT);
		// Choosing the row while the tool is open closes it and leaves the back stack empty.
		assertNull(fm.findFragmentByTag(MeasurementInfo.class.getName()));
		assertEquals(0, fm.getBackStackEntryCount());
	}
}
