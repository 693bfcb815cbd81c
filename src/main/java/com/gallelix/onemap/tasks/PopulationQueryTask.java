/*
 * Fetches population statistics from a OneMap DOSAPI service in the background and hands each
 * useful result out as a Population through publishProgress. A caller uses either
 * executeGetCategory or executeGetValues. Each stores the request kind in this task and then calls
 * execute. doInBackground uses that kind to choose the endpoint URL and the JSON array to read,
 * and builds a query string with the token first. It publishes one Population per matching entry,
 * then returns an empty Population on success or null on failure. The static purpose and
 * ATTR_AREANAME fields are shared by every instance, so each call overwrites what other tasks see.
 */
package com.gallelix.onemap.tasks;

import android.util.Log;

import com.gallelix.onemap.listeners.TaskListener;
import com.gallelix.onemap.objectmodel.Population;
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

public class PopulationQueryTask extends BaseTask<NameValuePair, Population, Population> {

    public static final String PARAM_GRP_NAME = "grpName";
    public static final String PARAM_PLAN_AREA = "planArea";
    public static final String PARAM_YEAR = "year";
    public static final String PARAM_YEAR2 = "compareYear";
    public static final String PARAM_YEAR_TYPE = "yearType";
    public static final String PARAM_CATEGORY = "catgName";
    public static final String PARAM_GENDER = "gender";

    // Values for search
    public static final String PARAM_LOWPRICE = "sprice";
    public static final String PARAM_HIGHPRICE = "eprice";

    public static final String URL_GET_CATEGORY = "http://www.onemap.sg/DOSAPI/Service1.svc/GetCategory";
    public static final String URL_GET_VALUES = "http://www.onemap.sg/DOSAPI/Service1.svc/GetValuesForCategories";

    public static final String URL_GET_POLY_FROM_PT = "http://www.onemap.sg/DOSAPI/Service1.svc/GetPolyFromPt";
    public static final String GET_POLY_FROM_PT_RESULTS = "features";

    //Search Query Results
    public static final String GET_CATEGORY_SEARCH_RESULTS = "Categories";
    public static final String GET_VALUES_SEARCH_RESULTS = "PlanningAreas";


    //Tokens
    public static final String POPULATION_TOKEN = "YOUR_ONEMAP_POPULATION_TOKEN";

    //Tags
    public static final String ATTR_CATEGORY = "Catg";
    /**
     * executeGetValues sets this to the planning area, and doInBackground reads it as the JSON key
     * holding the area's value. Because it is static, a later getValues call on any instance
     * changes the key that a still-running task looks up.
     */
    public static String ATTR_AREANAME = "";
    public static final String ATTR_TOTALSUMPOP = "Total_Sum";
    /**
     * This is static, so every instance shares it. Each task also keeps its own copy, which
     * doInBackground reads when it runs.
     */
    public static String purpose;
    /**
     * Must be set by one of the execute methods before doInBackground runs. If execute is called
     * directly, this stays null and the purpose checks in doInBackground fail.
     */
    private String taskPurpose;
    private String postalDistrictValue = null;
    BasicNameValuePair paramPlanArea;


    /**
     * These hold the four range strings from the most recent range entry; each matching entry
     * overwrites them.
     */
    String range1 = "";
    String range2 = "";
    String range3 = "";
    String range4 = "";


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
    /**
     * Entries carrying this key are skipped during parsing, so they never produce a Population.
     */
    public static final String ATTR_PAGE_COUNT = "PageCount";
    public static final String ATTR_TOOL_TIP = "ToolTip";

    // Responses
    public static final String PROPERTY_SEARCH_RESULTS = "PQResults";

    //Tokens
    public static final String PROPERTY_TOKEN = "YOUR_ONEMAP_TOKEN";

    // Property URLs for queries
    public static final String URL_PROPERTY = "http://www.onemap.sg/PPAPI/Services.svc/getPropsR";
    public static final String URL_PROPERTY_AREA = "http://www.onemap.sg/PPAPI/Services.svc/getProps";

    public PopulationQueryTask(TaskListener callback) {

        setTaskListener(callback);
    }

    /**
     * Executes a task that makes a call to DOSAPI's GetCategory service, which returns the list of categories that are available with each year selection.
     *
     * @param yearType  - Single/Multiple
     * @param year      - Year Selected
     */

    public void executeGetCategory(String yearType, String year) {

        // Both purpose fields are set before execute so the background work picks the GetCategory
        // URL and the Categories array.
        purpose = "getCategory";
        taskPurpose = purpose;
        NameValuePair yearTypeParam = new BasicNameValuePair(PARAM_YEAR_TYPE, yearType);
        NameValuePair yearParam = new BasicNameValuePair(PARAM_YEAR, year);
        // The query string follows this argument order after the token, so year comes before
        // yearType.
        execute(yearParam, yearTypeParam);
    }

    /**
     * yearType is expected to be "Single" or "Multiple". For any other value neither branch below
     * calls execute, so no request is made and the listener gets nothing.
     */
    public void executeGetValues(String yearType, String year, String year2, String category, String group, String planArea, String gender) {

        purpose = "getValues";
        taskPurpose = purpose;
        NameValuePair yearTypeParam = new BasicNameValuePair(PARAM_YEAR_TYPE, yearType);
        NameValuePair yearParam = new BasicNameValuePair(PARAM_YEAR, year);
        NameValuePair year2Param = null;
        // compareYear is built only for Multiple; in the Single branch the null year2Param is
        // never passed to execute.
        if (yearType.equals("Multiple")) {
            year2Param = new BasicNameValuePair(PARAM_YEAR2, year2);
        }
        NameValuePair catgParam = new BasicNameValuePair(PARAM_CATEGORY, category);
        NameValuePair grpParam = new BasicNameValuePair(PARAM_GRP_NAME, group);
        paramPlanArea = new BasicNameValuePair(PARAM_PLAN_AREA, planArea);
        NameValuePair genderParam = new BasicNameValuePair(PARAM_GENDER, gender);

        // The response keys the area's value by the area name itself. For example, planArea "P"
        // makes an entry with keys "P" and "Total_Sum" publish Population("Pop", its "P" value,
        // its "Total_Sum" value).
        ATTR_AREANAME = planArea;
        if (yearType.equals("Single")) {
            execute(yearTypeParam, yearParam, catgParam, grpParam, paramPlanArea, genderParam);
        } else if (yearType.equals("Multiple")) {
            execute(yearTypeParam, yearParam, year2Param, catgParam, grpParam, paramPlanArea, genderParam);
        }
    }


    @Override
    protected Population doInBackground(NameValuePair... params) {

        // A call with no parameters cancels the task and returns null without a request.
        if (params == null || params.length == 0) {
            this.cancel(true);
            return null;
        } else {


            List<NameValuePair> URLparams = new LinkedList<NameValuePair>();
            NameValuePair tokenParams;
            // The token must stay at index 0, because the log line below masks it by formatting
            // subList(0, 1).
            tokenParams = new BasicNameValuePair("token", PROPERTY_TOKEN);
            URLparams.add(tokenParams);


            for (NameValuePair param : params) {
                URLparams.add(param);
            }
            String paramString = URLEncodedUtils.format(URLparams, "utf-8");

            // This local shadows the static field, so the shared value another call may have
            // changed is ignored in favour of this task's own copy.
            String purpose = taskPurpose;
            String url = null;
            // Only the two known purposes produce a URL; any other value leaves url null.
            if (purpose.equals("getCategory")) {
                url = URL_GET_CATEGORY + "?" + paramString;
            } else if (purpose.equals("getValues")) {
                url = URL_GET_VALUES + "?" + paramString;
            }
            // The token is masked so that it does not end up in the log
            Log.i("Test", url.replace(URLEncodedUtils.format(URLparams.subList(0, 1), "utf-8"), "token=***"));
            HttpClient client = ServerUtilities.getDefaultClient();
            HttpGet httpGet = new HttpGet(url);

            ResponseHandler<String> handler = new BasicResponseHandler();
            try {
                // BasicResponseHandler returns the body as a string and throws for status codes of
                // 300 and above; the catch below handles that.
                String response = client.execute(httpGet, handler);
                JSONObject jsonResponse = new JSONObject(response);
                System.out.println(jsonResponse);

                JSONArray searchResults = null;
                if (purpose.equals("getCategory")) {
                    searchResults = jsonResponse.getJSONArray(GET_CATEGORY_SEARCH_RESULTS);
                } else if (purpose.equals("getValues")) {
                    searchResults = jsonResponse.getJSONArray(GET_VALUES_SEARCH_RESULTS);
                }
                // Cancellation is checked once per entry, so a cancelled task stops publishing
                // partway through and returns null.
                for (int i = 0; i < searchResults.length(); i++) {
                    if (isCancelled()) {
                        return null;
                    }

                    JSONObject result = (JSONObject) searchResults.getJSONObject(i);

                    if (!result.has(ATTR_PAGE_COUNT)) {
                        if (purpose.equals("getCategory")) {
                            String category = result.getString(ATTR_CATEGORY);
                            Population pop = new Population(category);
                            publishProgress(pop);

                        } else if (purpose.equals("getValues")) {
                            // If any one of the keys "1" to "4" is present, all four are read. A
                            // missing one throws, which drops to the catch and returns null, even
                            // though earlier entries were already published.
                            if (result.has("1") || result.has("2") || result.has("3") || result.has("4")) {
                                range1 = result.getString("1");
                                range2 = result.getString("2");
                                range3 = result.getString("3");
                                range4 = result.getString("4");
                                Population pop = new Population("Range", range1, range2, range3, range4);
                                publishProgress(pop);
                            }
                            // Both the area-name key and Total_Sum must be present; an entry can
                            // publish both a Range and a Pop.
                            if (result.has(ATTR_AREANAME) && result.has(ATTR_TOTALSUMPOP)) {
                                String areaName = result.getString(ATTR_AREANAME);
                                String totalSumPop = result.getString(ATTR_TOTALSUMPOP);
                                Population pop = new Population("Pop", areaName, totalSumPop);
                                publishProgress(pop);
                            }

                        }
                    }
                }
                // Results have already been delivered as progress, so an empty Population only
                // signals that the whole response parsed.
                return new Population();
            } catch (Exception e) {
                e.printStackTrace();
            }


        }

        return null;
    }
}
