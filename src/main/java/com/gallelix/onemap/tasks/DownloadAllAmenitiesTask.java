/*
 * Fetches amenity data for every theme in the local amenities database that has none stored yet,
 * one theme at a time, and writes each entry back into that database. For each such theme,
 * doInBackground builds a mashupData query from the token, a fixed extent and the theme id. It
 * then parses the SrchResults array through one of two branches: Park_Connector_Loop entries keep
 * their description and hyperlink, and entries of other themes get an address built from their
 * fields. Progress is published once per theme, so a listener can count themes. A cancel noticed
 * mid-theme records that theme in partialThemeId, which onCancelled then uses to remove its rows.
 */
package com.gallelix.onemap.tasks;

import com.gallelix.onemap.activities.OneMap;
import com.gallelix.onemap.fragments.Amenities;
import com.gallelix.onemap.fragments.Settings;
import com.gallelix.onemap.listeners.TaskListener;
import com.gallelix.onemap.objectmodel.Theme;
import com.gallelix.onemap.objectmodel.ThemeData;
import com.gallelix.onemap.utilities.AppUtilities;
import com.gallelix.onemap.utilities.ServerUtilities;

import java.util.LinkedList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

//DownloadAllAmenitiesTask downloads the data of all themes that are not stored yet at a go.
public class DownloadAllAmenitiesTask extends BaseTask<Void, ThemeData, Void> {

    // The theme whose download a cancel stopped part way; null when none was.
    private String partialThemeId;

    public DownloadAllAmenitiesTask(TaskListener callback) {
        setTaskListener(callback);
    }

    @Override
    protected Void doInBackground(Void... params) {
        // The array comes from the local database; when it is empty nothing is published and the
        // task returns null at once.
        Theme[] themeList = Settings.amenDB.retrieveAllThemes();
        // One empty ThemeData is reused for every progress call and carries no data, so each
        // publish is only a one-theme tick, whether the theme was skipped, stored or failed.
        ThemeData currD = new ThemeData();
        try {
            for (int i = 0; i < themeList.length; i++) {
                Theme currTheme;
                JSONArray searchResults = null;
                // Copies the four theme fields into a fresh Theme.
                currTheme= new Theme(themeList[i].getThemeGroup(), themeList[i].getThemeName(), themeList[i].getThemeId(), themeList[i].getThemeSymbolId());
                // Themes that already have stored rows are skipped with no request, but they still
                // tick progress so the count matches the theme total.
                if (Settings.amenDB.checkDataExistByTheme(currTheme.getThemeId())) {
                    this.publishProgress(currD);
                    continue;
                }
                List<NameValuePair> URLparams = new LinkedList<NameValuePair>();
                URLparams.add(new BasicNameValuePair("token", "YOUR_ONEMAP_TOKEN"));
                // The extents box is fixed, so every theme is requested over the same area.
                URLparams.add(new BasicNameValuePair("extents","-4423.6,15672.6,69773.4,52887.4" ));
                URLparams.add(new BasicNameValuePair("themeName", currTheme.getThemeId()));
                String paramString = URLEncodedUtils.format(URLparams, "utf-8");
                String pa_url = "http://www.onemap.sg/API/services.svc/mashupData?" + paramString;

                //Park_Connector_Loop results have a different content
                if (currTheme.getThemeId().equals("Park_Connector_Loop")) {
                    HttpClient client = ServerUtilities.getDefaultClient();
                    HttpGet getRequest = new HttpGet(pa_url);
                    
                    ResponseHandler<String> responseHandler = new BasicResponseHandler();
                    try {
                        String response = client.execute(getRequest, responseHandler);
                        JSONObject jResponse = new JSONObject(response);
                        searchResults = jResponse.getJSONArray("SrchResults");
                        
                        // Reading starts at index 1, so the first entry of this theme's results is
                        // never stored.
                        for (int count = 1; count < searchResults.length(); count++) {
                            if (isCancelled()) {
                                partialThemeId = currTheme.getThemeId();
                                return null;
                            }
                            JSONObject sol = searchResults.getJSONObject(count);
                            // Red is the fallback, and an empty SYMBOLCOLOR string also keeps it.
                            String symbolCol = "#ff0000";
                            if (sol.has("SYMBOLCOLOR")) {
                                if (!sol.getString("SYMBOLCOLOR").equals("")) {
                                    symbolCol = sol.getString("SYMBOLCOLOR");
                                }
                            }
                            // With the dltheme preference off, entries are still read but nothing
                            // is written; the preference defaults to on.
                            if (OneMap.pomPref.getBoolean("dltheme", true)) {
                                Settings.amenDB.insertThemeData(sol.optString("NAME", ""), sol.getString("DESCRIPTION"), sol.getString("XY"), sol.getString("HYPERLINK"), currTheme.getThemeId(), symbolCol);
                            }
                        }
                    } catch (Exception e) {
                        // A failed request or parse ends only this theme; the outer loop moves on
                        // and still ticks progress.
                        e.printStackTrace();
                    }
                } else {
                    HttpClient client = ServerUtilities.getDefaultClient();
                    HttpGet getRequest = new HttpGet(pa_url);

                    ResponseHandler<String> responseHandler = new BasicResponseHandler();
                    try {
                        String response = client.execute(getRequest, responseHandler);
                        JSONObject jResponse = new JSONObject(response);
                        System.out.println(jResponse);
                        searchResults = jResponse.getJSONArray("SrchResults");
                        
                        for (int count = 0; count < searchResults.length(); count++) {
                            if (isCancelled()) {
                                partialThemeId = currTheme.getThemeId();
                                return null;
                            }
                            JSONObject sol = searchResults.getJSONObject(count);
                            // Entries carrying FeatCount are skipped and never stored.
                            if (sol.has("FeatCount")) {
                                continue;
                            }
                            // An entry without NAME or XY requests cancellation. The isCancelled
                            // check on the next entry then ends the task, and onCancelled clears
                            // the data stored for that theme.
                            if (sol.has("NAME") && sol.has("XY")) {
                                String address = "";
                                if (sol.has("ADDRESSBLOCKHOUSENUMBER")) {
                                    address += sol.getString("ADDRESSBLOCKHOUSENUMBER") + " ";
                                }
                                if (sol.has("ADDRESSSTREETNAME")) {
                                    address += sol.getString("ADDRESSSTREETNAME");
                                }

                                // A leading space appears when ADDRESSBLOCKHOUSENUMBER is empty:
                                // "" plus " " plus "Main Rd" gives " Main Rd", trimmed here to
                                // "Main Rd". A number with no street, such as "12", keeps its
                                // trailing space as "12 ".
                                if (address.startsWith(" ")) {
                                    address = address.substring(1);
                                }
                                // With neither field present, the stored address is the literal
                                // Singapore.
                                if (address.equals("")) {
                                    address = "Singapore";
                                }

                                // An XY containing '|' is stored through the overload that takes a
                                // colour; any other XY is stored without one.
                                if (sol.getString("XY").contains("|")) {
                                    String symbolCol = "#000000";
                                    // An absent SYMBOLCOLOR keeps the default colour.
                                    if (sol.has("SYMBOLCOLOR") && !sol.getString("SYMBOLCOLOR").equals("null")) {
                                        symbolCol = sol.getString("SYMBOLCOLOR");
                                    }
                                    if (OneMap.pomPref.getBoolean("dltheme", true)) {
                                        Settings.amenDB.insertThemeData(sol.getString("NAME"), address, sol.getString("XY"), currTheme.getThemeId(), symbolCol);
                                    }
                                } else {
                                    if (OneMap.pomPref.getBoolean("dltheme", true)) {
                                        Settings.amenDB.insertThemeData(sol.getString("NAME"), address, sol.getString("XY"), currTheme.getThemeId());
                                    }
                                }
                            } else {
                                AppUtilities.showToast("Error");
                                this.cancel(true);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // Reached after the theme's loop, even when its request failed, so every theme
                // yields one tick unless a cancel returned early.
                this.publishProgress(currD);
            }
        } catch (Exception e) {
            // Catches failures outside the per-theme handlers, and those end the whole run.
            e.printStackTrace();
        }
        return null;
    }

    @Override
    protected void onCancelled() {
        // Removes only the theme left part way, so that a later run downloads it again; themes
        // downloaded whole stay.
        Settings.amenDB.removeDataByTheme(partialThemeId);
    }

    /**
     * Strips square brackets and parses the rest, so "[1.5]" gives 1.5; any other stray text
     * throws NumberFormatException.
     */
    public double getDoubleFromJSON(String strSrc) {
        strSrc = strSrc.replace("[", "");
        strSrc = strSrc.replace("]", "");
        return Double.parseDouble(strSrc);
    }
}
