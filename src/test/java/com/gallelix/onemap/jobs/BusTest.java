package com.gallelix.onemap.jobs;

import static com.gallelix.onemap.LaunchApp.await;
import static com.gallelix.onemap.LaunchApp.browsed;
import static com.gallelix.onemap.LaunchApp.click;
import static com.gallelix.onemap.LaunchApp.clickRow;
import static com.gallelix.onemap.LaunchApp.pick;
import static com.gallelix.onemap.LaunchApp.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.esri.android.map.GraphicsLayer;
import com.esri.core.geometry.Point;
import com.gallelix.onemap.LaunchApp;
import com.gallelix.onemap.OneMapRunner;
import com.gallelix.onemap.R;
import com.gallelix.onemap.fragments.BusArrival;
import com.gallelix.onemap.fragments.BusArrivalLegend;
import com.gallelix.onemap.fragments.BusRouteDetail;
import com.gallelix.onemap.fragments.BusRouteExplorer;
import com.gallelix.onemap.fragments.BusRouteExplorerAck;
import com.gallelix.onemap.fragments.BusServiceAtRoad;
import com.gallelix.onemap.fragments.MeasurementInfo;
import com.gallelix.onemap.objectmodel.BusRoute;
import com.gallelix.onemap.objectmodel.MenuItem;
import com.gallelix.onemap.widgets.MapView;
import com.gallelix.onemap.widgets.ToggleButton;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowToast;

/** The bus stop under a map tap, and the bus route explorer, on the data set's bus.json. */
@RunWith(OneMapRunner.class)
public class BusTest {
	/** Bras Basah Cplx (04121): services 2, 7 and 12 call there. */
	private static final Point STOP = new Point(29900, 31300);
	/** Far from every stop and road of the data set. */
	private static final Point NOWHERE = new Point(20000, 20000);

	private Activity main;
	private MapView map;

	private void start() throws Exception {
		main = LaunchApp.start();
		map = (MapView) main.findViewById(R.id.mMapView);
	}

	private void tap(Point p) throws InterruptedException {
		map.centerAt(p, false);
		Point s = map.toScreenPoint(p);
		map.getOnSingleTapListener().onSingleTap((float) s.getX(), (float) s.getY());
		LaunchApp.idleUntil(() -> true, 0);
	}

	private Fragment frag(Class<?> c) {
		return ((FragmentActivity) main).getSupportFragmentManager().findFragmentByTag(c.getName());
	}

	/** The text of view id in each row of a list. */
	private static List<String> column(ListView l, int id) {
		List<String> out = new ArrayList<>();
		for (int i = 0; i < l.getAdapter().getCount(); i++) {
			out.add(text(l.getAdapter().getView(i, null, l), id));
		}
		return out;
	}

	private void openBusMenuRow() throws InterruptedException {
		ListView menu = (ListView) main.findViewById(R.id.menu_list);
		for (int i = 0; i < menu.getAdapter().getCount(); i++) {
			if (main.getString(R.string.bus_route_explorer).equals(((MenuItem) menu.getAdapter().getItem(i)).getTitle())) {
				clickRow(menu, i);
			}
		}
	}

	/** Menu row 7, accepting the disclaimer; returns the explorer's view. */
	private View openExplorer() throws Exception {
		start();
		openBusMenuRow();
		click(frag(BusRouteExplorerAck.class).getView().findViewById(R.id.mAcceptBtn));
		return frag(MeasurementInfo.class).getView();
	}

	/** Graphics on the map's visible graphics layers at a map point. */
	private int graphicsAt(Point p) throws Exception {
		Field f = com.esri.android.map.MapView.class.getDeclaredField("layers");
		f.setAccessible(true);
		Point s = map.toScreenPoint(p);
		int n = 0;
		for (Object l : (List<?>) f.get(map)) {
			if (l instanceof GraphicsLayer && ((GraphicsLayer) l).isVisible()) {
				n += ((GraphicsLayer) l).getGraphicIDs((float) s.getX(), (float) s.getY(), 5).length;
			}
		}
		return n;
	}

	/** A tap near a stop shows its arrivals, refresh, the legend, close and a service row; a tap with no stop near toggles full screen. */
	@Test
	public void mapTapShowsStopArrivals() throws Exception {
		start();
		tap(NOWHERE);
		await(() -> main.findViewById(R.id.jewel_container).getVisibility() == View.GONE);

		tap(STOP);
		View callout = map.getBusStopCallout();
		await(() -> text(callout, R.id.mBusStopName).length() > 0);
		assertTrue(map.getCallout().isShowing());
		assertEquals("Bras Basah Cplx", text(callout, R.id.mBusStopName));
		assertEquals("Bus Stop No.: 04121", text(callout, R.id.mBusStopNumber));
		View frame = (View) callout.getParent(); // the callout is on screen
		assertTrue(frame.getLeft() >= 0 && frame.getRight() <= map.getWidth());
		ListView rows = (ListView) callout.findViewById(R.id.mBusArrivalTime);
		assertEquals(Arrays.asList("2", "7", "12"), column(rows, R.id.mBusService));
		assertFalse(column(rows, R.id.mArrivingBusTime).contains(""));
		View first = rows.getAdapter().getView(0, null, rows); // service 2 runs all day, wheelchair accessible
		assertEquals(View.VISIBLE, first.findViewById(R.id.mArrWAB).getVisibility());
		assertNotNull(((ImageView) first.findViewById(R.id.mArrLoad)).getDrawable());
		assertTrue(frag(BusArrivalLegend.class).isVisible());

		View refresh = callout.findViewById(R.id.mRefreshBtn);
		refresh.performClick();
		assertFalse(refresh.isEnabled());
		await(refresh::isEnabled);
		assertEquals(Arrays.asList("2", "7", "12"), column(rows, R.id.mBusService));

		click(frag(BusArrivalLegend.class).getView().findViewById(R.id.mCloseBtn));
		assertNull(frag(BusArrivalLegend.class));
		assertFalse(map.getCallout().isShowing());

		tap(STOP);
		await(() -> frag(BusArrivalLegend.class) != null && map.getCallout().isShowing());
		clickRow(rows, 0);
		View explorer = frag(BusRouteExplorer.class).getView();
		assertEquals("2", text(explorer, R.id.mBusService));
		await(() -> text(explorer, R.id.mBusDirectionFrom).equals("From Bugis Stn"));
		assertEquals("To Raffles Place Stn", text(explorer, R.id.mBusDirectionTo));
		assertTrue(explorer.findViewById(R.id.mDirection2).isEnabled());
	}

	/** The disclaimer's links open in a browser; accepting opens the explorer, and row 7 then goes straight to it. */
	@Test
	public void disclaimerThenExplorer() throws Exception {
		start();
		openBusMenuRow();
		View ack = frag(BusRouteExplorerAck.class).getView();
		click(ack.findViewById(R.id.mTermsConditionsLTA));
		assertEquals(main.getString(R.string.bus_route_lta_link), browsed(main));
		click(ack.findViewById(R.id.mTermsConditionsTransitLink));
		assertEquals(main.getString(R.string.bus_route_transitlink_link), browsed(main));

		click(ack.findViewById(R.id.mAcceptBtn));
		assertNull(frag(BusRouteExplorerAck.class));
		assertTrue(frag(MeasurementInfo.class) instanceof BusRouteExplorer);
		Configuration turned = new Configuration(main.getResources().getConfiguration());
		turned.orientation = Configuration.ORIENTATION_LANDSCAPE;
		LaunchApp.mainController.configurationChange(turned);
		assertTrue("a turned screen keeps the explorer on its map", ((MapView) LaunchApp.mainController.get().findViewById(R.id.mMapView)).getOnSingleTapListener() instanceof BusRouteExplorer);
		click(frag(MeasurementInfo.class).getView().findViewById(R.id.btn_menu)); // back to the menu list
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		openBusMenuRow();
		assertNull(frag(BusRouteExplorerAck.class));
		assertTrue(frag(BusRouteExplorer.class).isVisible());
	}

	/** Pick a one-way service in the bus search, view its route and check its fare. */
	@Test
	public void pickServiceViewRouteAndFare() throws Exception {
		View explorer = openExplorer();
		View viewRoute = explorer.findViewById(R.id.mViewRoute), fare = explorer.findViewById(R.id.mCheckFare);
		assertFalse(viewRoute.isEnabled() || fare.isEnabled());

		click(explorer.findViewById(R.id.mBusService));
		pick(main, "CT"); // the filter leaves section C and its one service

		assertEquals("CT18", text(explorer, R.id.mBusService));
		await(() -> text(explorer, R.id.mBusDirectionFrom).equals("From Suntec City"));
		assertEquals("To Chinatown Stn", text(explorer, R.id.mBusDirectionTo));
		assertFalse(explorer.findViewById(R.id.mDirection2).isEnabled());
		assertTrue(viewRoute.isEnabled() && fare.isEnabled());

		click(fare);
		assertTrue(browsed(main).endsWith("service=CT18"));

		Point start = new Point(30900, 31000), middle = new Point(30100, 29600);
		assertEquals(0, graphicsAt(middle));
		click(viewRoute);
		await(() -> frag(BusRouteDetail.class) != null && frag(BusRouteDetail.class).isVisible());
		View detail = frag(BusRouteDetail.class).getView();
		assertEquals("CT18", text(detail, R.id.mBusService));
		assertEquals("From Suntec City", text(detail, R.id.mDirectionFrom));
		assertEquals("To Chinatown Stn", text(detail, R.id.mDirectionTo));
		assertTrue(graphicsAt(start) >= 2); // the line and pin A
		assertTrue(graphicsAt(middle) >= 2); // the line and a stop marker
	}

	/** Services at the road under a map tap, each on its own layer with a toggle; none near: "No Route Found". */
	@Test
	public void servicesAtRoad() throws Exception {
		View explorer = openExplorer();
		click(explorer.findViewById(R.id.mServiceAtRoad));
		assertTrue(frag(BusServiceAtRoad.class).isVisible());

		tap(NOWHERE);
		await(() -> "No Route Found".equals(ShadowToast.getTextOfLatestToast()));

		tap(new Point(28200, 31900)); // Orchard Stn, on Orchard Rd: services 7 and 36 both ways
		View panel = frag(BusServiceAtRoad.class).getView();
		ListView list = (ListView) panel.findViewById(R.id.mViewRouteList);
		await(() -> list.getAdapter() != null);
		assertEquals(Arrays.asList("7", "7", "36", "36"), column(list, R.id.mBusService));
		assertEquals(Arrays.asList("From Orchard Stn", "From Suntec City", "From Orchard Stn", "From Suntec City"), column(list, R.id.mDirectionFrom));
		Point stop = new Point(29300, 31450); // Dhoby Ghaut Stn, on all four routes
		int shown = graphicsAt(stop);
		assertTrue(shown >= 4);
		BusRoute first = (BusRoute) list.getAdapter().getItem(0);
		assertTrue(first.getBusRouteLayer().getNumberOfGraphics() > 0);
		ToggleButton toggle = (ToggleButton) list.getAdapter().getView(0, null, list).findViewById(R.id.mViewRouteBtn);
		click(toggle);
		assertFalse(first.getBusRouteLayer().isVisible());
		assertTrue(graphicsAt(stop) < shown);
		click(toggle);
		assertEquals(shown, graphicsAt(stop));
	}

	/** Arrivals at the stop under a map tap in the explorer, refresh, and a row loading its service; none near: "No Bus Stop Found". */
	@Test
	public void arrivalTimesInExplorer() throws Exception {
		View explorer = openExplorer();
		click(explorer.findViewById(R.id.mBusArrivalTime));
		assertTrue(frag(BusArrival.class).isVisible());

		tap(NOWHERE);
		await(() -> "No Bus Stop Found".equals(ShadowToast.getTextOfLatestToast()));

		tap(STOP);
		View panel = frag(BusArrival.class).getView();
		await(() -> text(panel, R.id.mBusStopName).equals("Bras Basah Cplx (04121)"));
		assertTrue(map.getCallout().isShowing());
		click(panel.findViewById(R.id.mShowBusArrivalTimeBtn));
		ListView list = (ListView) panel.findViewById(R.id.mBusArrivalTime);
		assertTrue(list.isShown());
		assertEquals(Arrays.asList("2", "7", "12"), column(list, R.id.mBusService));
		View first = list.getAdapter().getView(0, null, list); // service 2 runs all day
		assertEquals(View.GONE, first.findViewById(R.id.mNoOperation).getVisibility());
		assertFalse(text(first, R.id.mArrivingBusTime).isEmpty());

		View refresh = panel.findViewById(R.id.mRefreshBtn);
		refresh.performClick();
		assertFalse(refresh.isEnabled());
		await(refresh::isEnabled);
		assertEquals(Arrays.asList("2", "7", "12"), column(list, R.id.mBusService));

		clickRow(list, 1);
		assertEquals("7", text(explorer, R.id.mBusService));
		await(() -> text(explorer, R.id.mBusDirectionFrom).equals("From Orchard Stn"));
		assertEquals("To Suntec City", text(explorer, R.id.mBusDirectionTo));

		click(explorer.findViewById(R.id.mBusArrivalTime)); // another stop after the refresh: its own callout
		tap(new Point(29300, 31450));
		await(() -> text(panel, R.id.mBusStopName).equals("Dhoby Ghaut Stn (08057)"));
		assertEquals("Dhoby Ghaut Stn", text(map.getBusStopCallout(), R.id.mBusStopName));
	}
}
