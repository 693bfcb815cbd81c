package com.gallelix.onemap.tasks;

import com.gallelix.onemap.listeners.TaskListener;
import com.gallelix.onemap.objectmodel.AddressSearchResult;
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
 * Class that retrieves the search result
 */
public class AddressSearchTask extends BaseTask<String, AddressSearchResult, Integer> {
	/**
	 * Page number sent as the rset query parameter. It starts at 1 and is read only when
	 * doInBackground builds the URL, so set it before execute.
	 */
	private int rset=1;
	private String param;
	public void setPage(int pg){
		this.rset = pg;
	}
	public int getPage(){
		return rset;
	}
	public String getParam(){
		return param;
	}
	private boolean pageEnd;
	public AddressSearchTask(TaskListener callback) {
		setTaskListener(callback);
	}
	/**
	 * @param isPageEnd sets whether current page is end
	 */
	public void isPageEnd(boolean isPageEnd){
		pageEnd = isPageEnd;
	}
	/**
	 * @return whether current page is end
	 */
	public boolean isPageEnd(){
		return pageEnd;
	}
	
	@Override
	protected Integer doInBackground(String... params) {

		// With no search text nothing is sent; the task cancels itself and yields no page count.
		if (params == null || params.length == 0) {
			cancel(true);
			return null;
		}
		
		// cancel(true) interrupts this sleep; the task then returns null without sending a
		// request.
		try {
			//delay so user can finish typing
			Thread.sleep(1500);
		} catch (InterruptedException e1) {
			e1.printStackTrace();
			return null;
		}
		
		// Kept so getParam reports the text of the last search that got past the delay.
		param = params[0];
		//build up clause, escaping quotes in the search text
		String wc = "searchVal LIKE '$" + String.valueOf(param).replace("'", "''") + "$'";

		// Create the request parameters
		List<NameValuePair> URLparams = new LinkedList<NameValuePair>();
		// The token must stay first: the log line drops index 0 with subList(1, size) to keep it
		// out of the output.
		URLparams.add(new BasicNameValuePair("token",
				"YOUR_ONEMAP_TOKEN"));
		URLparams.add(new BasicNameValuePair("otptFlds", AddressSearchResult
				.getOtptFlds()));
		URLparams.add(new BasicNameValuePair("wc", wc));
		URLparams.add(new BasicNameValuePair("returnGeom", "1"));
		URLparams.add(new BasicNameValuePair("rset",""+rset));

		// Construct the Search URL
		String paramString = URLEncodedUtils.format(URLparams, "utf-8");
		String url = "http://www.onemap.sg/API/services.svc/basicSearch?"
				+ paramString;
		
		// log the parameters without the token
		System.out.println("paramString: "+URLEncodedUtils.format(URLparams.subList(1, URLparams.size()), "utf-8"));

		// Get the client
		HttpClient client = ServerUtilities.getDefaultClient();
		HttpGet get = new HttpGet(url);
		int pageCount=0;

		// Create a response handler
		ResponseHandler<String> handler = new BasicResponseHandler();

		try {
			String response = client.execute(get, handler);
			JSONObject jsonResponse = new JSONObject(response);
			JSONArray searchResults = jsonResponse
					.getJSONArray("SearchResults");

			// An entry with PageCount only carries the page total and is never published; every
			// other entry is parsed as an address.
			for (int i = 0; i < searchResults.length(); i++) {
				// Handle cancelled task
				if (isCancelled())
					return null;

				// Get the result object
				JSONObject jsonResult = searchResults.getJSONObject(i);
				if(jsonResult.has("PageCount")){
					//page count entry
					pageCount = jsonResult.getInt("PageCount");
				}else{
					AddressSearchResult result = new AddressSearchResult();
					if (result.fromJson(jsonResult)) {
						System.out.println(jsonResult);
						publishProgress(result);
					}
				}
			}
			// Null means no PageCount above zero was seen, or the request or JSON parsing failed.
			return pageCount > 0 ? pageCount : null;
		} catch (Exception ex) {
			ex.printStackTrace();
			return null;
		}
	}
}
