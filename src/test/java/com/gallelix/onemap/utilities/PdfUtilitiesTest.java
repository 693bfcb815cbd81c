package com.gallelix.onemap.utilities;

import static org.junit.Assert.*;

import com.gallelix.onemap.OneMapRunner;
import com.gallelix.onemap.Screens;
import com.gallelix.onemap.objectmodel.PropertyData;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

@RunWith(OneMapRunner.class)
public class PdfUtilitiesTest {

	/** Narrow cells wrap their text onto several lines, so each word is looked for. */
	private static void assertHas(String text, String... parts) {
		for (String p : parts)
			for (String word : p.split(" "))
				assertTrue(word + " in " + text, text.contains(word));
	}

	/** The details screen's buy rows and the saved list's rental rows come out as table rows. */
	@Test
	public void writesPropertyAndRentalRows() throws Exception {
		AppUtilities.init(RuntimeEnvironment.getApplication());
		new File("/storage/emulated/0").mkdirs();

		PdfUtilities.createPdf(new ArrayList<>(Arrays.asList(
				new PropertyData("", "MARINA BAY, 1 BAY RD", "Condominium", "99 Yrs", "2004", "21 to 25", "120", "$980,000", "Mar 2014"))),
				"buy", "MARINA BAY, 1 BAY RD", "api");
		assertHas(Screens.savedPdfText(), "MARINA BAY, 1 BAY RD", "Lease Start", "Level", "99 Yrs", "21 to 25", "$980,000", "Mar 2014");

		PdfUtilities.createPdf(new ArrayList<>(Arrays.asList(
				new PropertyData("BISHAN ST 13", "HDB", 4, "90-100", "$2,500", "Jan 2015"),
				new PropertyData("TAMPINES AVE 5", "Condominium", 0, "100-110", "$3,100", "Feb 2015"))),
				"rent", "TAMPINES AVE 5", "user");
		String text = Screens.savedPdfText();
		assertHas(text, "Rental List", "Monthly Rent", "BISHAN ST 13", "$2,500", "TAMPINES AVE 5", "100-110", "Feb 2015");
		assertFalse(text.contains("Lease Start"));
	}
}
