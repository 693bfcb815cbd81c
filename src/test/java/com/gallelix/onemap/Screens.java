package com.gallelix.onemap;

import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.List;

import com.itextpdf.text.pdf.PdfReader;
import com.itextpdf.text.pdf.parser.PdfTextExtractor;

import org.robolectric.shadows.ShadowToast;

/** Test helpers: the texts a person would see, a view tree drawn to a PNG under target/screens, a saved PDF's text. */
public final class Screens {
	private Screens() {
	}

	public static void visibleTexts(View v, List<String> out) {
		if (!v.isShown()) {
			return;
		}
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
			out.add(((TextView) v).getText().toString());
		}
		if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) {
				visibleTexts(g.getChildAt(i), out);
			}
		}
	}

	public static File savePng(View root, String name) throws IOException {
		Bitmap bmp = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bmp));
		File dir = new File("target/screens");
		dir.mkdirs();
		File out = new File(dir, name);
		try (OutputStream o = new FileOutputStream(out)) {
			bmp.compress(Bitmap.CompressFormat.PNG, 100, o);
		}
		return out;
	}

	/** The first page's text of the PDF whose path the latest toast names; the file is deleted. */
	public static String savedPdfText() throws Exception {
		String toast = ShadowToast.getTextOfLatestToast();
		assertTrue(toast, toast.startsWith("Converting to PDF done.\nSaved to: /storage/emulated/0/"));
		File file = new File(toast.substring(toast.indexOf("/storage")));
		PdfReader reader = new PdfReader(file.getPath());
		String text = PdfTextExtractor.getTextFromPage(reader, 1);
		reader.close();
		assertTrue(file.delete());
		return text;
	}
}
