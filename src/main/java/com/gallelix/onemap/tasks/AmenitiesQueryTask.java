/*
 * Loads the features of one map theme in the background, draws each one on the shared theme layer
 * and hands a ThemeData per feature to the listener through publishProgress. Callers start it with
 * execute(Theme), which stores the theme before the background work runs, because doInBackground
 * reads that field throughout. Rows cached in the database for the theme are reused when the first
 * row is under a week old; otherwise they are removed and the mashup service is queried, and each
 * parsed feature is written back to the database when the "dltheme" preference is true, its
 * default. The "Park_Connector_Loop" theme follows its own path in which every feature is drawn as
 * a polyline.
 */
package com.gallelix.onemap.tasks;

import android.graphics.Color;
import android.util.Log;

import com.esri.core.geometry.Polygon;
import com.esri.core.geometry.Polyline;
import com.esri.core.map.Graphic;
import com.esri.core.symbol.SimpleFillSymbol;
import com.esri.core.symbol.SimpleLineSymbol;
import com.gallelix.onemap.activities.OneMap;
import com.gallelix.onemap.fragments.Amenities;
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

/**
 * AmenitiesQueryTask - Class that retrieves the information and polygon for certain theme
 *
 */
public class AmenitiesQueryTask extends BaseTask<NameValuePair, ThemeData, Void>{
    /**
     * Set only by execute(Theme); doInBackground dereferences it on every path, so it must be set
     * before the task runs.
     */
    private Theme theme;
    // AmenitiesQueryParams Constants
    public static final String THEME_URL = "http://www.onemap.sg/API/services.svc/mashupData";
    /**
     * Sent as the "extents" value on every service request.
     */
    public static final String ATTR_EXTENT = "-4423.6,15672.6,69773.4,52887.4";
    public static final String AMENITIES_TOKEN = "YOUR_ONEMAP_TOKEN";

    // Search params
    public static final String PARAM_EXTENT = "extents";
    public static final String PARAM_NAME = "themeName";

    //JSON object
    public static final String AMENITIES_SEARCH_RESULTS = "SrchResults";
    public static final String AMENITIES_FEAT_COUNT = "FeatCount";

    public static final String PCN_SEARCH_RESULTS = "features";

    //Attributes
    public static final String ATTR_NAME = "NAME";
    public static final String ATTR_STREET = "ADDRESSSTREETNAME";
    public static final String ATTR_BLOCK = "ADDRESSBLOCKHOUSENUMBER";
    public static final String ATTR_FLOOR = "ADDRESSFLOORNUMBER";
    public static final String ATTR_UNIT = "ADDRESSUNITNUMBER";
    public static final String ATTR_BUILD = "ADDRESSBUILDINGNAME";
    public static final String ATTR_POSTAL = "ADDRESSPOSTALCODE";
    /**
     * Holds either one "x,y" point or several "x,y" pairs joined by "|", where coordinates may
     * carry square brackets that getDoubleFromJSON removes.
     */
    public static final String ATTR_XY = "XY";
    public static final String ATTR_DESC = "DESCRIPTION";
    public static final String ATTR_LINK = "HYPERLINK";
    public static final String ATTR_PHOTO = "PHOTOURL";
    /**
     * Hex colour text that is passed to Color.parseColor when a polygon or polyline outline is
     * built.
     */
    public static final String ATTR_SYMBOLCOLOR = "SYMBOLCOLOR";

    public AmenitiesQueryTask(TaskListener callback) { setTaskListener(callback); }

    /**
     * Wraps the theme id as the single themeName parameter, so the params array passed to
     * doInBackground always has exactly one entry here.
     */
    public void execute(Theme selectedTheme) {
        theme = selectedTheme;
        NameValuePair paramName = new BasicNameValuePair(PARAM_NAME, theme.getThemeId());
        execute(paramName);
    }

    @Override
    protected Void doInBackground(NameValuePair... params) {
        // An empty call cancels the task and publishes nothing.
        if(params == null || params.length == 0) {
            cancel(true);
            return null;
        }

        /* use the data cached in the database if it is less than a week old */
        ThemeData[] tl = Amenities.amenDB.retrieveDataByTheme(theme.getThemeId());

        // Any cached rows mean the theme was loaded before; freshness is judged only by the date
        // of the first row.
        if(tl.length > 0) {

            // Seconds since the epoch, cast to int so it matches the stored date from getDate().
            int currentTime = ((int)(System.currentTimeMillis() / 1000));   //in second

            // 604800 seconds is 7 × 24 × 3600, one week; a row stored at 1000000 is reused at
            // 1604799 but refetched at 1604800.
            if ((currentTime - tl[0].getDate()) < 604800) {

                for (int i = 0; i < tl.length; i++) {
                    // Outside the park connector theme, an XY value containing "|" is a polygon
                    // and anything else is a single point.
                    if (!theme.getThemeId().equals("Park_Connector_Loop")) {

                        if (tl[i].getPointXY().contains("|")) {
                            // split takes a regex, so the pipe is escaped; "[1,2]|[3,4]" gives
                            // "[1,2]" and "[3,4]", and splitting each on "," gives "[1" and "2]",
                            // which getDoubleFromJSON turns into 1.0 and 2.0.
                            String[] polyPoints = tl[i].getPointXY().split("\\|");
                            Polygon p = new Polygon();

                            for (int j = 0; j < polyPoints.length; j++) {
                                // The first vertex opens the path and every later vertex extends
                                // it with lineTo.
                                if (j == 0) {
                                    p.startPath(getDoubleFromJSON(polyPoints[j].split(",")[0]),
                                            getDoubleFromJSON(polyPoints[j].split(",")[1]));
                                } else {
                                    p.lineTo(getDoubleFromJSON(polyPoints[j].split(",")[0]),
                                            getDoubleFromJSON(polyPoints[j].split(",")[1]));
                                }
                            }

                            // The outline colour comes from the cached row, since the cache stores
                            // the colour chosen when the feature was first fetched.
                            SimpleLineSymbol outline = new SimpleLineSymbol(Color.parseColor(tl[i].getColor()), 3);
                            // transparent fill
                            SimpleFillSymbol symbol = new SimpleFillSymbol(0);
                            symbol.setOutline(outline);
                            Graphic themeGraphic = new Graphic(p, symbol);
                            // addGraphic returns the graphic's id on the layer, which is stored in
                            // the published ThemeData to link the item to its drawing.
                            int id = Amenities.themeLayer.addGraphic(themeGraphic);
                            ThemeData td = new ThemeData(tl[i].getName(), tl[i].getDescription(), theme.getThemeId(), id);
                            publishProgress(td);
                        } else {
                            // The point constructor parses the XY text, so the geometry from
                            // getPoint() is ready before the graphic is added.
                            ThemeData td = new ThemeData(tl[i].getName(), tl[i].getDescription(), tl[i].getPointXY(), theme.getThemeId());
                            Graphic themeGraphic = new Graphic(td.getPoint(), theme.getThemeSymbol());
                            int id = Amenities.themeLayer.addGraphic(themeGraphic);

                            // The uid can only be set after addGraphic has returned the id.
                            td.setUid(id);
                            publishProgress(td);
                        }
                    } else {
                        // Park connector rows are always drawn as polylines with no fill, whether
                        // or not the XY text contains "|".
                        String[] polyPoints = tl[i].getPointXY().split("\\|");
                        Polyline p = new Polyline();

                        for (int k = 0; k < polyPoints.length; k++) {
                            if (k == 0) {
                                p.startPath(getDoubleFromJSON(polyPoints[k].split(",")[0]),
                                        getDoubleFromJSON(polyPoints[k].split(",")[1]));
                            } else {
                                p.lineTo(getDoubleFromJSON(polyPoints[k].split(",")[0]),
                                        getDoubleFromJSON(polyPoints[k].split(",")[1]));
                            }
                        }
                        SimpleLineSymbol outline = new SimpleLineSymbol(Color.parseColor(tl[i].getColor()), 3);
                        Graphic themeGraphic = new Graphic(p, outline);
                        int id = Amenities.themeLayer.addGraphic(themeGraphic);
                        ThemeData td = new ThemeData(tl[i].getName(), tl[i].getDescription(), theme.getThemeId(), id);
                        // Only this cached polyline path copies the stored link into the published
                        // item.
                        td.setLink(tl[i].getLink());
                        publishProgress(td);
                    }
                }
                // A fresh cache ends the task here without any network request.
                return null;
            }
            // cached data is outdated, drop it and query again
            Amenities.amenDB.removeDataByTheme(theme.getThemeId());
        }

        // Create the request parameters
        List<NameValuePair> URLparams = new LinkedList<NameValuePair>();
        // The token must stay at index 0: the logged URL drops exactly the first parameter with
        // subList(1, size).
        URLparams.add(new BasicNameValuePair("token", AMENITIES_TOKEN));
        URLparams.add(new BasicNameValuePair(PARAM_EXTENT, ATTR_EXTENT));
        // Caller parameters, such as themeName from execute(Theme), follow the token and extents.
        for (NameValuePair param : params){
            URLparams.add(param);
        }

        // Construct the Query URL
        String paramString = URLEncodedUtils.format(URLparams, "utf-8");
        String url = THEME_URL + "?" + paramString;
        // URL for logging, without the token
        String logUrl = THEME_URL + "?" + URLEncodedUtils.format(URLparams.subList(1, URLparams.size()), "utf-8");

        // Both branches request the same URL; they differ only in how each result entry is turned
        // into a graphic.
        if (!theme.getThemeId().equals("Park_Connector_Loop")) {
            // Get the client
            HttpClient client = ServerUtilities.getDefaultClient();
            HttpGet get = new HttpGet(url);

            // Create a response handler
            ResponseHandler<String> handler = new BasicResponseHandler();

            Log.i("Amenities", "url:" + logUrl);

            try {
                // BasicResponseHandler returns the body as a String and throws for error statuses,
                // which the catch below turns into a logged stack trace with nothing further
                // published.
                String response = client.execute(get, handler);
                JSONObject jsonResponse = new JSONObject(response);

                System.out.println(jsonResponse);

                JSONArray searchResults = jsonResponse.getJSONArray("SrchResults");

                for(int i = 0; i < searchResults.length(); i++) {

                    // Handle cancelled task
                    if (isCancelled()) return null;

                    // Get the result object
                    JSONObject result = searchResults.getJSONObject(i);

                    // Entries carrying FeatCount hold a feature count rather than a feature and
                    // are skipped.
                    if (!(result.has(AMENITIES_FEAT_COUNT))) {
                        // An entry without XY cannot be drawn; the task shows a toast, cancels
                        // itself, and the isCancelled check at the start of the next iteration
                        // returns.
                        if (!result.has(ATTR_XY)) {
                            AppUtilities.showToast("Error");
                            new ThemeData("Error");
                            cancel(true);
                        } else {
                            //attributes
                            String name = "", description = "", link = "", address = "", imageUrl = "";

                            if (result.has(ATTR_NAME)) {
                                name = (result.getString(ATTR_NAME));
                            }
                            if (result.has(ATTR_DESC)) {
                                description = (result.getString(ATTR_DESC));
                            }
                            if (result.has(ATTR_LINK)) {
                                link = (result.getString(ATTR_LINK));
                            }
                            if (result.has(ATTR_BLOCK)) {
                                // The address is assembled piece by piece; block "10", street
                                // "Main Rd", floor "02", unit "15", building "Tower" and postal
                                // "123456" give "10 Main Rd\n#02 - 15 Tower Singapore 123456".
                                address += (result.getString(ATTR_BLOCK)) + " ";
                            }
                            if (result.has(ATTR_STREET)) {
                                address += (result.getString(ATTR_STREET)) + "\n";
                            }
                            // Floor, unit, building and postal parts are skipped when their text
                            // is empty, so no stray "#" or "- " appears.
                            if (result.has(ATTR_FLOOR)) {
                                String searchstr = result.getString(ATTR_FLOOR);
                                if (searchstr != null && !searchstr.isEmpty()) {
                                    address += "#" + searchstr + " ";
                                }
                            }
                            if (result.has(ATTR_UNIT)) {
                                String searchstr = result.getString(ATTR_UNIT);
                                if (searchstr != null && !searchstr.isEmpty()) {
                                    address += "- " + searchstr + " ";
                                }
                            }
                            if (result.has(ATTR_BUILD)) {
                                String searchstr = result.getString(ATTR_BUILD);
                                if (searchstr != null && !searchstr.isEmpty()) {
                                    address += searchstr + " ";
                                }
                            }
                            if (result.has(ATTR_POSTAL)) {
                                String searchstr = result.getString(ATTR_POSTAL);
                                if (searchstr != null && !searchstr.isEmpty()) {
                                    address += "Singapore " + searchstr;
                                }
                            }
                            if (result.has(ATTR_PHOTO)) {
                                imageUrl = (result.getString(ATTR_PHOTO));
                            }

                            // Removes one leading space, which appears when the block value is
                            // empty but present.
                            if (address.length() >= 1 && address.substring(0, 1).equals(" ")) {
                                address = address.substring(1);
                            }

                            // With no address fields at all, the item still shows "Singapore".
                            if (address.equals("")) {
                                address = "Singapore";
                            }

                            // A "|" in XY marks a polygon; without one the entry is treated as a
                            // single point.
                            if (result.getString(ATTR_XY).contains("|")) {
                                String[] polyPoints = result.getString(ATTR_XY).split("\\|");
                                Polygon p = new Polygon();

                                for (int j = 0; j < polyPoints.length; j++) {
                                    if (j == 0) {
                                        p.startPath(getDoubleFromJSON(polyPoints[j].split(",")[0]),
                                                getDoubleFromJSON(polyPoints[j].split(",")[1]));
                                    } else {
                                        p.lineTo(getDoubleFromJSON(polyPoints[j].split(",")[0]),
                                                getDoubleFromJSON(polyPoints[j].split(",")[1]));
                                    }
                                }

                                String color;
                                // The dengue case themes always get a black outline whatever
                                // SYMBOLCOLOR says; other themes use SYMBOLCOLOR when it is
                                // non-empty and fall back to black.
                                if (theme.getThemeId().equals("DengueCase_Central_Area") || theme.getThemeId().equals("DengueCase_Northeast_Area")
                                        || theme.getThemeId().equals("DengueCase_Northwest_Area") || theme.getThemeId().equals("DengueCase_Southeast_Area")
                                        || theme.getThemeId().equals("DengueCase_Southwest_Area")) {
                                    color = "#000000";
                                } else if (result.has(ATTR_SYMBOLCOLOR) && !result.getString(ATTR_SYMBOLCOLOR).equals("")) {
                                    color = result.getString(ATTR_SYMBOLCOLOR);
                                } else {
                                    color = "#000000";
                                }

                                // Color.parseColor throws IllegalArgumentException for text it
                                // does not recognise; the outer catch then stops processing the
                                // remaining entries.
                                SimpleLineSymbol outline = new SimpleLineSymbol(Color.parseColor(color), 3);
                                // transparent fill
                                SimpleFillSymbol symbol = new SimpleFillSymbol(0);
                                symbol.setOutline(outline);
                                Graphic themeGraphic = new Graphic(p, symbol);
                                int id = Amenities.themeLayer.addGraphic(themeGraphic);
                                ThemeData td;
                                // Without a NAME the three-argument constructor is used, while
                                // name stays empty for the database insert.
                                if (result.has(ATTR_NAME)) {
                                    td = new ThemeData(name, description, theme.getThemeId(), id);
                                } else {
                                    td = new ThemeData(description, theme.getThemeId(), id);
                                }
                                td.setDescription(description);
                                td.setLink(link);
                                td.setAddress(address);
                                td.setImageUrl(imageUrl);
                                // The raw XY text and the chosen colour are stored so the cached
                                // path can redraw the same polygon with the same outline.
                                if(OneMap.pomPref.getBoolean("dltheme", true)){
                                    Amenities.amenDB.insertThemeData(name, description, result.getString(ATTR_XY), link, theme.getThemeId(), color);
                                }
                                publishProgress(td);

                            } else {
                                ThemeData td;
                                if (result.has(ATTR_NAME)) {
                                    // For points the address is passed where the cached path
                                    // passes the description.
                                    td = new ThemeData(result.getString(ATTR_NAME), address, result.getString(ATTR_XY), theme.getThemeId());
                                } else {
                                    td = new ThemeData(address, result.getString(ATTR_XY), theme.getThemeId());
                                }
                                td.setDescription(description);
                                td.setLink(link);
                                td.setAddress(address);
                                td.setImageUrl(imageUrl);

                                Graphic themeGraphic = new Graphic(td.getPoint(), theme.getThemeSymbol());
                                int id = Amenities.themeLayer.addGraphic(themeGraphic);
                                td.setUid(id);
                                if (OneMap.pomPref.getBoolean("dltheme", true)) {
                                    // Points are stored with an empty colour because cached points
                                    // are drawn with the theme symbol and never read the stored
                                    // colour.
                                    Amenities.amenDB.insertThemeData(name, description, result.getString(ATTR_XY), link, theme.getThemeId(), "");
                                }
                                publishProgress(td);
                            }
                        }
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        } else {
            //PCN only
            // Get the client
            HttpClient client = ServerUtilities.getDefaultClient();
            HttpGet get = new HttpGet(url);

            // Create a response handler
            ResponseHandler<String> handler = new BasicResponseHandler();

            Log.i("Amenities", "url:" + logUrl);

            try {
                String response = client.execute(get, handler);
                JSONObject jsonResponse = new JSONObject(response);

                JSONArray searchResults = jsonResponse.getJSONArray("SrchResults");

                Log.i("Amenities", "SearchResult size: " + searchResults.length());

                //the first entry is skipped
                for(int i = 1; i < searchResults.length(); i++){
                    // Handle cancelled task
                    if (isCancelled()) return null;

                    // Get the result object
                    JSONObject result = searchResults.getJSONObject(i);
                    // Each park connector entry must have XY, DESCRIPTION and HYPERLINK; getString
                    // throws JSONException when one is missing, which ends the loop through the
                    // catch.
                    String[] polyPoints = result.getString(ATTR_XY).split("\\|");
                    Polyline p = new Polyline();

                    for (int j = 0; j < polyPoints.length; j++) {
                        if (j == 0) {
                            p.startPath(getDoubleFromJSON(polyPoints[j].split(",")[0]),
                                    getDoubleFromJSON(polyPoints[j].split(",")[1]));
                        } else {
                            p.lineTo(getDoubleFromJSON(polyPoints[j].split(",")[0]),
                                    getDoubleFromJSON(polyPoints[j].split(",")[1]));
                        }
                    }
                    SimpleLineSymbol outline;
                    String color;
                    // Without a usable SYMBOLCOLOR the line is drawn in red, and that same colour
                    // is stored so a cached redraw matches.
                    if(result.has(ATTR_SYMBOLCOLOR) && !result.getString(ATTR_SYMBOLCOLOR).equals("")){
                        outline = new SimpleLineSymbol(Color.parseColor(result.getString(ATTR_SYMBOLCOLOR)), 3);
                        color = result.getString(ATTR_SYMBOLCOLOR);
                    } else {
                        outline = new SimpleLineSymbol(Color.parseColor("#ff0000"), 3);
                        color = "#ff0000";
                    }
                    Graphic themeGraphic = new Graphic(p, outline);
                    int id = Amenities.themeLayer.addGraphic(themeGraphic);
                    ThemeData td;
                    if (result.has(ATTR_NAME)) {
                        td = new ThemeData(result.getString(ATTR_NAME), result.getString(ATTR_DESC), theme.getThemeId(), id);
                    } else {
                        td = new ThemeData(result.getString(ATTR_DESC), theme.getThemeId(), id);
                    }
                    td.setLink(result.getString(ATTR_LINK));
                    if(OneMap.pomPref.getBoolean("dltheme", true)){
                        // optString is used for the name because NAME may be absent, whereas the
                        // constructor above needed the has() check.
                        Amenities.amenDB.insertThemeData(result.optString(ATTR_NAME, ""), result.getString(ATTR_DESC), result.getString(ATTR_XY), result.getString(ATTR_LINK), theme.getThemeId(), color);
                    }
                    publishProgress(td);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        // The result type is Void; everything reaches the listener through publishProgress.
        return null;
    }

    /**
     * Removes every "[" and "]" before parsing, so "[103.8" and "1.3]" become 103.8 and 1.3; any
     * other non-numeric text makes Double.parseDouble throw NumberFormatException.
     */
    public double getDoubleFromJSON(String string) {
        return Double.parseDouble(string.replace("[", "").replace("]", ""));
    }
}
