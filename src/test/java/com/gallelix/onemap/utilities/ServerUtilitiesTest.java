/*
 * Checks ServerUtilities.createToken against its SharedPreferences store: a first call saves a
 * non-empty token with today's date, a second reuses it, and a stored date from another day makes
 * it get a new one.
 */
package com.gallelix.onemap.utilities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;

import android.app.Activity;
import android.content.SharedPreferences;

import com.gallelix.onemap.LaunchApp;
import com.gallelix.onemap.OneMapRunner;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.Test;
import org.junit.runner.RunWith;

/** The token from the token service is kept for the day and renewed after it. */
@RunWith(OneMapRunner.class)
public class ServerUtilitiesTest {

	@Test
	public void tokenIsIssuedKeptForTheDayAndRenewedAfterIt() throws Exception {
		Activity main = LaunchApp.start();
		SharedPreferences prefs = main.getApplicationContext().getSharedPreferences("MyToken", 0);
		String token = ServerUtilities.createToken();
		assertFalse(token.isEmpty());
		assertEquals(token, prefs.getString("token", null));
		// The date is kept as dd/MM/yyyy text in the default locale, so it is compared as a
		// string.
		assertEquals(new SimpleDateFormat("dd/MM/yyyy").format(new Date()), prefs.getString("tokenStrDate", null));

		assertEquals("the same day reuses it", token, ServerUtilities.createToken());

		// commit writes synchronously, so the next createToken sees the old date.
		prefs.edit().putString("tokenStrDate", "01/01/2020").commit();
		String renewed = ServerUtilities.createToken();
		assertNotEquals(token, renewed);
		assertEquals(renewed, prefs.getString("token", null));
	}
}
