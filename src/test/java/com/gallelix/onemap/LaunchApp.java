package com.gallelix.onemap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.gallelix.onemap.activities.SearchActivity;
import com.gallelix.onemap.stub.StubServer;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

/** The start, run by Start.main() (not a surefire test: its name matches no pattern); the job tests reuse start() and the helpers below. */
@RunWith(OneMapRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LaunchApp {

	/** Runs the main looper, with short sleeps for background threads, until done holds or millis pass. */
	public static boolean idleUntil(BooleanSupplier done, long millis) throws InterruptedException {
		long end = System.currentTimeMillis() + millis;
		shadowOf(Looper.getMainLooper()).idle();
		while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		return done.getAsBoolean();
	}

	/** The controller of the activity that start() opened last. */
	public static ActivityController<? extends Activity> mainController;

	/** Starts the web-service stand-in and the manifest's launcher, waits for its start-up work and opens the activity it starts. */
	public static Activity start() throws Exception {
		StubServer.start();
		Application app = RuntimeEnvironment.getApplication();
		Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
		List<ResolveInfo> found = app.getPackageManager().queryIntentActivities(launcher, 0);
		assertEquals("one launcher activity in the manifest", 1, found.size());
		launcher.setClassName(app, found.get(0).activityInfo.name);

		Activity splash = Robolectric.buildActivity(activityClass(launcher), launcher).setup().get();
		assertTrue(splash.getClass().getSimpleName() + " finished its start-up work", idleUntil(splash::isFinishing, 60000));
		Intent next = shadowOf(splash).getNextStartedActivity();
		mainController = Robolectric.buildActivity(activityClass(next), next).setup();
		shadowOf(Looper.getMainLooper()).idle();
		return mainController.get();
	}

	private static Class<? extends Activity> activityClass(Intent intent) throws ClassNotFoundException {
		return Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
	}

	/** Waits up to 10 s for done, failing if it does not come. */
	public static void await(BooleanSupplier done) throws InterruptedException {
		assertTrue(idleUntil(done, 10000));
	}

	/** Clicks v and runs what it posted. */
	public static void click(View v) {
		v.performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Clicks a row of a list and runs what it posted. */
	public static void clickRow(ListView l, int row) {
		ListAdapter a = l.getAdapter();
		l.performItemClick(a.getView(row, null, l), row, a.getItemId(row));
		shadowOf(Looper.getMainLooper()).idle();
	}

	public static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	public static List<String> texts(View v) {
		List<String> out = new ArrayList<>();
		Screens.visibleTexts(v, out);
		return out;
	}

	/** The link that from opened last in a browser. */
	public static String browsed(Activity from) {
		Intent i = shadowOf(from).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, i.getAction());
		return i.getDataString();
	}

	/**
	 * In the search screen that from started last: types text, waits for its rows, picks row 1 (row 0 is a section
	 * header) and hands the result back to from. Gives the screen's list as it was at the pick.
	 */
	public static ListView pick(Activity from, String text) throws InterruptedException {
		ShadowActivity.IntentForResult started = shadowOf(from).getNextStartedActivityForResult();
		FragmentActivity search = Robolectric.buildActivity(SearchActivity.class, started.intent).setup().get();
		EditText box = (EditText) search.findViewById(R.id.et_search);
		ListView list = (ListView) search.findViewById(R.id.search_list);
		shadowOf(search).setCurrentFocus(box); // Robolectric keeps the activity's focus apart from the views'
		box.setText(text);
		await(() -> list.getAdapter().getCount() > 1 && list.getFooterViewsCount() == 0);
		clickRow(list, 1);
		assertTrue(search.isFinishing());
		shadowOf(from).receiveResult(started.intent, shadowOf(search).getResultCode(), shadowOf(search).getResultIntent());
		shadowOf(Looper.getMainLooper()).idle();
		return list;
	}

	@Test
	public void launch() throws Exception {
		Activity main = start();
		List<String> texts = new ArrayList<>();
		Screens.visibleTexts(main.getWindow().getDecorView(), texts);
		System.out.println("Started " + main.getClass().getSimpleName() + "; visible texts: " + texts);
		Dialog dialog = ShadowDialog.getLatestDialog();
		if (dialog != null && dialog.isShowing()) {
			texts.clear();
			Screens.visibleTexts(dialog.getWindow().getDecorView(), texts);
			System.out.println("Dialog over it: " + texts);
		}
		File png = Screens.savePng(main.getWindow().getDecorView(), "start.png");
		System.out.println("Screenshot: " + png.getAbsolutePath());
	}
}
