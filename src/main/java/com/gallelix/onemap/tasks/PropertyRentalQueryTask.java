/*
 * Builds a rental query from search filters, sends it to one of two rental endpoints, and turns
 * the JSON rows into Property objects. The public execute method picks the property source and
 * chooses between a point search (location plus buffer) and a postal district search. It stores
 * propertyType and, for an area search, postalDistrictValue; doInBackground later reads both to
 * pick the endpoint and the attributes each row must carry. doInBackground puts the token and
 * callback first, sends a GET, publishes each complete row as progress and bumps the matching
 * counter. It returns an empty Property when the loop finishes, or null on cancellation or any
 * failure.
 */
package com.gallelix.onemap.tasks;

import android.util.Log;

import com.gallelix.onemap.listeners.TaskListener;
import com.gallelix.onemap.objectmodel.Property;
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

public class PropertyRentalQueryTask extends
		BaseTask<NameValuePair, Property, Property> {
	// URL of the services API
	public static final String URL_RENTAL = "http://www.onemap.sg/RQAPI/Service1.svc/RetrievePropertiesByPOI";
	/**
	 * Used instead of URL_RENTAL once postalDistrictValue has been set by an area search.
	 */
	public static final String URL_RENTAL_AREA = "http://www.onemap.sg/RQAPI/Service1.svc/RetrievePropertiesByPD";

	// Token for the rental query service
	public static final String RENTAL_TOKEN = "YOUR_RENTAL_TOKEN";

	// Callback parameter sent along with every request
	public static final String PARAM_CALLBACK = "callback";
	public static final String VALUE_CALLBACK = "{callback}";

	// Search radius around the point, in metres
	public static final String PARAM_BUFFER = "buffer";
	/**
	 * Fallback buffer when the map search distance is not one of the listed values.
	 */
	public static final String VALUE_BUFFER = "1000";

	// POI is used when searching by point
	public static final String PARAM_POINT = "POI";
	// pd is used when searching by postal district
	public static final String PARAM_PDVALUE = "pd";

	// Query filters
	public static final String PARAM_TYPE = "PropType";
	public static final String PARAM_FROMDATE = "fromdate";
	public static final String PARAM_TODATE = "todate";
	public static final String PARAM_LOWPRICE = "minprice";
	public static final String PARAM_HIGHPRICE = "maxprice";
	public static final String PARAM_SOURCE = "Propsrc";
	/**
	 * Set by execute to PRIVATETYPE or HDBTYPE; doInBackground reads it to decide which attributes
	 * a row must carry, so execute has to run first.
	 */
	private String propertyType;
	public static final String PRIVATETYPE = "U";
	public static final String HDBTYPE = "H";
	/**
	 * Starts null; an area search stores the district here, which switches doInBackground to
	 * URL_RENTAL_AREA.
	 */
	private String postalDistrictValue = null;

	/**
	 * Response attributes read from each row; X and Y are joined as "X,Y" to form the geo
	 * coordinate.
	 */
	public static final String ATTR_X = "X_ADDR";
	public static final String ATTR_Y = "Y_ADDR";
	public static final String ATTR_POSTAL = "PC";
	public static final String ATTR_TYPE = "PROPTYPE";
	// PrivateType
	public static final String ATTR_BLOCK = "PROJNAME";
	public static final String ATTR_ROAD = "STRTNAME";
	// HDBType
	public static final String ATTR_ADDRESS = "ADDRESS";

	// Name of the attribute which contains all the results
	public static final String PROPERTY_SEARCH_RESULTS = "Data";
	/**
	 * Counts of private and HDB rows published; doInBackground only ever increments them.
	 */
	public int counthdb = 0;
	public int countprivate = 0;

	public PropertyRentalQueryTask(TaskListener callback) {
		setTaskListener(callback);
	}

	/**
	 * proptypeID "Private" selects source U and any other value selects H. searchOption "map"
	 * sends POI, the filters and a buffer; "area" sends the filters and then pd; any other option
	 * starts nothing. proptypeID, searchOption and searchString must be non-null because equals is
	 * called on them.
	 */
	public void execute(String locationSearched, String propType,
			String fromDate, String toDate, String minPrice, String maxPrice,
			String proptypeID, String searchOption, String searchString) {
		NameValuePair locPair = null;

		NameValuePair propertyTypes = new BasicNameValuePair(PARAM_TYPE,
				propType);
		NameValuePair priceTypeOn = new BasicNameValuePair(PARAM_FROMDATE,
				fromDate);
		NameValuePair priceTypeEnd = new BasicNameValuePair(PARAM_TODATE,
				toDate);
		NameValuePair priceLow = new BasicNameValuePair(PARAM_LOWPRICE,
				minPrice);
		NameValuePair priceHigh = new BasicNameValuePair(PARAM_HIGHPRICE,
				maxPrice);
		NameValuePair propPair = null;

		if (proptypeID.equals("Private")) {
			propertyType = PRIVATETYPE;
		} else {
			propertyType = HDBTYPE;
		}
		Log.i("PropertyRentalQuery", "SearchOption: " + searchOption);
		Log.i("PropertyRentalQuery", "optionValue: " + searchString);

		NameValuePair proptypeType = new BasicNameValuePair(PARAM_SOURCE,
				propertyType);

		// The parameter order differs between branches: map puts the location first and the buffer
		// last, while area puts pd last. Both lists reach the query string in that order, after
		// the token and callback.
		if (searchOption.equals("map")) {

			locPair = new BasicNameValuePair(PARAM_POINT, locationSearched);

			String distValue = searchString;
			// Only "1", "1.5" and "2" map to their own buffer in metres, e.g. "1.5" becomes 1500.
			// Any other value uses VALUE_BUFFER.
			if (distValue.equals("1")) {
				propPair = new BasicNameValuePair(PARAM_BUFFER, "1000");
			} else if (distValue.equals("1.5")) {
				propPair = new BasicNameValuePair(PARAM_BUFFER, "1500");
			} else if (distValue.equals("2")) {
				propPair = new BasicNameValuePair(PARAM_BUFFER, "2000");
			} else {
				propPair = new BasicNameValuePair(PARAM_BUFFER, VALUE_BUFFER);
			}

			// Hands the pairs to the inherited varargs execute, which leads to doInBackground.
			execute(locPair, propertyTypes, priceTypeOn, priceTypeEnd,
					priceLow, priceHigh, proptypeType, propPair);

		} else if (searchOption.equals("area")) {
			locPair = new BasicNameValuePair(PARAM_PDVALUE, searchString);

			// Setting this makes doInBackground use URL_RENTAL_AREA for the request.
			postalDistrictValue = searchString;

			execute(propertyTypes, priceTypeOn, priceTypeEnd, priceLow,
					priceHigh, proptypeType, locPair);
		}
	}

	@Override
	protected Property doInBackground(NameValuePair... params) {
		// With no parameters the task cancels itself and returns null without sending any request.
		if (params == null || params.length == 0) {
			cancel(true);
		} else {
			List<NameValuePair> URLparams = new LinkedList<NameValuePair>();
			// The token and callback always come first in the query string, ahead of the caller's
			// pairs.
			URLparams.add(new BasicNameValuePair("token", RENTAL_TOKEN));
			URLparams.add(new BasicNameValuePair(PARAM_CALLBACK, VALUE_CALLBACK));

			for (NameValuePair param : params) {
				URLparams.add(param);
			}

			// Format the parameters to sent to server
			String paramString = URLEncodedUtils.format(URLparams, "utf-8");

			// Add the parameters to get request
			String URL = null;
			// A non-null district means an area search has run on this task.
			if (postalDistrictValue == null) {
				URL = URL_RENTAL + "?" + paramString;
			} else {
				URL = URL_RENTAL_AREA + "?" + paramString;
			}

			// Connect to the server for the response
			HttpClient httpclient = ServerUtilities.getDefaultClient();
			final HttpGet httpGet = new HttpGet(URL);

			ResponseHandler<String> responseHandler = new BasicResponseHandler();
			String response;
			try {
				// BasicResponseHandler returns the body as a string and throws for status codes of
				// 300 or more, which lands in the catch below.
				response = httpclient.execute(httpGet, responseHandler);
				JSONObject responseObject = new JSONObject(response);
				System.out.println(responseObject);
				// A response without a Data array throws here and ends the task with null.
				JSONArray searchResults = responseObject
						.getJSONArray(PROPERTY_SEARCH_RESULTS);

				for (int i = 0; i < searchResults.length(); i++) {
					// Checked on every row so a cancelled task stops publishing and returns null.
					if (isCancelled()) {
						return null;
					}

					JSONObject object = searchResults.getJSONObject(i);

					// Check if its a json object carrying page result info or
					// search result
					if (!object.has("PageCount")) {
						Property property;
						/*
						 * Private Property Result, either a condo or landed
						 * property
						 */

						if (propertyType.equals(PRIVATETYPE)) {
							// Rows missing any of these six attributes are dropped without being
							// published or counted.
							if (object.has(ATTR_X) && object.has(ATTR_Y)
									&& object.has(ATTR_BLOCK)
									&& object.has(ATTR_ROAD)
									&& object.has(ATTR_POSTAL)
									&& object.has(ATTR_TYPE)) {

								String streetname = object
										.getString(ATTR_ROAD);
								// For example, X_ADDR 28000.5 and Y_ADDR 35000.2 give
								// "28000.5,35000.2".
								String geo_coord = object.getString(ATTR_X)
										+ ","
										+ object.getString(ATTR_Y);
								String postalCode = object
										.getString(ATTR_POSTAL);
								String blockNumber = object
										.getString(ATTR_BLOCK);
								String PropertyType = object.getString(ATTR_TYPE);
								property = new Property(streetname,
										geo_coord, PropertyType,
										postalCode, blockNumber);

								publishProgress(property);
								countprivate = countprivate + 1;
							}
						}

						/* HDB Property Result */
						else {
							if (object.has(ATTR_X) && object.has(ATTR_Y)
									&& object.has(ATTR_ADDRESS)
									&& object.has(ATTR_POSTAL)
									&& object.has(ATTR_TYPE)) {

								// HDB rows carry no street name, so an empty string is passed to
								// Property.
								String streetname = "";

								String geo_coord = object.getString(ATTR_X)
										+ ","
										+ object.getString(ATTR_Y);
								String postalCode = object
										.getString(ATTR_POSTAL);
								String blockNumber = object
										.getString(ATTR_ADDRESS);

								// Keep only the part of the address before the first comma
								if (blockNumber.indexOf(",") != -1) {
									// For example, "123 Some Street, Singapore" becomes "123 Some
									// Street"; an address without a comma is kept whole.
									blockNumber = blockNumber.substring(0,
											blockNumber.indexOf(","));
								}

								String PropertyType = object.getString(ATTR_TYPE);
								property = new Property(streetname,
										geo_coord, PropertyType,
										postalCode, blockNumber);

								publishProgress(property);
								counthdb = counthdb + 1;
							}

						}

					}
				}
				// A new Property marks normal completion, even when no row matched.
				return new Property();
			} catch (Exception e) {
				// Any network, status or JSON error is printed and falls through to return null,
				// the same value a cancelled task returns.
				e.printStackTrace();
			}
		}
		return null;
	}
}
