/*
 * Runs the download on a background thread between two UI-thread steps. onPreExecute shows the
 * spinner, doInBackground returns the held bitmap or decodes one from the URL, and onPostExecute
 * stores it, shows it and hides the spinner.
 */
package com.gallelix.onemap.tasks;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.gallelix.onemap.objectmodel.TrafficImage;

import java.io.InputStream;
import java.net.URL;

/**
 * Loads a traffic camera's image into the callout's ImageView, once per TrafficImage: the bitmap
 * is kept in the TrafficImage and reused on later calls.
 */
public class LoadTrafficImageTask extends AsyncTask<Void, Void, Bitmap> {
	private TrafficImage image;
	private ImageView target;
	private ProgressBar progress;

	public LoadTrafficImageTask(TrafficImage image, ImageView target, ProgressBar progress) {
		this.image = image;
		this.target = target;
		this.progress = progress;
	}

	@Override
	protected void onPreExecute() {
		progress.setVisibility(View.VISIBLE);
	}

	@Override
	protected Bitmap doInBackground(Void... params) {
		// A bitmap already held skips the network.
		if (image.hasLoad())
			return image.getImage();
		try {
			InputStream in = new URL(image.getUrl()).openStream();
			try {
				return BitmapFactory.decodeStream(in);
			} finally {
				// Closing in finally releases the stream even when decoding throws.
				in.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	@Override
	protected void onPostExecute(Bitmap bmp) {
		// A failed load is not stored, so a later task tries again; the view still gets null.
		if (bmp != null)
			image.setImage(bmp);
		target.setImageBitmap(bmp);
		progress.setVisibility(View.GONE);
	}
}
