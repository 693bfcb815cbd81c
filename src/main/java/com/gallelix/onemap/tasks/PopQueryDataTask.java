package com.gallelix.onemap.tasks;

import com.gallelix.onemap.listeners.TaskListener;
import com.gallelix.onemap.utilities.ServerUtilities;

import java.util.ArrayList;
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
 * Runs one DOSAPI statistics query from the given name/value pairs and turns the reply into a
 * table. Each row is a list of strings; the whole table is published once as progress and also
 * returned.
 */
public class PopQueryDataTask extends BaseTask<NameValuePair, ArrayList<ArrayList<String>>, ArrayList<ArrayList<String>>> {

    public static final String PARAM_SELECTED_GRP = "grpName";
    public static final String PARAM_PLAN_AREA = "planArea";
    public static final String PARAM_YEAR_TYPE = "yearType";
    public static final String PARAM_YEAR = "year";
    public static final String PARAM_CATEGORY = "catgName";
    public static final String PARAM_AREA = "areaValues";
    
    public static final String PARAM_GENDER = "gender";
    
    // Values for search
    public static final String PARAM_LOWPRICE = "sprice";
    public static final String PARAM_HIGHPRICE = "eprice";
    
    public static final String URL_POPQUERY = "http://www.onemap.sg/DOSAPI/Service1.svc/GetStatsForPlanningArea";
    
    //Search Query Results
    public static final String POPQUERY_SEARCH_RESULTS = "StatisticalData";
    
    //Tokens
    public static final String POPQUERY_TOKEN = "YOUR_ONEMAP_TOKEN";

    private String postalDistrictValue = null;

    // Column keys of this task's own query, read by doInBackground
    private String queryArea = "";
    private String querySelectedGrp = "";

    /**
     * Only ATTR_YEAR is a fixed key. The other two are static and shared by every instance.
     * executeQueryData overwrites them, so they hold the keys of the latest call.
     */
    public static String ATTR_YEAR = "YEAR";
    public static String ATTR_SELECTEDGRP = "";
    public static String ATTR_AREA = "";

    // PROPERTIES

    public static final String SEARCHOPTION = "searchOption";
    public static final String OPTIONVALUE = "optionValue";
    public static final String HDBTYPE = "H";
    public static final String PRIVATETYPE = "U";

    public static final String PARAM_POINT = "cp";
    public static final String PARAM_BUFFER = "r";
    public static final String VALUE_BUFFER = "1";
    public static final String PARAM_TYPE = "pt";
    public static final String PARAM_PDVALUE = "pdc";
    public static final String PARAM_FROMDATE = "stp";
    public static final String PARAM_TODATE = "etp";
    public static final String PARAM_SOURCE = "HU";
    public static final String PARAM_CALLBACK = "callback";
    public static final String VALUE_CALLBACK = "{callback}";
    public int counthdb = 0;
    public int countprivate = 0;

    public static final String ATTR_X = "X_ADDR";
    public static final String ATTR_Y = "Y_ADDR";
    public static final String ATTR_BLOCKNAME = "BN";
    public static final String ATTR_ROADNAME = "RN";
    public static final String ATTR_BLOCKNUM = "H_B_N";
    public static final String ATTR_POSTAL = "PC";
    public static final String ATTR_TYPE = "PTYP";
    public static final String ATTR_PD = "PD";
    public static final String ATTR_GRP = "GRP";

    // Property URLs for queries
    public static final String URL_PROPERTY = "http://www.onemap.sg/PPAPI/Services.svc/getPropsR";
    public static final String URL_PROPERTY_AREA = "http://www.onemap.sg/PPAPI/Services.svc/getProps";

    public PopQueryDataTask(TaskListener callback) {

        setTaskListener(callback);
    }


    /**
     * Executes a task that makes a call to DOSAPI's GetStatsForPlanningArea service, which returns the statistical data
     * for the selected groups and areas.
     *
     * @param yearType       - Single/Multiple
     * @param year           - Year selected
     * @param year2          - Second year, sent together with year when yearType is Multiple
     * @param category       - Category selected by user
     * @param selectedGrp    - Comma separated groups selected by user
     * @param planArea       - Planning area selected by user
     * @param selectedGender - Gender selected by user
     * @param area           - Comma separated areas selected by user
     */
    public void executeQueryData(String yearType, String year, String year2, String category, String selectedGrp, String planArea, String selectedGender, String area) {

        NameValuePair yearTypeParam = new BasicNameValuePair(PARAM_YEAR_TYPE, yearType);
        NameValuePair yearParam = null;
        // yearType must not be null. "Single" sends one year; "Multiple" joins both, e.g. year
        // "2000" and year2 "2010" send year=2000,2010.
        if (yearType.equals("Single")) {
            yearParam = new BasicNameValuePair(PARAM_YEAR, year);
        }else if(yearType.equals("Multiple")){
            yearParam = new BasicNameValuePair(PARAM_YEAR, year+","+year2);
        }
        NameValuePair catgParam = new BasicNameValuePair(PARAM_CATEGORY, category);
        NameValuePair grpParam = new BasicNameValuePair(PARAM_SELECTED_GRP, selectedGrp);
        NameValuePair planAreaParam = new BasicNameValuePair(PARAM_PLAN_AREA, planArea);
        NameValuePair genderParam = new BasicNameValuePair(PARAM_GENDER, selectedGender);
        NameValuePair areaParam = new BasicNameValuePair(PARAM_AREA, area);

        // Column keys used when reading the response
        ATTR_AREA = area;
        queryArea = area;
        // These must be set before execute, because doInBackground splits this task's copies on
        // commas to name the columns of each row.
        ATTR_SELECTEDGRP = selectedGrp;
        querySelectedGrp = selectedGrp;
        // This order, after the token and callback, is the order the pairs appear in the URL.
        execute(yearTypeParam, yearParam, catgParam, grpParam, planAreaParam, genderParam, areaParam);
    }

    @Override
    protected ArrayList<ArrayList<String>> doInBackground(NameValuePair... params) {
        // Without parameters the task cancels itself and yields no table.
        if (params == null || params.length == 0) {
            this.cancel(true);

            return null;
        } else {
            List<NameValuePair> URLparams = new LinkedList<NameValuePair>();
            NameValuePair tokenParams;
            // The token goes first, then the callback placeholder, then the caller's pairs in the
            // order given.
            tokenParams = new BasicNameValuePair("token", POPQUERY_TOKEN);
            URLparams.add(tokenParams);
            URLparams.add(new BasicNameValuePair(PARAM_CALLBACK, VALUE_CALLBACK));

            for (NameValuePair param : params) {
                URLparams.add(param);
            }
            // Values are form-encoded as UTF-8, so an area list "A,B" is sent as A%2CB.
            String paramString = URLEncodedUtils.format(URLparams, "utf-8");

            String url = URL_POPQUERY + "?" + paramString;

            HttpClient client = ServerUtilities.getDefaultClient();
            HttpGet httpGet = new HttpGet(url);

            ResponseHandler<String> handler = new BasicResponseHandler();
            try {
                // BasicResponseHandler throws for a status of 300 or above, so only successful
                // bodies reach the JSON parser.
                String response = client.execute(httpGet, handler);

                JSONObject jsonResponse = new JSONObject(response);
                JSONArray searchResults = jsonResponse.getJSONArray(POPQUERY_SEARCH_RESULTS);

                ArrayList<ArrayList<String>> tableRow = new ArrayList<ArrayList<String>>();

                for (int i=0; i<searchResults.length(); i++){
                    // On cancel, the rows gathered so far are dropped and null is returned.
                    if(isCancelled()) {
                        return null;
                    }

                    JSONObject result = (JSONObject) searchResults.getJSONObject(i);

                    // Entries that carry PageCount never become rows, and entries with neither GRP
                    // nor YEAR are skipped too.
                    if(!result.has("PageCount")){
                        if(result.has("GRP")){
                            ArrayList<String> tableData = new ArrayList<String>();
                            // Row layout is the group, then one value per area in queryArea order;
                            // areas "A,B" give [grp, A value, B value]. If a listed area is
                            // missing, getString throws and the whole result becomes null.
                            tableData.add(result.getString("GRP"));
                            String[] tempNameArr = queryArea.split(",");
                            for (int z = 0; z < tempNameArr.length; z++) {
                                tableData.add(result.getString(tempNameArr[z]));
                            }
                            tableRow.add(tableData);
                        }
                        else if(result.has(ATTR_YEAR)){
                            ArrayList<String> tableData = new ArrayList<String>();
                            // Row layout is the year, then one value per selected group in
                            // querySelectedGrp order.
                            tableData.add(result.getString(ATTR_YEAR));
                            String[] tempNameArr = querySelectedGrp.split(",");
                            for (int z = 0; z < tempNameArr.length; z++) {
                                tableData.add(result.getString(tempNameArr[z]));
                            }
                            tableRow.add(tableData);
                        }
                    }
                }
                publishProgress(tableRow);
                return tableRow;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return null;
    }
}
