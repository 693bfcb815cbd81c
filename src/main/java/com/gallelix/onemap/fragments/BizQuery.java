/*
 * Lets the user look up businesses either around a location on the map or by name. In map mode,
 * the location comes from a search screen or from the device position, the distance comes from a
 * spinner and the categories from checkboxes; these are packed into query strings and handed to a
 * BizDisplayInfoTask. That task reports back through the TaskListener callbacks, which draw a
 * circle and a count label per result on two static graphics layers, zoom the map and push an info
 * fragment. Tapping a circle opens BizQueryMap with that point's coordinates. In name mode, a
 * BizGetByNameF fragment replaces the menu content instead. The fragment takes over the map's
 * single-tap listener in onCreate and gives it back in onDestroy, so those two calls must stay
 * paired.
 */
package com.gallelix.onemap.fragments;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.HapticFeedbackConstants;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.esri.android.map.GraphicsLayer;
import com.esri.android.map.LocationDisplayManager;
import com.esri.android.map.event.OnLongPressListener;
import com.esri.android.map.event.OnSingleTapListener;
import com.esri.core.geometry.Geometry;
import com.esri.core.geometry.Point;
import com.esri.core.map.Graphic;
import com.esri.core.symbol.SimpleMarkerSymbol;
import com.esri.core.symbol.TextSymbol;
import com.gallelix.onemap.R;
import com.gallelix.onemap.activities.BizDetailsList;
import com.gallelix.onemap.activities.BizQueryMap;
import com.gallelix.onemap.activities.SearchActivity;
import com.gallelix.onemap.listeners.TaskListener;
import com.gallelix.onemap.objectmodel.AddressSearchResult;
import com.gallelix.onemap.objectmodel.BizDetails;
import com.gallelix.onemap.objectmodel.BizIndustryCategoryCodes;
import com.gallelix.onemap.sqlite.BizDBHandler;
import com.gallelix.onemap.tasks.BizDisplayInfoTask;
import com.gallelix.onemap.utilities.AppUtilities;
import com.gallelix.onemap.utilities.MapUtilities;
import com.gallelix.onemap.widgets.MapView;
import com.gallelix.onemap.widgets.SlidingMenu;

import org.json.JSONException;
import org.json.JSONObject;

public class BizQuery extends BaseMenuPropRentResult implements View.OnClickListener, TaskListener,
 AbsListView.OnScrollListener, AdapterView.OnItemClickListener, OnSingleTapListener, OnLongPressListener {
    
    /**
     * Mode selectors. The by-map and by-name buttons set selectedMode, the list button opens
     * another activity, and the about button only swaps panels.
     */
    private RadioButton rbtn_by_map, rbtn_by_name, rbtn_biz_list, rbtn_about;
    private LinearLayout ll_about, ll_below_search_option, ll_by_map, ll_by_name;
    private ProgressBar map_progressBar;
    private TextView addressSearch, btn_reset, btn_search, terms_of_use;
    /**
     * The bizQMap fields hold the parameters of the last map query as sent to the task. The point
     * is "x|y", the distance is the spinner text, the code is the quoted category list or "All",
     * and the status is always "Live".
     */
    private String addressSearchText, bizQMapPoint, bizQMapDist, bizQMapCode, bizQMapStatus;
    /**
     * Centre of the map query. While it is null the by-map search cannot start. It is kept across
     * view recreation, so onCreateView can restore its label.
     */
    private Point addressSearchPoint;
    private Spinner spinner_by_map;
    /**
     * cb_all mirrors the other 22 boxes. Clicking it sets all of them, and clicking any one of
     * them rechecks whether all 22 are on.
     */
    private CheckBox cb_all, cb_AAFSA, cb_AOETOAB, cb_AOHAEODP, cb_AASSA, cb_AAF, cb_AEAR, cb_C, cb_E,
     cb_EGAACS, cb_FAIA, cb_HASS, cb_IAC, cb_M, cb_MAQ, cb_OSA, cb_PSATA, cb_PAAD, cb_REA, cb_TAS,
      cb_WSSWMARA, cb_WART, cb_O;

    private EditText et_business_name;
    /**
     * Tag of the back-stack entry popped inclusively before each map search. It is the class name
     * of SchoolBldInfo.
     */
    private final String infoTag = SchoolBldInfo.class.getName();
    /**
     * Number of BizDetails markers drawn in the current task run. It is reset in onPreExecute and
     * read in onPostExecute to choose between zooming and a "not found" toast.
     */
    private int numOfBiz;
    private SlidingMenu slidingMenu;
    public static BizDBHandler bizDB;
    public static MapView mMapView;
    public static GraphicsLayer bizLocationLayer, bizLocationNumLayer;
    private BizDisplayInfoTask bizDisTask;
    /**
     * Last marker point added in onProgressUpdate. With several results, the map zooms to
     * whichever arrived last.
     */
    Point toZoomPoint = null;
    /**
     * Coordinates parsed from the most recent BizDetails. They are overwritten for each result.
     */
    private double bizQMapUnitX;
    private double bizQMapUnitY;
    /**
     * Listener that was on the map before this fragment took it over. onDestroy puts it back.
     */
    private OnSingleTapListener prevSingleTapListener;
    /**
     * Current search mode. It is compared with BY_MAP (0) and BY_NAME (1) in onResume to re-check
     * the matching radio button. Opening the business list does not change it.
     */
    int selectedMode = 0;
    int BY_MAP = 0;
    int BY_NAME = 1;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.showMenuButton(true, 1);
        slidingMenu = (SlidingMenu)getActivity().findViewById(R.id.mScrollView);
        mMapView = (MapView)getActivity().findViewById(R.id.mMapView);
        // The two layers and the map view are static, so they are shared with other classes and
        // outlive the view. onDestroy empties both layers and removes them from the map.
        bizLocationLayer = new GraphicsLayer();
        mMapView.addLayer(bizLocationLayer);
        bizLocationNumLayer = new GraphicsLayer();
        mMapView.addLayer(bizLocationNumLayer);
        // The old tap listener must be saved before replacing it, otherwise onDestroy would have
        // nothing to restore.
        prevSingleTapListener = mMapView.getOnSingleTapListener();
        mMapView.setOnSingleTapListener(this);
        
        // Static handle, so other classes can reach the same database handler through this class.
        bizDB = new BizDBHandler(AppUtilities.getContext());
        
        map_progressBar = (ProgressBar) getActivity().findViewById(R.id.progressBar);
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = super.onCreateView(inflater, container, savedInstanceState);
        
        View tabTop = v.findViewById(R.id.tab_top);
        // The top padding is the tab height minus the margin, so the content starts just under the
        // tabs. For example, a 120 px tab and a 16 px margin give 104 px of top padding.
        int tabHeight = tabTop.getMeasuredHeight();
        int padding = (int) getResources().getDimension(R.dimen.menu_item_margin);
        
        RelativeLayout rl = (RelativeLayout) v.findViewById(R.id.menu_content);
        rl.setPadding(padding, tabHeight - padding, padding, 0);
        
        inflater.inflate(R.layout.biz_query, rl);
        
        rbtn_by_map = (RadioButton) v.findViewById(R.id.rbtn_by_map);
        rbtn_by_name = (RadioButton) v.findViewById(R.id.rbtn_by_name);
        rbtn_biz_list = (RadioButton) v.findViewById(R.id.rbtn_biz_list);
        rbtn_about = (RadioButton) v.findViewById(R.id.rbtn_about);
        ll_about = (LinearLayout) v.findViewById(R.id.ll_about);
        ll_below_search_option = (LinearLayout) v.findViewById(R.id.ll_below_search_option);

        ll_by_map = (LinearLayout) v.findViewById(R.id.ll_by_map);
        addressSearch = (TextView) v.findViewById(R.id.btn_address_search);
        addressSearch.setOnClickListener(this);

        spinner_by_map = (Spinner) v.findViewById(R.id.spinner_by_map);

        cb_all = (CheckBox) v.findViewById(R.id.cb_all);
        cb_AAFSA = (CheckBox) v.findViewById(R.id.cb_AAFSA);
        cb_AOETOAB = (CheckBox) v.findViewById(R.id.cb_AOETOAB);
        cb_AOHAEODP = (CheckBox) v.findViewById(R.id.cb_AOHAEODP);
        cb_AASSA = (CheckBox) v.findViewById(R.id.cb_AASSA);
        cb_AAF = (CheckBox) v.findViewById(R.id.cb_AAF);
        cb_AEAR = (CheckBox) v.findViewById(R.id.cb_AEAR);
        cb_C = (CheckBox) v.findViewById(R.id.cb_C);
        cb_E = (CheckBox) v.findViewById(R.id.cb_E);
        cb_EGAACS = (CheckBox) v.findViewById(R.id.cb_EGAACS);
        cb_FAIA = (CheckBox) v.findViewById(R.id.cb_FAIA);
        cb_HASS = (CheckBox) v.findViewById(R.id.cb_HASS);
        cb_IAC = (CheckBox) v.findViewById(R.id.cb_IAC);
        cb_M = (CheckBox) v.findViewById(R.id.cb_M);
        cb_MAQ = (CheckBox) v.findViewById(R.id.cb_MAQ);
        cb_OSA = (CheckBox) v.findViewById(R.id.cb_OSA);
        cb_PSATA = (CheckBox) v.findViewById(R.id.cb_PSATA);
        cb_PAAD = (CheckBox) v.findViewById(R.id.cb_PAAD);
        cb_REA = (CheckBox) v.findViewById(R.id.cb_REA);
        cb_TAS = (CheckBox) v.findViewById(R.id.cb_TAS);
        cb_WSSWMARA = (CheckBox) v.findViewById(R.id.cb_WSSWMARA);
        cb_WART = (CheckBox) v.findViewById(R.id.cb_WART);
        cb_O = (CheckBox) v.findViewById(R.id.cb_O);

        ll_by_name = (LinearLayout) v.findViewById(R.id.ll_by_name);
        et_business_name = (EditText) v.findViewById(R.id.et_business_name);

        btn_reset = (TextView) v.findViewById(R.id.btn_reset);
        btn_reset.setOnClickListener(this);
        btn_search = (TextView) v.findViewById(R.id.btn_search);
        // Map mode is the initial layout, so the action button starts as "Display" and the terms
        // text matches it.
        btn_search.setText("Display");
        btn_search.setOnClickListener(this);
        
        terms_of_use = (TextView) v.findViewById(R.id.terms_of_use);
        String linkText = "By clicking Display I accept the <br/><a "
                + "href='http://www.onemap.sg/tncHDB_URA.html'>terms of use</a>";
        terms_of_use.setText(Html.fromHtml(linkText));
        terms_of_use.setMovementMethod(LinkMovementMethod.getInstance());
        
        // Shared by all four mode buttons. It acts only on the check event, so the matching
        // uncheck callback from the previously selected button does nothing. The button id picks
        // which panels show and what the terms text says.
        CompoundButton.OnCheckedChangeListener rbtnListener = new CompoundButton.OnCheckedChangeListener() {
            
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked){
                    String linkText = "";
                    switch(buttonView.getId()){
                        case R.id.rbtn_by_map:
                            selectedMode = BY_MAP;
                            ll_about.setVisibility(View.GONE);
                            ll_below_search_option.setVisibility(View.VISIBLE);
                            ll_by_map.setVisibility(View.VISIBLE);
                            ll_by_name.setVisibility(View.GONE);
                            btn_search.setText("Display");
                            linkText = "By clicking Display I accept the <br/><a "
                                    + "href='http://www.onemap.sg/tncHDB_URA.html'>terms of use</a>";
                            break;
                            
                        case R.id.rbtn_by_name:
                            selectedMode = BY_NAME;
                            ll_about.setVisibility(View.GONE);
                            ll_below_search_option.setVisibility(View.VISIBLE);
                            ll_by_map.setVisibility(View.GONE);
                            ll_by_name.setVisibility(View.VISIBLE);
                            btn_search.setText("Search");
                            linkText = "By clicking Search I accept the <br/><a "
                                    + "href='http://www.onemap.sg/tncHDB_URA.html'>terms of use</a>";
                            break;
                            
                        // Shows the map panels, then leaves for BizDetailsList without touching
                        // selectedMode. onResume therefore re-selects the earlier mode when the
                        // user comes back.
                        case R.id.rbtn_biz_list:
                            ll_about.setVisibility(View.GONE);
                            ll_below_search_option.setVisibility(View.VISIBLE);
                            ll_by_map.setVisibility(View.VISIBLE);
                            ll_by_name.setVisibility(View.GONE);
                            Intent intent = new Intent(AppUtilities.getContext(), BizDetailsList.class);
                            startActivity(intent);
                            break;
                            
                        // linkText stays empty here and in the list case, so the terms text below
                        // is set to an empty string for those two buttons.
                        case R.id.rbtn_about:
                            ll_about.setVisibility(View.VISIBLE);
                            ll_below_search_option.setVisibility(View.GONE);
                            
                            break;
                    }//end switch
                    terms_of_use.setText(Html.fromHtml(linkText));
                    terms_of_use.setMovementMethod(LinkMovementMethod.getInstance());
                }
            }
        };
        
        rbtn_by_map.setOnCheckedChangeListener(rbtnListener);
        rbtn_by_name.setOnCheckedChangeListener(rbtnListener);
        rbtn_biz_list.setOnCheckedChangeListener(rbtnListener);
        rbtn_about.setOnCheckedChangeListener(rbtnListener);
        
        // Copies the master box's new state onto all 22 category boxes. setChecked does not fire
        // their click listeners, so cb_listener is not run in response.
        cb_all.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View v) {
                
                if (cb_all.isChecked()) {
                    setCheckForCb(true);
                } else {
                    setCheckForCb(false);
                }
            }
        });
        
        // After any single category click, the master box is checked only when every one of the 22
        // category boxes is checked. Unchecking one therefore clears it.
        View.OnClickListener cb_listener = new View.OnClickListener(){

            @Override
            public void onClick(View v) {
                if (cb_AAFSA.isChecked() && cb_AOETOAB.isChecked() && cb_AOHAEODP.isChecked()
                        && cb_AASSA.isChecked() && cb_AAF.isChecked() && cb_AEAR.isChecked()
                        && cb_C.isChecked() && cb_E.isChecked() && cb_EGAACS.isChecked()
                        && cb_FAIA.isChecked() && cb_HASS.isChecked() && cb_IAC.isChecked()
                        && cb_M.isChecked() && cb_MAQ.isChecked() && cb_OSA.isChecked()
                        && cb_PSATA.isChecked() && cb_PAAD.isChecked() && cb_REA.isChecked()
                        && cb_TAS.isChecked() && cb_WSSWMARA.isChecked() && cb_WART.isChecked()
                        && cb_O.isChecked()) {
                    
                    cb_all.setChecked(true);
                } else {
                    cb_all.setChecked(false);
                }
            }
        };
        
        cb_AAFSA.setOnClickListener(cb_listener);
        cb_AOETOAB.setOnClickListener(cb_listener);
        cb_AOHAEODP.setOnClickListener(cb_listener);
        cb_AASSA.setOnClickListener(cb_listener);
        cb_AAF.setOnClickListener(cb_listener);
        cb_AEAR.setOnClickListener(cb_listener);
        cb_C.setOnClickListener(cb_listener);
        cb_E.setOnClickListener(cb_listener);
        cb_EGAACS.setOnClickListener(cb_listener);
        cb_FAIA.setOnClickListener(cb_listener);
        cb_HASS.setOnClickListener(cb_listener);
        cb_IAC.setOnClickListener(cb_listener);
        cb_M.setOnClickListener(cb_listener);
        cb_MAQ.setOnClickListener(cb_listener);
        cb_OSA.setOnClickListener(cb_listener);
        cb_PSATA.setOnClickListener(cb_listener);
        cb_PAAD.setOnClickListener(cb_listener);
        cb_REA.setOnClickListener(cb_listener);
        cb_TAS.setOnClickListener(cb_listener);
        cb_WSSWMARA.setOnClickListener(cb_listener);
        cb_WART.setOnClickListener(cb_listener);
        cb_O.setOnClickListener(cb_listener);
        
        // The view is rebuilt on each visit, but the fields survive. If no point has been chosen
        // yet, the label is reset (and the device location may fill it in); otherwise the earlier
        // search text is shown again.
        if (addressSearchPoint == null) {
            clearSearch();
        } else {
            addressSearch.setText(addressSearchText);
        }

        return v;
    }

    @Override
    public void onResume() {
        super.onResume();
        
        // Checking the button fires rbtnListener, which rebuilds the panel visibility and the
        // button text for the restored mode.
        if (selectedMode == BY_MAP) {
            rbtn_by_map.setChecked(true);
        } else if (selectedMode == BY_NAME) {
            rbtn_by_name.setChecked(true);
        }
    }

    /**
     * Sets the location label to the hint text. If the map's location display already has a fix,
     * it uses that point as the query centre and labels it "my location". With no fix,
     * addressSearchPoint keeps whatever value it had; on reset it has just been set to null.
     */
    private void clearSearch() {
        addressSearchText = getString(R.string.hint_schbld_location);
        MapView mMapView = (MapView)getActivity().findViewById(R.id.mMapView);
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
    public void onClick(View v) {
        // Gives haptic feedback for every click that reaches this handler, before dispatching on
        // the view id.
        v.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
        Bundle args = new Bundle();
        
        switch (v.getId()) {
            // Opens the address search screen with request code 1001. onActivityResult accepts
            // only that code.
            case R.id.btn_address_search:
                Intent intent = new Intent(getActivity(), SearchActivity.class);
                intent.putExtra("requestCode", 1001);
                startActivityForResult(intent, 1001);
                break;
                
            case R.id.btn_reset:
                // The map reset steps back one fragment only when markers are on screen. That is
                // the case in which displayInfo has pushed its info fragment. The reset then
                // clears both layers, the location, the spinner and all checkboxes. In name mode,
                // only the text field is cleared.
                if (rbtn_by_map.isChecked()) {
                    if(bizLocationLayer.getNumberOfGraphics() > 0){
                        AppUtilities.backOneStack(getFragmentManager());
                        bizLocationLayer.removeAll();
                        bizLocationNumLayer.removeAll();
                    }
                    addressSearchPoint = null;
                    clearSearch();
                    spinner_by_map.setSelection(0);
                    cb_all.setChecked(false);
                    setCheckForCb(false);
                    super.showMenuButton(true, 1);

                } else if (rbtn_by_name.isChecked()) {
                    et_business_name.setText("");
                }
                break;

            case R.id.btn_search:
                // Any earlier results and their info fragment are cleared before a new search in
                // either mode, so markers from two queries never mix.
                if(bizLocationLayer.getNumberOfGraphics() > 0){
                    AppUtilities.backOneStack(getFragmentManager());
                    bizLocationLayer.removeAll();
                    bizLocationNumLayer.removeAll();
                }
                super.showMenuButton(true, 1);
                
                // A map search needs a chosen point. Without one, control falls to the name
                // branch, which also fails while map mode is selected, so the "enter/select all
                // fields" toast is shown.
                if (rbtn_by_map.isChecked() && addressSearchPoint != null) {
                    // The inclusive pop removes the entry tagged infoTag along with everything
                    // above it.
                    getFragmentManager().popBackStackImmediate(infoTag, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                    // Each checked box appends its code wrapped in single quotes plus a comma.
                    // Checking two boxes whose codes are A and B gives "'A','B',". The trailing
                    // comma is cut off below, leaving "'A','B'". If the master box is checked, the
                    // value is just "All".
                    String catgCode = "";
                    BizIndustryCategoryCodes bicc = new BizIndustryCategoryCodes();
                    if (cb_all.isChecked()) {
                        catgCode = "All";
                    } else {
                        if (cb_AAFSA.isChecked()) {
                            catgCode += "'" + bicc.getAAFSA() + "'" + ",";
                        }
                        if (cb_AOETOAB.isChecked()) {
                            catgCode += "'" + bicc.getAOETOAB() + "'" + ",";
                        }
                        if (cb_AOHAEODP.isChecked()) {
                            catgCode += "'" + bicc.getAOHAEODP() + "'" + ",";
                        }
                        if (cb_AASSA.isChecked()) {
                            catgCode += "'" + bicc.getAASSA() + "'" + ",";
                        }
                        if (cb_AAF.isChecked()) {
                            catgCode += "'" + bicc.getAAF() + "'" + ",";
                        }
                        if (cb_AEAR.isChecked()) {
                            catgCode += "'" + bicc.getAEAR() + "'" + ",";
                        }
                        if (cb_C.isChecked()) {
                            catgCode += "'" + bicc.getC() + "'" + ",";
                        }
                        if (cb_E.isChecked()) {
                            catgCode += "'" + bicc.getE() + "'" + ",";
                        }
                        if (cb_EGAACS.isChecked()) {
                            catgCode += "'" + bicc.getEGAACS() + "'" + ",";
                        }
                        if (cb_FAIA.isChecked()) {
                            catgCode += "'" + bicc.getFAIA() + "'" + ",";
                        }
                        if (cb_HASS.isChecked()) {
                            catgCode += "'" + bicc.getHASS() + "'" + ",";
                        }
                        if (cb_IAC.isChecked()) {
                            catgCode += "'" + bicc.getIAC() + "'" + ",";
                        }
                        if (cb_M.isChecked()) {
                            catgCode += "'" + bicc.getM() + "'" + ",";
                        }
                        if (cb_MAQ.isChecked()) {
                            catgCode += "'" + bicc.getMAQ() + "'" + ",";
                        }
                        if (cb_OSA.isChecked()) {
                            catgCode += "'" + bicc.getOSA() + "'" + ",";
                        }
                        if (cb_PSATA.isChecked()) {
                            catgCode += "'" + bicc.getPSATA() + "'" + ",";
                        }
                        if (cb_PAAD.isChecked()) {
                            catgCode += "'" + bicc.getPAAD() + "'" + ",";
                        }
                        if (cb_REA.isChecked()) {
                            catgCode += "'" + bicc.getREA() + "'" + ",";
                        }
                        if (cb_TAS.isChecked()) {
                            catgCode += "'" + bicc.getTAS() + "'" + ",";
                        }
                        if (cb_WSSWMARA.isChecked()) {
                            catgCode += "'" + bicc.getWSSWMARA() + "'" + ",";
                        }
                        if (cb_WART.isChecked()) {
                            catgCode += "'" + bicc.getWART() + "'" + ",";
                        }
                        if (cb_O.isChecked()) {
                            catgCode += "'" + bicc.getO() + "'" + ",";
                        }
                    }
                    
                    String rangeValue = String.valueOf(spinner_by_map.getSelectedItem());
                    
                    // An empty string means no box and not the master box is checked, so nothing
                    // is queried. Otherwise the last character is a comma, unless the value is
                    // "All".
                    if (catgCode.isEmpty() && catgCode.equals("")) {
                        AppUtilities.showToast("Please select the Industry Category");
                    } else {
                        if (catgCode.substring(catgCode.length() - 1).equals(",")) {
                            catgCode = catgCode.substring(0, catgCode.length() - 1);
                        }
                        // Packs the centre as "x|y", the same separator that onProgressUpdate
                        // splits on and that onSingleTap sends to BizQueryMap.
                        bizQMapPoint = addressSearchPoint.getX() + "|" + addressSearchPoint.getY();
                        bizQMapDist = rangeValue;
                        bizQMapCode = catgCode;
                        bizQMapStatus = "Live";
                        
                        // The sliding menu is closed before the task starts, so the markers are
                        // drawn onto a visible map.
                        slidingMenu.toggleMenu(false);
                        performDisplayBiz(bizQMapPoint, bizQMapDist, bizQMapCode, bizQMapStatus);
                    }
                } 
                else if (rbtn_by_name.isChecked() && (!et_business_name.getText().toString().equals("")
                            || !et_business_name.getText().toString().isEmpty())) {
                        
                    // Names shorter than three characters are refused with a toast. The search
                    // itself always asks for all categories with the "Live" status.
                    if (et_business_name.getText().toString().length() >= 3) {
                        args.putString("name", et_business_name.getText().toString());
                        args.putString("code", "All");
                        args.putString("status", "Live");
                        searchByName(et_business_name.getText().toString(), "All", "Live");
                    } else
                        AppUtilities.showToast("The minimum length for Business name is 3 characters.");
                } else
                    AppUtilities.showToast("Please enter/select all fields.");
                break;
        }
    }

    /**
     * Replaces the menu content with a BizGetByNameF carrying the name, code and status arguments.
     * The transaction is added to the back stack under the fragment's class name, so the back
     * button returns to this query form.
     */
    public void searchByName(String name, String code, String status) {
        FragmentTransaction fragTransaction = getFragmentManager().beginTransaction();
        Bundle args = new Bundle();
        BizGetByNameF frag = new BizGetByNameF();
        frag.setArguments(args);

        args.putString("name", name);
        args.putString("code", code);
        args.putString("status", status);

        String tag = frag.getClass().getName();
        fragTransaction.replace(R.id.menuContainer, frag, tag);
        fragTransaction.addToBackStack(tag);
        fragTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
        fragTransaction.commit();

    }
    
    @Override
    public boolean onLongPress(float x, float y) {       
        return false;
    }
    @Override
    public void onSingleTap(float x, float y) {
        // Hit-tests only the circle layer, within 5 pixels of the tap. When markers overlap, only
        // the first id returned is used.
        int[] graphicIds = bizLocationLayer.getGraphicIDs(x, y, 5);
        Log.i("BizQuery", "number of marker pressed:" + (graphicIds == null ? 0 : graphicIds.length));

        if (graphicIds != null && graphicIds.length > 0) {
           
            Graphic g = bizLocationLayer.getGraphic(graphicIds[0]);
            Geometry p = g.getGeometry();
            // coordinates are read from the point
            Point pt = (Point) p;
            String xcoor = String.valueOf(pt.getX());
            String ycoor = String.valueOf(pt.getY());
            String xy2 = xcoor + "|" + ycoor;

            Intent intent = new Intent(getActivity(), BizQueryMap.class);
            intent.putExtra("xyCoor", xy2);
            getActivity().startActivity(intent);
        }
    }
    
    @Override
    public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
        
    }
    @Override
    public void onScroll(AbsListView arg0, int arg1, int arg2, int arg3) {
        
    }
    @Override
    public void onScrollStateChanged(AbsListView arg0, int arg1) {
        
    }
    
    @Override
    public void onPreExecute(Class<?> cname) {
        bizLocationLayer.setVisible(false);
        bizLocationNumLayer.setVisible(false);
        numOfBiz = 0;
    }
    @Override
    public void onProgressUpdate(Class<?> cname, Object... values) {
  
        // Values that are not BizDetails are ignored. Each BizDetails coordinate string must be
        // "x|y" with two numeric parts; otherwise the split or the parse throws here.
        for (Object value : values) {
            if (value instanceof BizDetails) {
               
                BizDetails bd = (BizDetails)value;
                String[] xyCoord = bd.getCoord().split("\\|");
                bizQMapUnitX = Double.parseDouble(xyCoord[0]);
                bizQMapUnitY = Double.parseDouble(xyCoord[1]);
                Point p = new Point(bizQMapUnitX, bizQMapUnitY);
                    TextSymbol txtSymbol = new TextSymbol(15, bd.getNoOfBiz(), Color.BLACK);
                       txtSymbol.setHorizontalAlignment(TextSymbol.HorizontalAlignment.CENTER);
                        txtSymbol.setVerticalAlignment(TextSymbol.VerticalAlignment.MIDDLE);

                // A semi-transparent green circle of size 30 goes on one layer, and a size-15
                // black text symbol with the business count, centred on the same point, goes on
                // the other. The text therefore sits inside the circle.
                SimpleMarkerSymbol sms = new SimpleMarkerSymbol(Color.argb(200, 89, 220, 33), 30,
                        SimpleMarkerSymbol.STYLE.CIRCLE);
                    bizLocationLayer.addGraphic(new Graphic(p, sms));
                    bizLocationNumLayer.addGraphic(new Graphic(p, txtSymbol));

                // Counts markers, not businesses. displayInfo receives this number of locations.
                numOfBiz ++;
                toZoomPoint = p;
            }
        }
        
    }
    
    @Override
    public void onPostExecute(Class<?> cname, Object result) {
        // Only a BizDetails result shows the layers and the toasts. The progress bar is hidden
        // after any result.
        if(result instanceof BizDetails){
            if(numOfBiz > 0){
                // Zooms to the last marker received at scale level 7 of MapUtilities.Scale. The
                // tap hint is shown even when nothing was found.
                mMapView.zoomToScale(toZoomPoint, MapUtilities.Scale.getScale(7));
            }
            AppUtilities.showToast("Please tap on the icon to display information");
            bizLocationLayer.setVisible(true);
            bizLocationNumLayer.setVisible(true);
            if(numOfBiz > 0){
                displayInfo(String.valueOf(numOfBiz));
            }else{
                AppUtilities.showToast("No Business Found.");
            }
        }

        map_progressBar.setVisibility(View.GONE);
    }
    
    /**
     * Any running task is cancelled, the shared layers are emptied and removed from the map, and
     * the previous tap handler is restored, so the map stops
     * sending taps here after the fragment is gone.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();

        // A task still running is cancelled first, so its callbacks do not draw onto layers that
        // are about to be removed.
        if (bizDisTask != null) {
            bizDisTask.cancel(true);
            bizDisTask = null;
            map_progressBar.setVisibility(View.GONE);
        }

        if (bizLocationLayer.getNumberOfGraphics() > 0) {
            bizLocationLayer.removeAll();
        }
        if (bizLocationNumLayer.getNumberOfGraphics() > 0) {
            bizLocationNumLayer.removeAll();
        }
        mMapView.removeLayer(bizLocationLayer);
        mMapView.removeLayer(bizLocationNumLayer);
        super.showMenuButton(true, 1);
        mMapView.setOnSingleTapListener(prevSingleTapListener);

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // A null intent or a result for another request is ignored. The result code is not
        // checked. Malformed JSON is only logged, which leaves the previous location text and
        // point unchanged.
        if (requestCode == 1001 && data != null) {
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
    /**
     * Cancels any running display task and starts a new one with this fragment as its listener, so
     * at most one task started here feeds the layers at a time. The arguments go in the order
     * point, distance, code, status.
     */
    private void performDisplayBiz(String bizPoint, String bizDist,
             String bizCode, String bizStatus) {
        
        if (bizDisTask != null) {
            bizDisTask.cancel(true);
            bizDisTask = null;
        }
        map_progressBar.setVisibility(View.VISIBLE);
        
        bizDisTask = new BizDisplayInfoTask(this);
        bizDisTask.execute(bizPoint, bizDist, bizCode, bizStatus);
    }
    
    /**
     * Sets the 22 category boxes but leaves the master box alone. Callers set cb_all themselves
     * when they need it changed.
     */
    private void setCheckForCb(boolean checked) {
        cb_AAFSA.setChecked(checked);
        cb_AOETOAB.setChecked(checked);
        cb_AOHAEODP.setChecked(checked);
        cb_AASSA.setChecked(checked);
        cb_AAF.setChecked(checked);
        cb_AEAR.setChecked(checked);
        cb_C.setChecked(checked);
        cb_E.setChecked(checked);
        cb_EGAACS.setChecked(checked);
        cb_FAIA.setChecked(checked);
        cb_HASS.setChecked(checked);
        cb_IAC.setChecked(checked);
        cb_M.setChecked(checked);
        cb_MAQ.setChecked(checked);
        cb_OSA.setChecked(checked);
        cb_PSATA.setChecked(checked);
        cb_PAAD.setChecked(checked);
        cb_REA.setChecked(checked);
        cb_TAS.setChecked(checked);
        cb_WSSWMARA.setChecked(checked);
        cb_WART.setChecked(checked);
        cb_O.setChecked(checked);
    }
    
    /**
     * Pushes a BizQueryMapInfo onto the back stack in the info container, with the marker count
     * and the "Map" service type. This is the entry that reset and search step back over when
     * markers are present. The local tag is this fragment's class name, not the infoTag field.
     */
    private void displayInfo(String displayedInfo) {

        BizQueryMapInfo infoFrag = new BizQueryMapInfo();

        // add info display
        Bundle infoBundle = new Bundle();
        infoBundle.putString("typeOfService", "Map");
        infoBundle.putString("noOfBiz", displayedInfo);

        infoFrag.setArguments(infoBundle);
        String infoTag = infoFrag.getClass().getName();

        FragmentTransaction fragTransaction = getFragmentManager().beginTransaction();
        fragTransaction.replace(R.id.infoContainer, infoFrag, infoTag);
        fragTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
        fragTransaction.addToBackStack(infoTag);
        fragTransaction.commit();
        // Switches the menu button to mode 2 while results are shown. Reset, search and onDestroy
        // set it back to mode 1.
        super.showMenuButton(true, 2);
    }



}
