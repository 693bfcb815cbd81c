package com.gallelix.onemap.tasks;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.esri.core.geometry.Point;
import com.gallelix.onemap.OneMapRunner;
import com.gallelix.onemap.listeners.TaskListener;
import com.gallelix.onemap.objectmodel.PublicRouteDetails;
import com.gallelix.onemap.objectmodel.TrafficImage;
import com.gallelix.onemap.stub.StubServer;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

@RunWith(OneMapRunner.class)
public class BaseTaskTest {

	/**
	 * Start, progress (one graphic at a time) and result reach the listener with the task's own class,
	 * and the result is the task's: a route (duration parsed from the service's text) or null.
	 */
	@Test
	public void taskReportsToListenerWithItsClass() throws Exception {
		StubServer.start();
		final List<String> calls = new ArrayList<>();
		final Object[] posted = { "none" };
		TaskListener listener = new TaskListener() {
			public void onPreExecute(Class<?> c) { calls.add("pre " + c.getSimpleName()); }
			public void onProgressUpdate(Class<?> c, Object... v) { calls.add("progress " + c.getSimpleName() + " " + v.length); }
			public void onPostExecute(Class<?> c, Object r) { calls.add("post " + c.getSimpleName()); posted[0] = r; }
		};
		GetPublicDirectionsTask task = new GetPublicDirectionsTask(listener);
		task.execute(new Point(29000, 30000), new Point(30000, 31000), "By Bus", "a", "Cheapest");
		Object result = task.get(20, TimeUnit.SECONDS);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("pre GetPublicDirectionsTask", calls.get(0));
		assertEquals("post GetPublicDirectionsTask", calls.get(calls.size() - 1));
		for (String c : calls.subList(1, calls.size() - 1))
			assertEquals("progress GetPublicDirectionsTask 1", c);
		assertSame(result, posted[0]);
		if (result != null) {
			assertTrue(((PublicRouteDetails) result).getDuration() > 0);
			assertFalse(((PublicRouteDetails) result).getInstructions().isEmpty());
		}

		new GetPublicDirectionsTask().execute();	// no listener: nothing to report to, no failure
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The camera image is loaded into the view, kept in the TrafficImage, and the progress hidden. */
	@Test
	public void trafficImageLoadsOnceIntoView() throws Exception {
		File png = File.createTempFile("cam", ".png");
		try (FileOutputStream out = new FileOutputStream(png)) {
			Bitmap.createBitmap(4, 3, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		TrafficImage image = new TrafficImage();
		image.setUrl(png.toURI().toString());
		ImageView view = new ImageView(RuntimeEnvironment.getApplication());
		ProgressBar progress = new ProgressBar(RuntimeEnvironment.getApplication());
		new LoadTrafficImageTask(image, view, progress).execute().get(5, TimeUnit.SECONDS);
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(image.hasLoad());
		assertEquals(4, image.getImage().getWidth());
		assertNotNull(view.getDrawable());
		assertEquals(View.GONE, progress.getVisibility());

		png.delete();
		Bitmap first = image.getImage();
		new LoadTrafficImageTask(image, view, progress).execute().get(5, TimeUnit.SECONDS);
		shadowOf(Looper.getMainLooper()).idle();
		assertSame(first, image.getImage());
	}
}
