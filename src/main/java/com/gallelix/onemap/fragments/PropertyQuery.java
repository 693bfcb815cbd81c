/*
 * Builds and drives a menu panel for querying property sale or rental transactions, then hands the
 * chosen criteria to a results fragment. onCreateView inflates the form, wires every listener and
 * seeds defaults: a thirteen-month period list, no price range, and a starting location from the
 * map's location service. The click handlers open the address search, period and price dialogs,
 * and they keep the chosen values in fields. The Go handler reads those fields and the
 * property-type checkboxes into a Bundle for PropertyResult. The "QT" argument ("buy" or "rent")
 * picks the title, about texts and default upper price, so the fragment must be created with an
 * arguments bundle.
 */
package com.gallelix.onemap.fragments;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.esri.android.map.LocationDisplayManager;
import com.esri.core.geometry.Point;
import com.gallelix.onemap.R;
import com.gallelix.onemap.activities.PropertyList;
import com.gallelix.onemap.activities.SearchActivity;
import com.gallelix.onemap.objectmodel.AddressSearchResult;
import com.gallelix.onemap.utilities.AppUtilities;
import com.gallelix.onemap.widgets.MapView;

import java.util.Calendar;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A fragment built on BaseMenu that also acts as the single click listener for the address,
 * period, price, reset and Go buttons, telling them apart by view id in onClick.
 */
public class PropertyQuery extends BaseMenu implements OnClickListener {

	private TextView tvTitle, addressSearchTitle, addressSearch;

	private TextView tv_searchOptions;
	private RadioGroup rg_searchOptions;
	private RadioButton rbtn_by_map, rbtn_by_area, rbtn_property_list, rbtn_about;
	private Spinner spinner_by_map, spinner_by_area;
	private TextView tv_general_location;

	private TextView transactionPeriod, priceRange, aboutPara1, aboutPara2, aboutPara3, about_faq, terms_of_use;
	/**
	 * Thirteen month labels filled in onCreateView, newest first: index 0 is the current month and
	 * index 12 is the same month a year earlier.
	 */
	private String[] monthArr = new String[13];

	/**
	 * Centre point for a by-map search. Go does nothing in by-map mode while this is null. It is
	 * set either from the device location in clearSearch or from an address picked in
	 * SearchActivity.
	 */
	private Point addressSearchPoint;
	private String addressSearchText;

	/**
	 * Raw text from the price dialog; an empty string means that bound is open, and Go then falls
	 * back to a default price.
	 */
	private String priceRangeLow;
	private String priceRangeHigh;
	private String priceRangeText;

	/**
	 * Indexes into monthArr. Since index 0 is the newest month, a valid period has start greater
	 * than end.
	 */
	private int transactionPeriodStart;
	private int transactionPeriodEnd;
	private String transactionPeriodText;

	/** Property Type Checkbox */
	private CheckBox cb_all, cb_private1, cb_private2, cb_private3, cb_hudc, cb_hdb1, cb_hdb2, cb_hdb3, cb_hdb4, cb_hdb5,
			cb_hdb6, cb_hdb7;

	/**
	 * Back-stack tag that is popped, inclusive, before a search and when this fragment is
	 * destroyed.
	 */
	private final String infoTag = SchoolBldInfo.class.getName();
	String queryType = "";
	/**
	 * Holds the id of the last checked search-option radio button, updated by rbtnListener.
	 */
	int prevChoice = R.id.rbtn_by_map;
	
	private LinearLayout aboutll;
	private LinearLayout belowSearchOptionll;
	private LinearLayout supportll;

	@SuppressWarnings("deprecation")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = super.onCreateView(inflater, container, savedInstanceState);

		View tabTop = v.findViewById(R.id.tab_top);
		// Top padding is this height minus the item margin, which keeps the menu content in line
		// with the tab strip.
		int tabHeight = tabTop.getMeasuredHeight();
		int padding = (int) getResources().getDimension(R.dimen.menu_item_margin);

		RelativeLayout rl = (RelativeLayout) v.findViewById(R.id.menu_content);
		rl.setPadding(padding, tabHeight - padding, padding, 0);
		inflater.inflate(R.layout.property_query, rl);
	
		tvTitle = (TextView) v.findViewById(R.id.tvTitle);
		addressSearchTitle = (TextView) v.findViewById(R.id.tv_address_search_title);
		addressSearch = (TextView) v.findViewById(R.id.btn_address_search);
		addressSearch.setOnClickListener(this);
		
		tv_searchOptions = (TextView) v.findViewById(R.id.tv_searchOptions);
		rg_searchOptions = (RadioGroup) v.findViewById(R.id.rg_searchOptions);
		rbtn_by_map = (RadioButton) v.findViewById(R.id.rbtn_by_map);
		rbtn_by_area = (RadioButton) v.findViewById(R.id.rbtn_by_area);
		rbtn_property_list = (RadioButton) v.findViewById(R.id.rbtn_property_list);
		rbtn_about = (RadioButton) v.findViewById(R.id.rbtn_about);
		 
		spinner_by_map = (Spinner) v.findViewById(R.id.spinner_by_map);
		spinner_by_area = (Spinner) v.findViewById(R.id.spinner_by_area);
		tv_general_location = (TextView) v.findViewById(R.id.tv_general_location);
		String linkText = "<a href='http://spring.ura.gov.sg/LAD/ore/property_market/misc/list_of_postal_districts.htm'>View General Location</a>";
        tv_general_location.setText(Html.fromHtml(linkText));
        tv_general_location.setMovementMethod(LinkMovementMethod.getInstance());
		 
        aboutPara1 = (TextView) v.findViewById(R.id.aboutPara1);
		aboutPara2 = (TextView) v.findViewById(R.id.aboutPara2);
		aboutPara3 = (TextView) v.findViewById(R.id.aboutPara3);
		about_faq = (TextView) v.findViewById(R.id.about_faq);
		
        aboutll = (LinearLayout) v.findViewById(R.id.aboutll);
        belowSearchOptionll = (LinearLayout) v.findViewById(R.id.belowSearchOptionll);
        supportll = (LinearLayout) v.findViewById(R.id.supportll);
        
		
        // The QT argument selects the mode. Any value other than "buy" or "rent" leaves the layout
        // defaults and an empty-looking title in place.
        if(getArguments().getString("QT") != null) {
        	queryType = getArguments().getString("QT");
        	RadioButton rbtn = (RadioButton) v.findViewById(R.id.rbtn_property_list);
        	if(queryType.equals("buy")){
        		tvTitle.setText("PropertyPrices");
        		tvTitle.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_property, 0, 0, 0);
        		rbtn.setCompoundDrawablesWithIntrinsicBounds(R.drawable.selector_rbtn_property_list_property, 0, 0, 0);
        		aboutPara1.setText(R.string.popQueryAbout1_property);
        		aboutPara2.setText(R.string.popQueryAbout2_property);
        		aboutPara3.setText(R.string.popQueryAbout3_property);
        		String linkText1 = "<a href='http://www.hdb.gov.sg/fi10/fi10218p.nsf/FI10VStatPgLookup/BB33FResale%20Flat%20PricesFAQ?OpenDocument'>HDB FAQ</a> <a href='http://www.ura.gov.sg/uol/property-market/Retrieve-Property-Data/data-private-residential-properties/private-residential-prop-transactions-caveats-lodged/faqs.aspx'>URA FAQ</a>";
                about_faq.setText(Html.fromHtml(linkText1));
                about_faq.setMovementMethod(LinkMovementMethod.getInstance());
        		
                // The support section is shown only for the "buy" mode and hidden for "rent".
                supportll.setVisibility(View.VISIBLE);
        	}
        	else if(queryType.equals("rent")){
        		tvTitle.setText("RentalQuery");
        		tvTitle.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_rent, 0, 0, 0);
        		rbtn.setCompoundDrawablesWithIntrinsicBounds(R.drawable.selector_rbtn_property_list_rental, 0, 0, 0);
        		aboutPara1.setText(R.string.popQueryAbout1_rental);
        		aboutPara2.setText(R.string.popQueryAbout2_rental);
        		aboutPara3.setText(R.string.popQueryAbout3_rental);
        		String linkText1 = "<a href='http://www.hdb.gov.sg/fi10/fi10218p.nsf/FI10VStatPgLookup/BR12FMarket%20Rental%20RatesFAQ?OpenDocument'>HDB FAQ</a> <a href='http://www.ura.gov.sg/eservices_docs/lad/pmi/PMIFaq.html'>URA FAQ</a>";
                about_faq.setText(Html.fromHtml(linkText1));
                about_faq.setMovementMethod(LinkMovementMethod.getInstance());
        		
                supportll.setVisibility(View.GONE);
        	}
        }
        
        // One listener is shared by all four search-option radio buttons. It fires for both
        // checking and unchecking, so only the newly checked button is acted on.
        OnCheckedChangeListener rbtnListener = new OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if(isChecked) {
					switch (buttonView.getId()) {
					// Choosing the property list launches PropertyList at once. prevLocation stays
					// null when queryType is neither "buy" nor "rent".
					case R.id.rbtn_property_list:
						aboutll.setVisibility(View.GONE);
						belowSearchOptionll.setVisibility(View.VISIBLE);
						
						String prevLocation = null;
						if(queryType.equals("buy")){
							prevLocation = "Property";
						}else if(queryType.equals("rent")){
							prevLocation = "Rental";
						}
						Intent intent = new Intent(AppUtilities.getContext(), PropertyList.class);
						intent.putExtra("prevLocation", prevLocation);
						intent.putExtra("src", "none");
						startActivity(intent);
						break;
					// By-map mode shows the distance spinner and the address picker, and hides the
					// general-location link.
					case R.id.rbtn_by_map:
						aboutll.setVisibility(View.GONE);
						belowSearchOptionll.setVisibility(View.VISIBLE);

						tv_searchOptions.setText("Within(km): ");
						spinner_by_map.setVisibility(View.VISIBLE);
						spinner_by_area.setVisibility(View.GONE);
						
						tv_general_location.setVisibility(View.GONE);
						addressSearchTitle.setVisibility(View.VISIBLE);
						addressSearch.setVisibility(View.VISIBLE);
						break;
					// By-area mode swaps in the postal-district spinner and the location link, and
					// hides the address picker, since no centre point is needed.
					case R.id.rbtn_by_area:
						aboutll.setVisibility(View.GONE);
						belowSearchOptionll.setVisibility(View.VISIBLE);

						tv_searchOptions.setText("Postal District: ");
						spinner_by_map.setVisibility(View.GONE);
						spinner_by_area.setVisibility(View.VISIBLE);
						
						tv_general_location.setVisibility(View.VISIBLE);
						addressSearchTitle.setVisibility(View.GONE);
						addressSearch.setVisibility(View.GONE);
						break;
					case R.id.rbtn_about:
						aboutll.setVisibility(View.VISIBLE);
						belowSearchOptionll.setVisibility(View.GONE);
						break;
					default:
						break;
					}
				
					prevChoice = rg_searchOptions.getCheckedRadioButtonId();
				}
			}
		};
		 
		rbtn_by_map.setOnCheckedChangeListener(rbtnListener);
		rbtn_by_area.setOnCheckedChangeListener(rbtnListener);		
		rbtn_property_list.setOnCheckedChangeListener(rbtnListener);		
		rbtn_about.setOnCheckedChangeListener(rbtnListener);		
		
		transactionPeriod = (TextView) v.findViewById(R.id.btn_transaction_period);
		transactionPeriod.setOnClickListener(this);

		// Builds the month labels by counting back from the current month. For example, if the
		// current month is 2, i=0 gives "Feb-yy", i=1 gives "Jan-yy", and at i=2 month reaches 0,
		// so it wraps to 12 and the year drops by one, giving "Dec" of the previous year.
		Date date = new Date();
		Calendar cal = Calendar.getInstance();
		cal.setTime(date);
		// Calendar months run from 0 to 11, while getMonthString expects 1 to 12.
		int month = cal.get(Calendar.MONTH) + 1; // Since Calendar.MONTH is 0 based
		int year = cal.get(Calendar.YEAR);

		for (int i = 0; i < 13; i++) {
			if (month == 0) {
				month += 12;
				year--;
			}
			// substring(2) keeps the last two digits of a four-digit year.
			monthArr[i] = getMonthString(month) + "-" + Integer.toString(year).substring(2);
			month--;
		}
		// The default period spans all thirteen entries, from the oldest (index 12) to the current
		// month (index 0).
		transactionPeriodStart = 12;
		transactionPeriodEnd = 0;
		transactionPeriodText = monthArr[transactionPeriodStart] + " to " + monthArr[transactionPeriodEnd];
		transactionPeriod.setText(transactionPeriodText);
		
		
		priceRange = (TextView) v.findViewById(R.id.btn_price_range);
		priceRange.setOnClickListener(this);
		priceRangeLow = "";
		priceRangeHigh = "";
		priceRangeText = "None";
		priceRange.setText(priceRangeText);
		
		cb_all = (CheckBox) v.findViewById(R.id.cb_all);
		cb_private1 = (CheckBox) v.findViewById(R.id.cb_private1);
		cb_private2 = (CheckBox) v.findViewById(R.id.cb_private2);
		cb_private3 = (CheckBox) v.findViewById(R.id.cb_private3);
		cb_hudc = (CheckBox) v.findViewById(R.id.cb_hudc);
		cb_hdb1 = (CheckBox) v.findViewById(R.id.cb_hdb1);
		cb_hdb2 = (CheckBox) v.findViewById(R.id.cb_hdb2);
		cb_hdb3 = (CheckBox) v.findViewById(R.id.cb_hdb3);
		cb_hdb4 = (CheckBox) v.findViewById(R.id.cb_hdb4);
		cb_hdb5 = (CheckBox) v.findViewById(R.id.cb_hdb5);
		cb_hdb6 = (CheckBox) v.findViewById(R.id.cb_hdb6);
		cb_hdb7 = (CheckBox) v.findViewById(R.id.cb_hdb7);
		// Select-all box: a click copies its new state onto all eleven type boxes. setChecked
		// calls from code do not fire click listeners, so this does not loop back through
		// cb_listener.
		cb_all.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(cb_all.isChecked()){
					cb_private1.setChecked(true);
					cb_private2.setChecked(true);
					cb_private3.setChecked(true);
					cb_hudc.setChecked(true);
					cb_hdb1.setChecked(true);
					cb_hdb2.setChecked(true);
					cb_hdb3.setChecked(true);
					cb_hdb4.setChecked(true);
					cb_hdb5.setChecked(true);
					cb_hdb6.setChecked(true);
					cb_hdb7.setChecked(true);
				}
				else{		
					cb_private1.setChecked(false);
					cb_private2.setChecked(false);
					cb_private3.setChecked(false);
					cb_hudc.setChecked(false);
					cb_hdb1.setChecked(false);
					cb_hdb2.setChecked(false);
					cb_hdb3.setChecked(false);
					cb_hdb4.setChecked(false);
					cb_hdb5.setChecked(false);
					cb_hdb6.setChecked(false);
					cb_hdb7.setChecked(false);
				}
			}
		});
		// Keeps cb_all in step with the individual boxes: it becomes checked only when all eleven
		// are checked, and unchecked as soon as any one is cleared.
		OnClickListener cb_listener = new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(cb_private1.isChecked() && cb_private2.isChecked() && cb_private3.isChecked() && cb_hudc.isChecked() && cb_hdb1.isChecked() && cb_hdb2.isChecked() && cb_hdb3.isChecked() && cb_hdb4.isChecked() && cb_hdb5.isChecked() && cb_hdb6.isChecked() && cb_hdb7.isChecked()){
					cb_all.setChecked(true);
				}
				else{
					cb_all.setChecked(false);
				}					
			}
		};		
		cb_private1.setOnClickListener(cb_listener);
		cb_private2.setOnClickListener(cb_listener);
		cb_private3.setOnClickListener(cb_listener);
		cb_hudc.setOnClickListener(cb_listener);
		cb_hdb1.setOnClickListener(cb_listener);
		cb_hdb2.setOnClickListener(cb_listener);
		cb_hdb3.setOnClickListener(cb_listener);
		cb_hdb4.setOnClickListener(cb_listener);
		cb_hdb5.setOnClickListener(cb_listener);
		cb_hdb6.setOnClickListener(cb_listener);
		cb_hdb7.setOnClickListener(cb_listener);
		
		v.findViewById(R.id.btn_find_property).setOnClickListener(this);
		
		// On a fresh view with no location chosen yet, the device location is tried. A view
		// recreated after a pick keeps the earlier address text.
		if (addressSearchPoint == null) {
			clearSearch();
		} else {
			addressSearch.setText(addressSearchText);
		}
		
		terms_of_use = (TextView) v.findViewById(R.id.terms_of_use);
		String linkText1 = "By clicking Go I accept the <br/><a href='http://www.onemap.sg/tncHDB_URA.html'>terms of use</a>";
		terms_of_use.setText(Html.fromHtml(linkText1));
		terms_of_use.setMovementMethod(LinkMovementMethod.getInstance());
		
		return v;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// When the fragment is destroyed but the activity carries on, the info fragments stacked
		// under infoTag are removed too, so none are left behind without this menu.
		if (!getActivity().isFinishing()) {
			getFragmentManager().popBackStackImmediate(infoTag, FragmentManager.POP_BACK_STACK_INCLUSIVE);
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Each resume resets the search option to by-map, which in turn fires rbtnListener to set
		// up the by-map layout.
		rbtn_by_map.setChecked(true);
	}

	/**
	 * Resets the location to the hint text, then uses the map's current location fix when one
	 * exists. If no fix is available, addressSearchPoint keeps whatever value it had before.
	 */
	private void clearSearch() {
		addressSearchText = getString(R.string.hint_schbld_location);
		MapView mMapView = (MapView) getActivity().findViewById(R.id.mMapView);
		LocationDisplayManager locationService = mMapView.getLocationDisplayManager();
		if (locationService != null) {
			Point p = locationService.getPoint();
			if (p != null) {
				addressSearchPoint = p;
				addressSearchText = getString(R.string.my_location);
			}
		}
		addressSearch.setText(addressSearchText);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 1001 matches the request code used when SearchActivity is started from the address
		// button. A result without data is ignored.
		if (requestCode == 1001) {
			if (data != null) {
				String jsonResult = data.getStringExtra("SearchResults");
				try {
					JSONObject json = new JSONObject(jsonResult);
					AddressSearchResult result = new AddressSearchResult();
					result.fromJson(json);

					addressSearchText = result.getSearchVal();
					addressSearchPoint = result.getPoint();
					addressSearch.setText(addressSearchText);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	}

	@Override
	public void onClick(View v) {
		v.performHapticFeedback(1);
		LayoutInflater layoutInflater = LayoutInflater.from(getActivity());
		switch (v.getId()) {
			case R.id.btn_address_search:
			{
				Intent intent = new Intent(getActivity(), SearchActivity.class);
				intent.putExtra("requestCode", 1001);
				startActivityForResult(intent, 1001);
			}
				break;
			
			case R.id.btn_transaction_period: {			
				View periodView = layoutInflater.inflate(R.layout.property_period, null);
				// Both spinners share one adapter over monthArr, so a spinner position is the same
				// as a monthArr index.
				ArrayAdapter<String> spinnerData = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_item, monthArr);
				final Spinner spin_periodStart, spin_periodEnd;
				spin_periodStart = (Spinner) periodView.findViewById(R.id.property_period_start);
				spin_periodEnd = (Spinner) periodView.findViewById(R.id.property_period_end);
				spin_periodStart.setAdapter(spinnerData);
				spin_periodEnd.setAdapter(spinnerData);
				spin_periodStart.setSelection(transactionPeriodStart);
				spin_periodEnd.setSelection(transactionPeriodEnd);
				
				DialogInterface.OnClickListener periodClicklistener = new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (which == DialogInterface.BUTTON_POSITIVE) {
							// Start must be strictly older, which means a higher index than end.
							// For example, start 5 with end 2 is accepted, while 2 with 5, or 3
							// with 3, shows "Invalid Period" and keeps the old period.
							if (spin_periodStart.getSelectedItemPosition() > spin_periodEnd.getSelectedItemPosition()) {
								transactionPeriodStart = spin_periodStart.getSelectedItemPosition();
								transactionPeriodEnd = spin_periodEnd.getSelectedItemPosition();
								transactionPeriodText = monthArr[transactionPeriodStart] + " to " + monthArr[transactionPeriodEnd];
								transactionPeriod.setText(transactionPeriodText);	
							} else {
								AppUtilities.showToast("Invalid Period");
							}
						}	
					}
				};
				AppUtilities.showDialog(periodView, "Ok", "Cancel", periodClicklistener, true);

			}
				break;
			
			case R.id.btn_price_range: {	
				View priceView = layoutInflater.inflate(R.layout.property_price, null);
				final EditText et_priceLow = (EditText) priceView.findViewById(R.id.property_priceLow);
				final EditText et_priceHigh = (EditText) priceView.findViewById(R.id.property_priceHigh);
				et_priceLow.setText(priceRangeLow);
				et_priceHigh.setText(priceRangeHigh);
				 
				DialogInterface.OnClickListener priceClicklistener = new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							if(which == DialogInterface.BUTTON_POSITIVE) {
								String lowStr = et_priceLow.getText() + "";
							    String highStr = et_priceHigh.getText() + "";
							    // A blank field becomes -1 so it can be treated as an open bound.
							    // Any parsed value at or below -1 is treated the same as blank.
							    double low = !(lowStr.equals("")) ? Double.parseDouble(lowStr) : -1;
							    double high = !(highStr.equals("")) ? Double.parseDouble(highStr) : -1;
							    
								// Four outcomes: both bounds open means no filter; only high set
								// gives "Less than"; only low set gives "More than"; both set must
								// satisfy low < high, so 500 and 500 is rejected with a toast.
								if(low <= -1 && high <= -1) {
									priceRangeLow = "";
									priceRangeHigh = "";
									priceRangeText = "None";
									priceRange.setText(priceRangeText);
								}
								else if (low <= -1) {
									priceRangeLow = "";
									priceRangeHigh = highStr;
									priceRangeText = "Less than $" + highStr;
									priceRange.setText(priceRangeText);	
								}
								else if (high <= -1) {
									priceRangeLow = lowStr;
									priceRangeHigh = "";
									priceRangeText = "More than $" + lowStr;
									priceRange.setText(priceRangeText);									
								}
								else if (low >= high) {
									AppUtilities.showToast("Invalid Price Range");
								}
								else {
									priceRangeLow = lowStr;
									priceRangeHigh = highStr;
									priceRangeText = "$" + lowStr + " to $" + highStr;
									priceRange.setText(priceRangeText);					    
								}
							}							
						}
					};			
				AppUtilities.showDialog(priceView, "Ok", "Cancel", priceClicklistener, true);
			}
				break;

			case R.id.btn_reset_all :{
				clearSearch();
			}
				break;
			
			/** Search */
			case R.id.btn_find_property: {
				// The search runs only in by-map mode with a known point, or in by-area mode.
				// Otherwise the click does nothing.
				if ((rbtn_by_map.isChecked() && addressSearchPoint != null) || rbtn_by_area.isChecked()) {
					getFragmentManager().popBackStackImmediate(infoTag, FragmentManager.POP_BACK_STACK_INCLUSIVE);
					
					// Each checked box appends its code plus a comma, and the trailing comma is
					// cut off afterwards. For example, private1 and private3 give "L,E," and then
					// "L,E". The hudc box contributes "08" to the hdb list.
					String privateType = "";
					String hdbType = "";
					if(cb_private1.isChecked())
						privateType += "L,";
					if(cb_private2.isChecked())
						privateType += "N,";
					if(cb_private3.isChecked())
						privateType += "E,";
					if(cb_hdb1.isChecked())
						hdbType += "01,";
					if(cb_hdb2.isChecked())
						hdbType += "02,";
					if(cb_hdb3.isChecked())
						hdbType += "03,";
					if(cb_hdb4.isChecked())
						hdbType += "04,";
					if(cb_hdb5.isChecked())
						hdbType += "05,";
					if(cb_hdb6.isChecked())
						hdbType += "06,";
					if(cb_hdb7.isChecked())
						hdbType += "07,";
					if(cb_hudc.isChecked())
						hdbType += "08,";
					
					if(privateType.length() > 0)
						privateType = privateType.substring(0, privateType.length() - 1);
					if(hdbType.length() > 0)
						hdbType = hdbType.substring(0, hdbType.length() - 1);
					
					Bundle args = new Bundle();
					args.putString("QT", queryType);
					String searchOption = "", optionValue = "";
					if(rbtn_by_map.isChecked()) {
						searchOption = "map"; 
						optionValue = String.valueOf(spinner_by_map.getSelectedItem());
						// The centre point is sent as "x,y" taken from the map point's
						// coordinates.
						args.putString("cp", addressSearchPoint.getX() + "," + addressSearchPoint.getY());
					}
					else if(rbtn_by_area.isChecked()) {
						searchOption = "area";
						optionValue = String.valueOf(spinner_by_area.getSelectedItem());
					}
					
					args.putString("U", privateType);
					args.putString("H", hdbType);
					args.putString("stp", monthArr[transactionPeriodStart]);
					args.putString("etp", monthArr[transactionPeriodEnd]);
					args.putString("searchOption", searchOption);
					args.putString("optionValue", optionValue);
					// Open bounds are replaced with defaults: the lower bound becomes "1", and the
					// upper bound becomes "100000000" for buy or "10000" for rent. No "eprice" is
					// added if queryType is neither.
					if(priceRangeLow.equals("")) 
						args.putString("sprice", "1");
					else
						args.putString("sprice", priceRangeLow);
					if(priceRangeHigh.equals("")) {
						if(queryType.equals("buy"))
							args.putString("eprice", "100000000");
						else if(queryType.equals("rent"))
							args.putString("eprice", "10000");
					}
					else
						args.putString("eprice", priceRangeHigh);
					// The price label exactly as shown on the button, for example "None" or "$100
					// to $200".
					args.putString("PriceText", priceRange.getText() + "");
					
					// At least one type code is required. The earlier back-stack pop still happens
					// even when this check fails.
					if (privateType.equals("") && hdbType.equals("")) {
						AppUtilities.showToast("Please select at least 1 Property Type.");
					}
					else {
						// Replaces this menu with PropertyResult in the menu container, tagged by
						// class name and added to the back stack so Back returns to the form.
						FragmentTransaction fragTransaction = getFragmentManager().beginTransaction();
						PropertyResult frag = new PropertyResult();
						frag.setArguments(args);
						String tag = frag.getClass().getName();
						fragTransaction.replace(R.id.menuContainer, frag, tag);
						fragTransaction.addToBackStack(tag);
						fragTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
						fragTransaction.commit();
					}
				}
			}
				break;

			default:
				break;
		}
	}

	/**
	 * Maps 1 to 12 onto three-letter month names; any other value gives an empty string.
	 */
	public String getMonthString(int month) {
		String monthStr = "";
		switch (month) {
			case 1:
				monthStr = "Jan";
				break;
			case 2:
				monthStr = "Feb";
				break;
			case 3:
				monthStr = "Mar";
				break;
			case 4:
				monthStr = "Apr";
				break;
			case 5:
				monthStr = "May";
				break;
			case 6:
				monthStr = "Jun";
				break;
			case 7:
				monthStr = "Jul";
				break;
			case 8:
				monthStr = "Aug";
				break;
			case 9:
				monthStr = "Sep";
				break;
			case 10:
				monthStr = "Oct";
				break;
			case 11:
				monthStr = "Nov";
				break;

			case 12:
				monthStr = "Dec";
				break;
			default:
				break;
		}
		return monthStr;
	}
}
