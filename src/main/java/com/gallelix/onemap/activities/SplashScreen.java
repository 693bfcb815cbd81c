package com.gallelix.onemap.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;

import com.gallelix.onemap.objectmodel.BusQueryResult;
import com.gallelix.onemap.objectmodel.SchoolQueryResult;
import com.gallelix.onemap.sqlite.AmenitiesDBHandler;
import com.gallelix.onemap.sqlite.BusDBHandler;
import com.gallelix.onemap.sqlite.SchoolsDBHandler;
import com.gallelix.onemap.utilities.AppUtilities;
import com.gallelix.onemap.utilities.ServerUtilities;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Launcher. Keeps the application context for the classes that read it while they load, fills the
 * local theme, bus and school tables in the background, then opens OneMap.
 */
public class SplashScreen extends Activity {

	private static Context contextOfApplication;

	public static Context getContextOfApplication() {
		return contextOfApplication;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		contextOfApplication = getApplicationContext();
		new LoadTask().execute();
	}

	/**
	 * Runs off the UI thread: touching ServerUtilities makes its token request.
	 */
	private class LoadTask extends AsyncTask<Void, Void, Void> {

		@Override
		protected Void doInBackground(Void... params) {
			// The shared database is opened through AmenitiesDBHandler first, so all its tables exist.
			AmenitiesDBHandler amenDB = new AmenitiesDBHandler(contextOfApplication);
			// true means the theme table is empty
			if (amenDB.checkThemeExist()) {
				amenDB.insertAllTheme();
			}

			try {
				BusDBHandler busDB = new BusDBHandler(contextOfApplication);
				if (busDB.checkIfEmpty()) {
					// One row whose Bus column is the ';'-joined list of services
					JSONArray buses = new JSONObject(ServerUtilities.getRequest(ServerUtilities.URL_BUS)).getJSONArray("BusServices");
					for (int i = 0; i < buses.length(); i++) {
						BusQueryResult bus = new BusQueryResult();
						if (bus.fromJson(buses.getJSONObject(i))) {
							busDB.insertBus(bus);
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			// The school list is refreshed once a day; the day of the last refresh is kept in prefs.
			SharedPreferences pref = getSharedPreferences(AppUtilities.PREF_NAME, MODE_PRIVATE);
			String today = new SimpleDateFormat("dd/MM/yyyy").format(new Date());
			if (!today.equals(pref.getString(AppUtilities.PREF_ATTR_SCH_UPD, null))) {
				try {
					SchoolsDBHandler schDB = new SchoolsDBHandler(contextOfApplication);
					JSONArray schools = new JSONObject(ServerUtilities.getRequest(ServerUtilities.URL_SCH)).getJSONArray("SearchResults");
					for (int i = 0; i < schools.length(); i++) {
						SchoolQueryResult school = new SchoolQueryResult();
						// fromJson reads no LAYERID: it is the school's sublayer on the school map service (SchoolBldInfo).
						school.setUid(schools.getJSONObject(i).optInt("LAYERID"));
						// The page count entry is skipped by fromJson; a known school is updated.
						if (school.fromJson(schools.getJSONObject(i)) && schDB.insertSchool(school) < 0) {
							schDB.updateSchool(school);
						}
					}
					pref.edit().putString(AppUtilities.PREF_ATTR_SCH_UPD, today).commit();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			startActivity(new Intent(SplashScreen.this, OneMap.class));
			finish();
		}
	}
}
