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

import com.gallelix.onemap.stub.StubServer;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/** The start, run by Start.main() (not a surefire test: its name matches no pattern); tests reuse start() and idleUntil(). */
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
		Activity main = Robolectric.buildActivity(activityClass(next), next).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		return main;
	}

	private static Class<? extends Activity> activityClass(Intent intent) throws ClassNotFoundException {
		return Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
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
