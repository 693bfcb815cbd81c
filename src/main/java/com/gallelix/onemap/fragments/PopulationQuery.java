/*
 * Runs a population query screen over the map: the user picks one year or two, a category that a
 * server query loads into a spinner, and group, gender and area options, and the results are drawn
 * as shaded polygons with labels. Requests go through PopulationQueryTask and PopPolygonQueryTask,
 * and their callbacks are routed by the shared currentQueryTask code, so one step of a chain runs
 * at a time. A view-map click starts a value query and then a polygon query; subzone results need
 * two such rounds. Static lists hold the selection, values and graphics, and two-year mode
 * snapshots each year so two toggles can switch between them.
 */
package com.gallelix.onemap.fragments;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.HapticFeedbackConstants;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.esri.android.map.GraphicsLayer;
import com.esri.android.map.LocationDisplayManager;
import com.esri.android.map.event.OnLongPressListener;
import com.esri.android.map.event.OnSingleTapListener;
import com.esri.android.map.event.OnZoomListener;
import com.esri.core.geometry.GeometryEngine;
import com.esri.core.geometry.Point;
import com.esri.core.map.Graphic;
import com.esri.core.symbol.SimpleFillSymbol;
import com.esri.core.symbol.Symbol;
import com.esri.core.symbol.TextSymbol;
import com.gallelix.onemap.R;
import com.gallelix.onemap.activities.PopQueryDetails;
import com.gallelix.onemap.listeners.TaskListener;
import com.gallelix.onemap.objectmodel.PopQueryMultipleCompare;
import com.gallelix.onemap.objectmodel.Population;
import com.gallelix.onemap.tasks.PopPolygonQueryTask;
import com.gallelix.onemap.tasks.PopulationQueryTask;
import com.gallelix.onemap.utilities.AppUtilities;
import com.gallelix.onemap.utilities.MapUtilities;
import com.gallelix.onemap.utilities.PopulationChoiceUtilities;
import com.gallelix.onemap.utilities.ViewUtilities;
import com.gallelix.onemap.widgets.CircleButton;
import com.gallelix.onemap.widgets.Compass;
import com.gallelix.onemap.widgets.JewelContainer;
import com.gallelix.onemap.widgets.LotViewSlider;
import com.gallelix.onemap.widgets.MapView;
import com.gallelix.onemap.widgets.SlidingMenu;
import com.gallelix.onemap.widgets.rangebar.RangeBar;

import java.util.ArrayList;

/**
 * Implements the task listener and the map tap and long-press listeners itself, so every task it
 * creates reports back to this instance and map taps arrive in onSingleTap; the scroll and
 * item-click callbacks have empty bodies.
 */
public class PopulationQuery extends BaseMenuPropRentResult implements
		OnClickListener, TaskListener, OnScrollListener, OnItemClickListener , OnSingleTapListener, OnLongPressListener{

	/* VARIABLES */
	private static final long serialVersionUID = -7620194158949720247L;
	
	// Tag of the info fragment popped from the back stack on destroy
	private final String infoTag = PopulationQueryLegend.class.getName();

	private boolean tapToFindEnabled = false;

	// Sliding Menu
	private SlidingMenu slidingMenu;
	/**
	 * Static so the static layer fields and the rest of the static query state share one map;
	 * onCreate looks it up on the hosting activity, and onDestroy detaches every layer this screen
	 * added to it.
	 */
	public static MapView mMapView;
	/**
	 * Both points come from fixed longitude and latitude pairs projected in onCreate; the first is
	 * the zoom target for planning-area results and tap-to-query, the second the fallback centre
	 * for subzone results when the location manager has no point.
	 */
	static Point sgCenterPoint;
	Point bukitMerahCenterPoint;
	/**
	 * polygonLayer and polygonLabelLayer hold the current result shapes and labels, the PlanSub
	 * pair holds the planning-area outline drawn under subzone results, and polygonQueryLayer
	 * holds the shapes picked by tapping; busRouteLayer is not assigned anywhere here.
	 */
	public static GraphicsLayer polygonLayer = null,
			polygonPlanSubLayer = null, polygonLabelLayer = null,
			polygonLabelPlanSubLayer = null, polygonQueryLayer = null, busRouteLayer=null;
	/**
	 * Second-year shapes and labels in two-year mode; filled from graphicArr when the second
	 * year's first result is drawn and shown when the second toggle is checked.
	 */
	public GraphicsLayer polygonLayer2;
	public GraphicsLayer polygonLabelLayer2;

	/**
	 * Static so a slider move, a toggle or a view-map click can cancel a task started by an
	 * earlier event before creating the next one.
	 */
	static PopulationQueryTask popQueryTask;
	private PopPolygonQueryTask popPolyQueryTask;

	/**
	 * Saved in onCreate before this screen takes over map taps, and handed back to the map in
	 * onDestroy.
	 */
	private OnSingleTapListener prevSingleTapListener;
	private View.OnClickListener prevCalloutClickListener;

	/**
	 * Static so the category spinner can be read from the other static state; it gets its adapter
	 * only in onPostExecute of the category query.
	 */
	public static Spinner spinner_population_type;

	// containers
	LinearLayout mainContainer;
	LinearLayout aboutContainer;
	LinearLayout aboutPSContainer;
	LinearLayout optionContainer;
	LinearLayout transparencyContainer;
	LinearLayout yearChangeContainer;
	/**
	 * Created anew on each view-map click; the result callbacks read which one is checked to know
	 * which year a chain is drawing, the first toggle meaning year and the second year2.
	 */
	ToggleButton toggleYearChange, toggleYearChange2;
	ViewGroup toggleLayout;

	// TextViews
	private TextView map_hint;
	private TextView btn_view_map;
	private TextView tvNoService;
	private TextView tv_rangeType;
	TextView tvRangeTypeW1, tvRangeTypeW2;
	TextView tvCurrentYear;
	TextView aboutPara4;

	// Radio Button
	private RadioButton rbtn_single_year;
	private RadioButton rbtn_multiple_year;

	// CHeckbox
	public static CheckBox cb_show_area_name;
	public static CheckBox cb_show_number;

	/**
	 * Year slider: thumb index n maps to year 2000+n, with one thumb in single-year mode and two
	 * in multiple-year mode.
	 */
	private RangeBar sb_year;
	private SeekBar sb_transparency, sb_yearChange;

	// image views
	ImageView iv_popQuery_about;

	// lists
	ArrayList<String> categoryList;

	// progress bar
	private boolean isProgress;
	ProgressBar progressBar;
	static CircleButton btn_displayDetails;
	CircleButton query_popQuery;
	Compass mCompass;

	// variables
	public static String selectedYearType = "Single";
	/**
	 * Live selection while the user edits the menu: selectedYearType is "Single" or "Multiple",
	 * years are four-digit strings built from slider indices, selectedPlanArea is "PLANNING_AREA"
	 * or "SUB_ZONE", and the two lists collect checked labels that the view-map click joins into
	 * the comma-separated selectedGrp and selectedGender.
	 */
	public static String selectedYear = "2000";
	public static String selectedYear2 = "2010";
	public static String selectedPlanArea = "PLANNING_AREA";
	static ArrayList<String> selectedGenderList = new ArrayList<String>();
	public static String selectedGender = "";
	static ArrayList<String> selectedGrpList = new ArrayList<String>();
	public static String selectedGrp = "";

	/**
	 * Parameters frozen at the last view-map click and reused by the chained queries, so editing
	 * the menu while a chain runs does not change what later steps ask for.
	 */
	public static String category;
	public static String yearType;
	public static String year, year2;
	// Group and gender parameters copied when a query starts from the view map button.
	private String queryGrp = "", queryGender = "";

	/**
	 * Code of the request whose callbacks are expected next, one of the four constants below or 0
	 * when idle; each onPostExecute branch either resets it or sets it to the next step before
	 * starting that step's task.
	 */
	public static int currentQueryTask = 0;
	public static int CATEGORY_QUERY = 1;
	public static int TOTALSUMPOP_QUERY = 2;
	public static int PLOTPOLYGON_QUERY = 3;
	public static int GET_POLY_FROM_PT = 4;

	private ScrollView sv;

	/**
	 * graphicArr and graphicTextArr hold result shapes and their text-symbol labels, matched by
	 * index; the PlanSub pair takes the planning-area round of a subzone chain. graphicTextName
	 * and graphicTextNum are read by setGraphicLabel at the same index as graphicTextArr, and
	 * planArea is the area level of the current chain.
	 */
	public static ArrayList<Graphic> graphicArr = new ArrayList<Graphic>();
	public static ArrayList<Graphic> graphicTextArr = new ArrayList<Graphic>();
	public static ArrayList<Graphic> graphicPlanSubArr = new ArrayList<Graphic>();
	public static ArrayList<Graphic> graphicTextPlanSubArr = new ArrayList<Graphic>();
	public static ArrayList<String> graphicTextName = new ArrayList<String>();
	public static ArrayList<String> graphicTextPlanSubName = new ArrayList<String>();
	public static ArrayList<String> graphicTextNum = new ArrayList<String>();
	public static String planArea="";

	/**
	 * Values from the value query: one area name and one total per area at matching indices, and
	 * four range bounds per "Range" row; the Sub lists receive the subzone round while
	 * countForSubzone is 1.
	 */
	public static ArrayList<String> areaNameArr = new ArrayList<String>();
	public static ArrayList<String> areaPopArr = new ArrayList<String>();
	public static ArrayList<String> rangeArr = new ArrayList<String>();

	public static ArrayList<String> areaNameSubArr = new ArrayList<String>();
	public static ArrayList<String> areaPopSubArr = new ArrayList<String>();
	public static ArrayList<String> rangeSubArr = new ArrayList<String>();
	/**
	 * 0 while a subzone chain fetches planning-area data, 1 while it fetches subzone data; set
	 * back to 0 when the final polygons are drawn.
	 */
	public static int countForSubzone = 0;

	public static ArrayList<ArrayList<String>> storeStringArr1 = new ArrayList<ArrayList<String>>();
	public static ArrayList<ArrayList<Graphic>> storeGraphicArr1 = new ArrayList<ArrayList<Graphic>>();
	public static ArrayList<GraphicsLayer> storeGraphicLayer1 = new ArrayList<GraphicsLayer>();

	public static ArrayList<ArrayList<String>> storeStringArr2 = new ArrayList<ArrayList<String>>();
	public static ArrayList<ArrayList<Graphic>> storeGraphicArr2 = new ArrayList<ArrayList<Graphic>>();
	public static ArrayList<GraphicsLayer> storeGraphicLayer2 = new ArrayList<GraphicsLayer>();

	/**
	 * Area names chosen by tapping; sent to the details screen and cleared each time tap-to-query
	 * is switched on.
	 */
	public static ArrayList<String> selectedAreaForQuery = new ArrayList<String>();

	/**
	 * True while single taps on the map start polygon lookups; the query button flips it and a
	 * view-map click or a toggle switch turns it off.
	 */
	static boolean tapToQueryEnabled = false;
	public static ArrayList<Graphic> graphicQueryArr = new ArrayList<Graphic>();
	/**
	 * When the tap lookup completes with this set, a toast replaces the drawing and the flag is
	 * cleared.
	 */
	public static boolean excludedArea = false;
	/**
	 * Which year of a two-year compare is on the map, 1 or 2; the toggles switch it, and the
	 * view-map click and onDestroy reset it to 1.
	 */
	static int rangeSide = 1;

	public ArrayList<String> areaNameSubArr2 = new ArrayList<String>();
	public ArrayList<String> areaPopSubArr2 = new ArrayList<String>();
	public ArrayList<String> rangeSubArr2 = new ArrayList<String>();
	public ArrayList<Graphic> graphicArr2 = new ArrayList<Graphic>();
	public ArrayList<Graphic> graphicTextArr2 = new ArrayList<Graphic>();

	/**
	 * Thumb counts given to RangeBar.setNoOfThumbs for single-year and multiple-year mode.
	 */
	private int ONE_THUMB = 1;
	private int TWO_THUMB = 2;
	/**
	 * 1 while the option panel is shown, 2 while one of the about panels is shown; the info icons
	 * flip between them.
	 */
	int containerVisible = 1;

	// stored results of both years when comparing multiple years
	PopQueryMultipleCompare side1 = null;
	/**
	 * Snapshots of one year's lists, taken when that year's chain finishes; null until then and
	 * reset at every view-map click.
	 */
	PopQueryMultipleCompare side2 = null;
	/**
	 * Raised when the second year's chain starts and lowered when switching back to the first
	 * year, so 1 means the second year's graphics were drawn into polygonLayer rather than only
	 * into the second-year layers.
	 */
	int compareCount = 0;

	/* LIFECYCLE METHODS */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.showMenuButton(true, 1);

		slidingMenu = (SlidingMenu) getActivity().findViewById(
				R.id.mScrollView);

		// hide jewel and lotViewSlider
		mMapView = (MapView) getActivity().findViewById(R.id.mMapView);
		// Hides two map widgets this screen does not use; they are looked up on the activity, not
		// on this fragment's view.
		JewelContainer jewel = (JewelContainer) getActivity().findViewById(
				R.id.jewel_container);
		LotViewSlider lotSlider = (LotViewSlider) getActivity().findViewById(
				R.id.mSeekLot);
		jewel.setVisibility(View.GONE);
		lotSlider.setVisibility(View.GONE);
		
		// Subzone labels are shown only when zoomed in past the threshold from
		// MapUtilities.Scale.getScale(4); a smaller map scale value means the map is zoomed in
		// further. The layer affected follows rangeSide, and nothing changes for planning-area
		// results or before any label has been drawn.
		mMapView.setOnZoomListener(new OnZoomListener(){

			@Override
			public void postAction(float arg0, float arg1, double arg2) {
				double scale = mMapView.getScale();
				if(planArea.equals("SUB_ZONE") && polygonLabelLayer.getNumberOfGraphics()>0){
					Log.i("Scale", "CurrentScale: "+scale);
					if(scale<MapUtilities.Scale.getScale(4)){
						if(rangeSide==1)
							polygonLabelLayer.setVisible(true);
						else if(rangeSide ==2)
							polygonLabelLayer2.setVisible(true);
					}else{
						if(rangeSide==1)
							polygonLabelLayer.setVisible(false);
						else if(rangeSide ==2)
							polygonLabelLayer2.setVisible(false);
					}
				}
			}

			@Override
			public void preAction(float arg0, float arg1, double arg2) {
		}});

		// ROUND BUTTONS
		btn_displayDetails = (CircleButton) getActivity().findViewById(
				R.id.displayDetails_popQuery);
		btn_displayDetails.setOnClickListener(this);

		query_popQuery = (CircleButton) getActivity().findViewById(
				R.id.query_popQuery);
		query_popQuery.setOnClickListener(this);

		mCompass = (Compass) getActivity().findViewById(R.id.mCompass);

		// GeometryEngine.project turns each longitude and latitude pair into the map's spatial
		// reference, so the points can be passed straight to zoomToScale.
		sgCenterPoint = GeometryEngine.project(103.81146240234375,
				1.3636513948440552, mMapView.getSpatialReference());
		
		bukitMerahCenterPoint = GeometryEngine.project(103.82273864746094,
				1.2818729877471924, mMapView.getSpatialReference());

		// Layers draw in the order they are added, so later ones sit above earlier ones and the
		// second-year pair ends on top; polygonQueryLayer and the PlanSub pair are later moved to
		// the top by removing and re-adding them.
		polygonLayer = new GraphicsLayer();
		mMapView.addLayer(polygonLayer);
		
		polygonPlanSubLayer = new GraphicsLayer();
		mMapView.addLayer(polygonPlanSubLayer);
		
		polygonLabelLayer = new GraphicsLayer();
		mMapView.addLayer(polygonLabelLayer);
		
		polygonLabelPlanSubLayer = new GraphicsLayer();
		mMapView.addLayer(polygonLabelPlanSubLayer);
		
		polygonQueryLayer = new GraphicsLayer();
		mMapView.addLayer(polygonQueryLayer);
		
		polygonLayer2 = new GraphicsLayer();
		mMapView.addLayer(polygonLayer2);
		
		polygonLabelLayer2 = new GraphicsLayer();
		mMapView.addLayer(polygonLabelLayer2);

		progressBar = (ProgressBar) getActivity().findViewById(
				R.id.progressBar);

		// Takes over single taps; the previous listener is kept so onDestroy can give it back to
		// the map.
		prevSingleTapListener = mMapView.getOnSingleTapListener();
		mMapView.setOnSingleTapListener(this);

		optionContainer = (LinearLayout) getActivity().findViewById(
				R.id.optionContainer);
		transparencyContainer = (LinearLayout) getActivity().findViewById(
				R.id.transparencyContainer);
		yearChangeContainer = (LinearLayout) getActivity().findViewById(
				R.id.yearChangeContainer);

		// Sizes the transparency panel to half the screen width, right-aligned; a display 1080
		// pixels wide gives 540.
		WindowManager wm = (WindowManager) AppUtilities.getContext()
	              .getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		int width = display.getWidth();  // deprecated
		
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				(int)(width/2), LinearLayout.LayoutParams.WRAP_CONTENT);
		params.gravity = Gravity.RIGHT;
		transparencyContainer.setLayoutParams(params);

		sb_transparency = (SeekBar) getActivity().findViewById(
				R.id.sb_transparency);
		
		tvRangeTypeW1 = (TextView) getActivity().findViewById(R.id.tvRangeTypeW1);
		tvRangeTypeW2 = (TextView) getActivity().findViewById(R.id.tvRangeTypeW2);
		
		toggleLayout = (ViewGroup) getActivity().findViewById(R.id.togglell);

		// seekbar transparency
		sb_transparency
				.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

					int progressChanged = 100;

					@Override
					public void onStopTrackingTouch(SeekBar seekBar) {
						// Marks the released position as the bar's secondary progress.
						seekBar.setSecondaryProgress(seekBar.getProgress());
					}

					@Override
					public void onStartTrackingTouch(SeekBar seekBar) {
					}

					@Override
					public void onProgressChanged(SeekBar seekBar,
							int progress, boolean fromUser) {
						progressChanged = progress;

						// Opacity is applied only once results exist; progress 0 to 100 maps to
						// 0.0 to 1.0, so 40 gives 0.4. The outline layers follow only when they
						// also hold graphics, which happens only after a subzone chain.
						if (polygonLayer.getNumberOfGraphics() != 0
								&& polygonLabelLayer
										.getNumberOfGraphics() != 0) {

							float opacityValue = (float) progress / (float) 100.00;
							polygonLayer.setOpacity(opacityValue);
							polygonLabelLayer.setOpacity(opacityValue);

							if (polygonPlanSubLayer.getNumberOfGraphics() != 0
									&& polygonLabelPlanSubLayer
											.getNumberOfGraphics() != 0) {
								polygonPlanSubLayer
										.setOpacity(opacityValue);
								polygonLabelPlanSubLayer
										.setOpacity(opacityValue);
							}
						}
					}
				});

	}
	
	
	/**
	 * Obtains the UI elements and loads them for display
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		
		// Builds on the base menu view and inflates the query layout into its menu content area,
		// padded so the content starts below the tab strip.
		final View v = super.onCreateView(inflater, container,
				savedInstanceState);
		View tabTop = v.findViewById(R.id.tab_top);
		int tabHeight = tabTop.getMeasuredHeight();
		int padding = (int) getResources().getDimension(
				R.dimen.menu_item_margin);
		RelativeLayout rl = (RelativeLayout) v
				.findViewById(R.id.menu_content);
		rl.setPadding(padding, tabHeight - padding, padding, 0);
		inflater.inflate(R.layout.population_query, rl);

		mainContainer = (LinearLayout) v.findViewById(R.id.mainContainer);
		aboutContainer = (LinearLayout) v.findViewById(R.id.aboutContainer);
		aboutPSContainer = (LinearLayout) v.findViewById(R.id.aboutPSContainer);
		sv = (ScrollView) v.findViewById(R.id.sv);

		tvNoService = (TextView) v.findViewById(R.id.tvNoService);
		tvNoService.setVisibility(View.GONE);

		tvCurrentYear = (TextView) v.findViewById(R.id.tvCurrentYear);

		rbtn_single_year = (RadioButton) v.findViewById(R.id.rbtn_single_year);
		rbtn_multiple_year = (RadioButton) v.findViewById(R.id.rbtn_multiple_year);
		
		spinner_population_type = (Spinner) v
				.findViewById(R.id.spinner_population_type);
		cb_show_area_name = (CheckBox) v.findViewById(R.id.cb_show_area_name);
		cb_show_number = (CheckBox) v.findViewById(R.id.cb_show_number);

		btn_view_map = (TextView) v.findViewById(R.id.btn_view_map);
		
		map_hint = (TextView) v.findViewById(R.id.map_hint);
		
		iv_popQuery_about = (ImageView) v.findViewById(R.id.iv_popQuery_about);
		iv_popQuery_about.setOnClickListener(this);
		
		aboutPara4 = (TextView) v.findViewById(R.id.aboutPara4);
		String linkText = "<a href='http://www.singstat.gov.sg'>http://www.singstat.gov.sg</a>";
		// Html.fromHtml turns the anchor markup into a link span, and LinkMovementMethod makes it
		// respond to taps.
		aboutPara4.setText(Html.fromHtml(linkText));
		aboutPara4.setMovementMethod(LinkMovementMethod.getInstance());

		sb_year = (RangeBar) v.findViewById(R.id.sb_year);
		// Starts in single-year mode with one thumb at index 0.
		sb_year.setNoOfThumbs(ONE_THUMB);
		sb_year.setThumbIndices(0, sb_year.getTickHeight()-1);
		// Each slider move discards the chosen group and asks the server again for the categories
		// of the new year or pair of years. Thumb index n becomes year 2000+n: index 5 gives
		// "200"+5, so "2005", and index 12 gives "20"+12, so "2012".
		sb_year.setOnRangeBarChangeListener(new RangeBar.OnRangeBarChangeListener() {
			@Override
			   public void onIndexChangeListener(
	                RangeBar rangeBar, int leftThumbIndex, int rightThumbIndex) {

	            Log.i("Year","User selected new range values: MIN=" + leftThumbIndex
	                    + ", MAX=" + rightThumbIndex);
	            selectedGrp="";
	            if(leftThumbIndex<10)
	            selectedYear = "200"+leftThumbIndex;
	            else if(leftThumbIndex>=10)
	            selectedYear = "20"+leftThumbIndex;
	            
	            if(rightThumbIndex<10)
		         selectedYear2 = "200"+rightThumbIndex;
		        else
		         selectedYear2 = "20"+rightThumbIndex;
	            
	            Log.i("Test", "selectedYear"+selectedYear);
	            // A category query still in flight is cancelled and dropped so only the new one
	            // fills the spinner.
	            if(popQueryTask!=null){
					popQueryTask.cancel(true);
					popQueryTask=null;
				}
	            
	            Log.i("Year","Year Selected: "+selectedYear+","+selectedYear2);
				selectedPlanArea = "PLANNING_AREA";
				currentQueryTask = CATEGORY_QUERY;
				popQueryTask = new PopulationQueryTask(PopulationQuery.this);
				
				// Single mode sends one year and hides the result options; multiple mode sends
				// both years joined with a comma, such as "2005,2012".
				if(selectedYearType.equals("Single")){
				    tvCurrentYear.setText(selectedYear);
				    optionContainer.setVisibility(View.GONE);
					popQueryTask.executeGetCategory(selectedYearType, selectedYear);
				}else if(selectedYearType.equals("Multiple")){
				    tvCurrentYear.setText(selectedYear+" & "+selectedYear2);
					popQueryTask.executeGetCategory(selectedYearType, selectedYear+","+selectedYear2);
				}
				
				// Picks the map-basis note: years before 2011 get the first text, 2011 and later
				// the second.
				if(Integer.parseInt(selectedYear)<2011){
					map_hint.setText("*Map is based on URA Master Plan 2008");
				}else{
					map_hint.setText("*Map is based on URA Master Plan 2014");
				}
	        }
		});
		
		// Asks for the category list when the freshly inflated spinner has no items; the answer
		// fills it in onPostExecute.
		if (spinner_population_type.getCount() == 0) {
			if (popQueryTask != null) {
				popQueryTask.cancel(true);
				popQueryTask = null;
			}

			currentQueryTask = CATEGORY_QUERY;
			popQueryTask = new PopulationQueryTask(this);
			popQueryTask.executeGetCategory(selectedYearType, selectedYear);
		}

		// LISTENERS

		// year options listener
		OnCheckedChangeListener rbtnListener = new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				// Only the newly checked button acts. Single mode gets one thumb at index 0, shows
				// the transparency panel and hides the year toggles; multiple mode gets two thumbs
				// at indices 0 and 10, matching the default years 2000 and 2010, and swaps the two
				// panels. Both reset the area level to planning areas.
				if (isChecked) {

					switch (buttonView.getId()) {
					case R.id.rbtn_single_year:
						selectedYearType = "Single";
						sb_year.setNoOfThumbs(ONE_THUMB);
						sb_year.setThumbIndices(0, sb_year.getTickHeight()-1);
						sb_year.invalidate();
						transparencyContainer.setVisibility(View.VISIBLE);
						yearChangeContainer.setVisibility(View.GONE);
						optionContainer.setVisibility(View.GONE);
						selectedPlanArea = "PLANNING_AREA";
						break;
						
					case R.id.rbtn_multiple_year:
						selectedYearType = "Multiple";
						sb_year.setNoOfThumbs(TWO_THUMB);
						sb_year.setThumbIndices(0, 10);
						sb_year.invalidate();
						transparencyContainer.setVisibility(View.GONE);
						yearChangeContainer.setVisibility(View.VISIBLE);
						optionContainer.setVisibility(View.GONE);
						selectedPlanArea = "PLANNING_AREA";
						break;
					}
				}
			}
		};

		// Maps the two checkboxes to a label mode: name only gives "Text", number only "Num", both
		// "Both", neither "Empty". Nothing is redrawn until results are on the map.
		OnCheckedChangeListener showListener = new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if (polygonLayer.getNumberOfGraphics() != 0
						&& polygonLabelLayer.getNumberOfGraphics() != 0) {
					if (cb_show_area_name.isChecked()
							&& !cb_show_number.isChecked()) {
						setGraphicLabel("Text");
					} else if (!cb_show_area_name.isChecked()
							&& cb_show_number.isChecked()) {
						setGraphicLabel("Num");
					} else if (cb_show_area_name.isChecked()
							&& cb_show_number.isChecked()) {
						setGraphicLabel("Both");
					} else {
						setGraphicLabel("Empty");
					}
				}
			}
		};

		rbtn_single_year.setOnCheckedChangeListener(rbtnListener);
		rbtn_multiple_year.setOnCheckedChangeListener(rbtnListener);
		cb_show_area_name.setOnCheckedChangeListener(showListener);
		cb_show_number.setOnCheckedChangeListener(showListener);

		// population type listener
		spinner_population_type
				.setOnItemSelectedListener(new OnItemSelectedListener() {
					// Rebuilds the option panel for the chosen category. Each selection first
					// empties the panel and the group and gender lists, then builds checkboxes,
					// rows and radio groups from the matching PopulationChoiceUtilities list, with
					// listeners that keep selectedGrpList, selectedGenderList and selectedPlanArea
					// in step with what is checked.
					@SuppressLint("NewApi")
					@Override
					public void onItemSelected(AdapterView<?> parent,
							View arg1, int position, long arg3) {

						// Looked up on each selection; all options live in this container, and
						// several listeners below find their buttons by child position in it, so
						// the build order fixes those positions.
						final ViewGroup itemLayout = (ViewGroup) v
								.findViewById(R.id.item_layout);

						RadioGroup rg = new RadioGroup(AppUtilities.getContext());
						rg.setOrientation(RadioGroup.VERTICAL);
						ArrayList<String> choiceList = null;

						itemLayout.removeAllViews();
						rg.removeAllViews();

						if (selectedGrpList.size() > 0)
							selectedGrpList.clear();
						if (selectedGenderList.size() > 0)
							selectedGenderList.clear();

						selectedGrp = "";
						selectedGender = "";

						LinearLayout horizontalLayout = new LinearLayout(
								getActivity());
						horizontalLayout.setOrientation(LinearLayout.HORIZONTAL);

						// Age groups: entries 0 to 13 are checkboxes two to a row, so each odd i
						// closes a row and seven rows result; a Gender title follows entry 13,
						// entries 14 and 15 share one row built with the true flag, and entries
						// from 16 are area-level radios under an Areas header with an info icon.
						if (spinner_population_type.getItemAtPosition(position)
								.equals("Age Group")) {
							choiceList = PopulationChoiceUtilities
									.getAgeGrpList();

							// Male and Female go to the gender list, the two area radio labels set
							// selectedPlanArea, and any other label is a group. An unchecked area
							// radio only triggers a removal of a label the group list does not
							// hold.
							final CompoundButton.OnCheckedChangeListener itemCboxListener = new CompoundButton.OnCheckedChangeListener() {

								@Override
								public void onCheckedChanged(
										CompoundButton buttonView,
										boolean isChecked) {
									String text = buttonView.getText()
											.toString();

									if (isChecked) {
										if (text.equals("Male")
												|| text.equals("Female"))
											selectedGenderList.add(text);
										else if (text.equals("Planning Areas")
												|| text.equals("Subzones")) {

											if (text.equals("Planning Areas"))
												selectedPlanArea = "PLANNING_AREA";
											else
												selectedPlanArea = "SUB_ZONE";

										} else
											selectedGrpList.add(text);
									} else {
										if (text.equals("Male")
												|| text.equals("Female")) {
											selectedGenderList.remove(text);
										} else
											selectedGrpList.remove(text);
									}
								}
							};

							// Swaps the option panel for the area-level help panel and back;
							// containerVisible records which is showing, and the help panel is
							// scrolled to its top when opened.
							OnClickListener imgViewClick = new OnClickListener() {
								@Override
								public void onClick(View v) {
									if(containerVisible==1){
										mainContainer.setVisibility(View.GONE);
										aboutContainer.setVisibility(View.GONE);
										aboutPSContainer.setVisibility(View.VISIBLE);
										iv_popQuery_about.setImageResource(R.drawable.ic_back);
										containerVisible = 2;
										sv.fullScroll(ScrollView.FOCUS_UP);
									}else if(containerVisible==2){
										mainContainer.setVisibility(View.VISIBLE);
										aboutContainer.setVisibility(View.GONE);
										aboutPSContainer.setVisibility(View.GONE);
										iv_popQuery_about.setImageResource(R.drawable.ic_about_50);
										containerVisible = 1;
									}
								}
							};
							
							for (int i = 0; i < choiceList.size(); i++) {
								
								if (i <= 15) {
									if (i <= 13 ) {
										
										horizontalLayout.addView(ViewUtilities
												.getCBox(i, choiceList.get(i),
														itemCboxListener, false));
										
										if (i % 2 != 0) {
											itemLayout.addView(horizontalLayout);

											horizontalLayout = new LinearLayout(
													getActivity());
											horizontalLayout
													.setOrientation(LinearLayout.HORIZONTAL);
										}
										
										if(i ==13)											
											itemLayout.addView(ViewUtilities.getTitleSeperator("Gender"));
										
									} else {
										horizontalLayout.addView(ViewUtilities
												.getCBox(i, choiceList.get(i),
														itemCboxListener, true));
										
										if (i ==15) {
											itemLayout.addView(horizontalLayout);

											horizontalLayout = new LinearLayout(
													getActivity());
											horizontalLayout
													.setOrientation(LinearLayout.HORIZONTAL);
										}
										
									}
								} else if (i > 15) {

									// The first radio entry also adds the Areas header with an
									// info icon tied to imgViewClick and is built with the true
									// flag; later entries only join the group, which is added to
									// the panel after the last entry.
									if (i == 16) {
										RelativeLayout rLayout= new RelativeLayout(getActivity());
										RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
												RelativeLayout.LayoutParams.MATCH_PARENT,
												RelativeLayout.LayoutParams.WRAP_CONTENT);
										rLayout.setLayoutParams(params);
										rLayout.addView(ViewUtilities.getTitleSeperator("Areas"));
										rLayout.addView(ViewUtilities.getImageView(i + 1, imgViewClick));
										itemLayout.addView(rLayout);
										rg.addView(ViewUtilities.getRadioButton(i, choiceList.get(i), itemCboxListener, true));
									} else {
										rg.addView(ViewUtilities.getRadioButton(i, choiceList.get(i), itemCboxListener, false));
									}
									
									if (i == choiceList.size() - 1)
										itemLayout.addView(rg);
								}
							}
						} else if (spinner_population_type.getItemAtPosition(
								position).equals("Economic Status")) {
							// Economic status: entries 0 and 1 are radios, entries 2 and 3 an
							// Occupation row, and entries from 4 a Gender row. The panel children
							// end up as 0 the radio group, 1 the Occupation title, 2 the
							// occupation row, 3 the Gender title and 4 the gender row.
							choiceList = PopulationChoiceUtilities
									.getEconomicStatusList();

							// Reads the radio group back from panel child 0. Checking the first
							// radio rebuilds the whole panel with this same listener; checking the
							// second keeps only its own label and removes children 3 then 2,
							// highest first so index 2 still names the same view. An occupation
							// checked while the first radio is on is stored as "First
							// (Occupation)", for example "A (B)".
							final OnCheckedChangeListener itemCboxListener = new OnCheckedChangeListener() {

								@Override
								public void onCheckedChanged(
										CompoundButton buttonView,
										boolean isChecked) {
									String text = buttonView.getText()
											.toString();
									RadioGroup rg = (RadioGroup) itemLayout
											.getChildAt(0);
									RadioButton rbActive = (RadioButton) rg
											.getChildAt(0);
									RadioButton rbInActive = (RadioButton) rg
											.getChildAt(1);

									if (isChecked) {
										if (text.equals("Male")
												|| text.equals("Female"))
											selectedGenderList.add(text);
										else {

											if (text
													.equals(rbActive.getText()
															.toString())) {
												// Rebuilding clears both lists together with the
												// panel, so nothing chosen before the rebuild stays
												// selected.
												itemLayout.removeAllViews();
												rg.removeAllViews();
												selectedGenderList.clear();
												selectedGrpList.clear();

												LinearLayout hLayout = new LinearLayout(
														getActivity());
												hLayout.setOrientation(LinearLayout.HORIZONTAL);
												ArrayList<String> choiceList = PopulationChoiceUtilities
														.getEconomicStatusList();
												for (int i = 0; i < choiceList
														.size(); i++) {
													if (i < 2) {
														if (i == 0) {
															rg.addView(ViewUtilities
																	.getRadioButton(
																			i,
																			choiceList
																					.get(i),
																			this,
																			true));
														} else {
															rg.addView(ViewUtilities
																	.getRadioButton(
																			i,
																			choiceList
																					.get(i),
																			this,
																			false));
														}
														if (i == 1)
															itemLayout
																	.addView(rg);
													} else if (i >= 2) {
														if (i == 2)
															itemLayout
																	.addView(ViewUtilities
																			.getTitleSeperator("Occupation"));
														else if (i == 4)
															itemLayout
																	.addView(ViewUtilities
																			.getTitleSeperator("Gender"));

														if (i < 4) {
															hLayout.addView(ViewUtilities
																	.getCBox(
																			i,
																			choiceList
																					.get(i),
																			this,
																			false));
														} else {
															hLayout.addView(ViewUtilities
																	.getCBox(
																			i,
																			choiceList
																					.get(i),
																			this,
																			true));
														}
														if (i == 3
																|| i == choiceList
																		.size() - 1) {
															itemLayout
																	.addView(hLayout);
															hLayout = new LinearLayout(
																	getActivity());
															hLayout.setOrientation(LinearLayout.HORIZONTAL);
														}
													}
												}

											} else if (text
													.equals(rbInActive
															.getText()
															.toString())) {
												selectedGrpList.clear();
												selectedGrpList.add(rbInActive
														.getText().toString());
												for (int i = 3; i > 1; i--) {
													itemLayout.removeViewAt(i);
												}
											} else {
												if (rbActive.isChecked())
													selectedGrpList
															.add(rbActive
																	.getText()
																	.toString()
																	+ " ("
																	+ text + ")");
											}
										}
									} else {
										if (text.equals("Male")
												|| text.equals("Female")) {
											selectedGenderList.remove(text);
										} else {
											// Unchecking removes the same composite "Radio
											// (Occupation)" string the check added, and only while
											// the first radio is on.
											if (rbActive.isChecked()) {
												selectedGrpList
														.remove(rbActive
																.getText()
																.toString()
																+ " ("
																+ text + ")");
											}

										}
									}
								}
							};

							for (int i = 0; i < choiceList.size(); i++) {
								if (i < 2) {
									if (i == 0) {
										rg.addView(ViewUtilities.getRadioButton(
												i, choiceList.get(i),
												itemCboxListener, true));
									} else {
										rg.addView(ViewUtilities.getRadioButton(
												i, choiceList.get(i),
												itemCboxListener, false));
									}
									if (i == 1)
										itemLayout.addView(rg);
								} else if (i >= 2) {
									if (i == 2)
										itemLayout
												.addView(ViewUtilities
														.getTitleSeperator("Occupation"));
									else if (i == 4)
										itemLayout.addView(ViewUtilities
												.getTitleSeperator("Gender"));

									if (i < 4) {
										horizontalLayout.addView(ViewUtilities
												.getCBox(i,
														choiceList.get(i),
														itemCboxListener, false));
									} else {
										horizontalLayout.addView(ViewUtilities
												.getCBox(i,
														choiceList.get(i),
														itemCboxListener, true));
									}
									if (i == 3
											|| i == choiceList.size() - 1) {
										itemLayout.addView(horizontalLayout);
										horizontalLayout = new LinearLayout(
												getActivity());
										horizontalLayout
												.setOrientation(LinearLayout.HORIZONTAL);
									}
								}
							}
						} else if (spinner_population_type.getItemAtPosition(
								position).equals("Education Attending")) {
							// Plain list categories such as this one: every entry is a checkbox
							// whose label goes straight into or out of selectedGrpList.
							choiceList = PopulationChoiceUtilities
									.getEducationAttendingList();

							OnCheckedChangeListener itemCboxListener = new OnCheckedChangeListener() {

								@Override
								public void onCheckedChanged(
										CompoundButton buttonView,
										boolean isChecked) {
									if (isChecked) {
										selectedGrpList.add(buttonView.getText()
												.toString());
									} else {
										selectedGrpList.remove(buttonView.getText()
												.toString());
									}
								}
							};
							for (int i = 0; i < choiceList.size(); i++) {
								itemLayout.addView(ViewUtilities.getCBox(i,
										choiceList.get(i), itemCboxListener,
										false));
							}
						} else if (spinner_population_type.getItemAtPosition(
								position).equals("Ethnic Group")) {
							// Ethnic groups: entries 0 to 5 are checkboxes two to a row, built
							// with the true flag from entry 4, with a Gender title after entry 3;
							// entries 6 and 7 are radios under an Areas header, and the group
							// joins the panel after entry 7.
							choiceList = PopulationChoiceUtilities
									.getEthnicGroupList();

							// Sorts Male and Female into the gender list and any other checked
							// label into the group list.
							OnCheckedChangeListener itemCboxListener = new OnCheckedChangeListener() {

								@Override
								public void onCheckedChanged(
										CompoundButton buttonView,
										boolean isChecked) {
									String text = buttonView.getText()
											.toString();
									if (isChecked) {
										if (text.equals("Male")
												|| text.equals("Female"))
											selectedGenderList.add(text);
										else
											selectedGrpList.add(text);
									} else {
										if (text.equals("Male")
												|| text.equals("Female")) {
											selectedGenderList.remove(text);
										} else
											selectedGrpList.remove(text);
									}
								}
							};
							
							// Same panel swap as the age-group info icon.
							OnClickListener imgViewClick = new OnClickListener() {
								@Override
								public void onClick(View v) {
									if(containerVisible==1){
										mainContainer.setVisibility(View.GONE);
										aboutContainer.setVisibility(View.GONE);
										aboutPSContainer.setVisibility(View.VISIBLE);
										iv_popQuery_about.setImageResource(R.drawable.ic_back);
										containerVisible = 2;
										sv.fullScroll(ScrollView.FOCUS_UP);
									}else if(containerVisible==2){
										mainContainer.setVisibility(View.VISIBLE);
										aboutContainer.setVisibility(View.GONE);
										aboutPSContainer.setVisibility(View.GONE);
										iv_popQuery_about.setImageResource(R.drawable.ic_about_50);
										containerVisible = 1;
									}
								}
							};
							
							for (int i = 0; i < choiceList.size(); i++) {
								if (i < 6) {
									if (i < 4) {
										horizontalLayout.addView(ViewUtilities
												.getCBox(i, choiceList.get(i),
														itemCboxListener, false));
									} else {
										horizontalLayout.addView(ViewUtilities
												.getCBox(i, choiceList.get(i),
														itemCboxListener, true));
									}
									if (i % 2 != 0) {
										itemLayout.addView(horizontalLayout);

										horizontalLayout = new LinearLayout(
												getActivity());
										horizontalLayout
												.setOrientation(LinearLayout.HORIZONTAL);
									}
									if (i == 3)
										itemLayout.addView(ViewUtilities
												.getTitleSeperator("Gender"));
								} else if (i >= 6) {

									if (i == 6) {
										RelativeLayout rLayout= new RelativeLayout(getActivity());
										RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
												RelativeLayout.LayoutParams.MATCH_PARENT,
												RelativeLayout.LayoutParams.WRAP_CONTENT);
										rLayout.setLayoutParams(params);
										rLayout.addView(ViewUtilities.getTitleSeperator("Areas"));
										rLayout.addView(ViewUtilities.getImageView(i + 1, imgViewClick));
										itemLayout.addView(rLayout);
										rg.addView(ViewUtilities.getRadioButton(i, choiceList.get(i), itemCboxListener, true));
									} else {
										rg.addView(ViewUtilities.getRadioButton(
												i, choiceList.get(i),
												itemCboxListener, false));
									}
									if (i == 7)
										itemLayout.addView(rg);
								}

							}
						} else if (spinner_population_type.getItemAtPosition(
								position).equals(
								"Highest Qualification Attained")) {
							// Another plain list, handled like education.
							choiceList = PopulationChoiceUtilities
									.getHighestQualificationList();

							OnCheckedChangeListener itemCboxListener = new OnCheckedChangeListener() {

								@Override
								public void onCheckedChanged(
										CompoundButton buttonView,
										boolean isChecked) {

									if (isChecked) {
										selectedGrpList.add(buttonView.getText()
												.toString());
									} else {
										selectedGrpList.remove(buttonView.getText()
												.toString());
									}

								}
							};
							for (int i = 0; i < choiceList.size(); i++) {
								itemLayout.addView(ViewUtilities.getCBox(i,
										choiceList.get(i), itemCboxListener,
										false));
							}
						} else if (spinner_population_type.getItemAtPosition(
								position).equals("Household Size")) {
							// Another plain list, handled like education.
							choiceList = PopulationChoiceUtilities
									.getHouseholdSizeList();
							OnCheckedChangeListener itemCboxListener = new OnCheckedChangeListener() {

								@Override
								public void onCheckedChanged(
										CompoundButton buttonView,
										boolean isChecked) {

									if (isChecked) {
										selectedGrpList.add(buttonView.getText()
												.toString());
									} else {
										selectedGrpList.remove(buttonView.getText()
												.toString());
									}

								}
							};
							for (int i = 0; i < choiceList.size(); i++) {
								itemLayout.addView(ViewUtilities.getCBox(i,
										choiceList.get(i), itemCboxListener,
										false));
							}
						} else if (spinner_population_type.getItemAtPosition(
								position).equals("Household Structure")) {
							// Household structure: entries 0 to 3 are radios for the family form,
							// then a Generations title and one checkbox per entry from 4; child 0
							// of the panel is the radio group, and everything after it is replaced
							// by the listener below.
							choiceList = PopulationChoiceUtilities
									.getHouseholdStructureList();
							// The first radio brings back generation boxes from entry 4 of the
							// full list, the second uses the two-family list, and the last two
							// drop all generation boxes and select only their own label. Each
							// branch removes every child above index 0, counting down so indices
							// stay valid, and clears the group list. A generation box checked
							// under a radio is stored as "Radio (Generation)", for example "A
							// (B)", and removed the same way.
							OnCheckedChangeListener itemCboxListener = new OnCheckedChangeListener() {

								@Override
								public void onCheckedChanged(
										CompoundButton buttonView,
										boolean isChecked) {
									String text = buttonView.getText()
											.toString();
									RadioGroup rg = (RadioGroup) itemLayout
											.getChildAt(0);
									RadioButton rbOne = (RadioButton) rg
											.getChildAt(0);
									RadioButton rbTwo = (RadioButton) rg
											.getChildAt(1);

									if (isChecked) {

										if (text.equals("1 Family Nucleus")) {
											ArrayList<String> tempChoiceList = PopulationChoiceUtilities
													.getHouseholdStructureList();

											if (itemLayout.getChildCount() > 1) {
												for (int i = itemLayout
														.getChildCount() - 1; i > 0; i--) {
													itemLayout.removeViewAt(i);
												}
											}
											selectedGrpList.clear();
											itemLayout
													.addView(ViewUtilities
															.getTitleSeperator("Generations"));
											for (int i = 4; i < tempChoiceList
													.size(); i++) {
												itemLayout
														.addView(ViewUtilities
																.getCBox(
																		i,
																		tempChoiceList
																				.get(i),
																		this,
																		false));
											}
										}
										else if (text.equals("2 Family Nuclei")) {
											ArrayList<String> tempChoiceList = PopulationChoiceUtilities
													.getHouseholdStructure2FamilyList();

											if (itemLayout.getChildCount() > 1) {
												for (int i = itemLayout
														.getChildCount() - 1; i > 0; i--) {
													itemLayout.removeViewAt(i);
												}
											}
											selectedGrpList.clear();
											itemLayout
													.addView(ViewUtilities
															.getTitleSeperator("Generations"));
											// These two boxes are built with indices 3 and 4 but
											// take entries 0 and 1 of the two-family list.
											itemLayout
													.addView(ViewUtilities
															.getCBox(
																	3,
																	tempChoiceList
																			.get(0),
																	this,
																	false));
											itemLayout
													.addView(ViewUtilities
															.getCBox(
																	4,
																	tempChoiceList
																			.get(1),
																	this,
																	false));
										
										}
										else if (text
												.equals("3 or More Family Nuclei")
												|| text.equals("No Family Nucleus")) {
											if (itemLayout.getChildCount() > 1) {
												for (int i = itemLayout
														.getChildCount() - 1; i > 0; i--) {
													itemLayout.removeViewAt(i);
												}
											}
											selectedGrpList.clear();
											selectedGrpList.add(text);
										}
										else {
											if(rbOne.isChecked())
												selectedGrpList.add(rbOne.getText()+" ("+text+")");
											else if(rbTwo.isChecked())
												selectedGrpList.add(rbTwo.getText()+" ("+text+")");
												
										}
										
									} else {
										if(rbOne.isChecked())
											selectedGrpList.remove(rbOne.getText()+" ("+text+")");
										else if(rbTwo.isChecked())
											selectedGrpList.remove(rbTwo.getText()+" ("+text+")");
									}
								}
							};

							for (int i = 0; i < choiceList.size(); i++) {
								if (i < 4) {
									if (i == 0)
										rg.addView(ViewUtilities.getRadioButton(
												i, choiceList.get(i),
												itemCboxListener, true));
									else
										rg.addView(ViewUtilities.getRadioButton(
												i, choiceList.get(i),
												itemCboxListener, false));
									if (i == 3)
										itemLayout.addView(rg);
								} else if (i >= 4) {
									if (i == 4)
										itemLayout
												.addView(ViewUtilities
														.getTitleSeperator("Generations"));
									itemLayout.addView(ViewUtilities.getCBox(i,
											choiceList.get(i),
											itemCboxListener, false));
								}
							}
						} else if (spinner_population_type.getItemAtPosition(
								position).equals("Industry")) {
							choiceList = PopulationChoiceUtilities
									.getIndustryList();

							OnCheckedChangeListener itemCboxListener = new OnCheckedChangeListener() {

								@Override
								public void onCheckedChanged(
										CompoundButton buttonView,
										boolean isChecked) {
									if (isChecked) {
										selectedGrpList.add(buttonView.getText()
												.toString());
									} else {
										selectedGrpList.remove(buttonView.getText()
												.toString());
									}

								}
							};
							for (int i = 0; i < choiceList.size(); i++) {
								itemLayout.addView(ViewUtilities.getCBox(i,
										choiceList.get(i), itemCboxListener,
										false));
							}
						} else if (spinner_population_type.getItemAtPosition(
								position).equals("Language Literate In")) {
							// Language literacy starts with only two radios from list entries 0
							// and 1; checking the first opens a nested Language radio group from
							// entries 2 to 4, and checking the second makes "Not Literate" the
							// whole selection.
							choiceList = PopulationChoiceUtilities
									.getLanguageLiterateInList();

							OnCheckedChangeListener literateListener = new OnCheckedChangeListener() {

								@Override
								public void onCheckedChanged(
										CompoundButton buttonView,
										boolean isChecked) {
									if (isChecked) {
										selectedGrpList.clear();
										RadioGroup rg1 = new RadioGroup(AppUtilities.getContext());
										ArrayList<String> list = new ArrayList<String>();
										list = PopulationChoiceUtilities
												.getLanguageLiterateInList();

										// Rewrites a label before storing it: one long label is
										// shortened, then every "," and "&" becomes "-", so "A, B
										// & C" is stored as "A- B - C".
										final OnCheckedChangeListener noOfLanguageListener = new OnCheckedChangeListener() {

											@Override
											public void onCheckedChanged(
													CompoundButton buttonView,
													boolean isChecked) {
												String text = buttonView
														.getText().toString();
												
												if (text.equals("English & Non-Official Language Only"))
													text = "English & Non-Official Only";
												
												
												if (text.contains(",")) {
													text = text.replace(",", "-");
												}
												if (text.contains("&")) {
													text = text
															.replace("&", "-");
												}
												
												if (isChecked) {

													selectedGrpList.add(text);
												} else {
													selectedGrpList.remove(text);
												}

											}
										};
										
										// Picking how many languages drops the count title and
										// checkboxes of any earlier pick through
										// removeViewForLanguageLiterateIn, clears the selection,
										// then adds a new title and checkboxes built with indices
										// offset by 5. The ids tested, 2 to 4, are the same
										// numbers passed as the first argument when the nested
										// radios are built below.
										OnCheckedChangeListener languageListener = new OnCheckedChangeListener() {

											@Override
											public void onCheckedChanged(
													CompoundButton buttonView,
													boolean isChecked) {
												if (isChecked) {
													selectedGrp = "";
													selectedGrpList.clear();
													ArrayList<String> languageList = new ArrayList<String>();

													if (buttonView.getId() == 2) {
														removeViewForLanguageLiterateIn(itemLayout);
														languageList = PopulationChoiceUtilities
																.getLanguageLiterateInOneLList();
														itemLayout
																.addView(ViewUtilities
																		.getTitleSeperator("1 Language"));
														for (int i = 0; i < languageList
																.size(); i++) {

															itemLayout
																	.addView(ViewUtilities
																			.getCBox(
																					(i + 5),
																					languageList
																							.get(i),
																					noOfLanguageListener,
																					false));
														}
													} else if (buttonView
															.getId() == 3) {
														removeViewForLanguageLiterateIn(itemLayout);
														languageList = PopulationChoiceUtilities
																.getLanguageLiterateInTwoLList();
														itemLayout
																.addView(ViewUtilities
																		.getTitleSeperator("2 Languages"));
														for (int i = 0; i < languageList
																.size(); i++) {

															itemLayout
																	.addView(ViewUtilities
																			.getCBox(
																					(i + 5),
																					languageList
																							.get(i),
																					noOfLanguageListener,
																					false));
														}
													} else if (buttonView
															.getId() == 4) {
														removeViewForLanguageLiterateIn(itemLayout);
														languageList = PopulationChoiceUtilities
																.getLanguageLiterateInThreeLList();
														itemLayout
																.addView(ViewUtilities
																		.getTitleSeperator("3 or More Languages"));
														for (int i = 0; i < languageList
																.size(); i++) {
															itemLayout
																	.addView(ViewUtilities
																			.getCBox(
																					(i + 5),
																					languageList
																							.get(i),
																					noOfLanguageListener,
																					false));
														}
													}
												}
											}
										};

										// Id 0 is the first top-level radio; every child after the
										// top radio group is removed before the Language title and
										// nested group are added, so repeated checks do not stack
										// sections.
										if (buttonView.getId() == 0) {
											if (itemLayout.getChildCount() > 1) {
												for (int i = itemLayout
														.getChildCount() - 1; i > 0; i--) {
													itemLayout.removeViewAt(i);
												}
											}
											itemLayout
													.addView(ViewUtilities
															.getTitleSeperator("Language"));
											for (int i = 2; i < 5; i++) {

												rg1.addView(ViewUtilities
														.getRadioButton(i,
																list.get(i),
																languageListener,
																false));
												if (i == 4) {
													itemLayout.addView(rg1);
												}
											}
										} else {
											if (itemLayout.getChildCount() > 1) {
												for (int i = itemLayout
														.getChildCount() - 1; i > 0; i--) {
													itemLayout.removeViewAt(i);
												}
											}
											// The second radio sets both selectedGrp and the group
											// list to "Not Literate" alone.
											selectedGrp = "Not Literate";
											if (selectedGrpList.size() > 0) {
												selectedGrpList.clear();
											}
											selectedGrpList.add("Not Literate");
										}
									}
								}
							};
							// Only entries 0 and 1 become top-level radios; the group joins the
							// panel after the second.
							for (int i = 0; i < 2; i++) {

								rg.addView(ViewUtilities.getRadioButton(i,
										choiceList.get(i), literateListener,
										false));
								if (i == 1)
									itemLayout.addView(rg);
							}

						} else if (spinner_population_type.getItemAtPosition(
								position).equals("Marital Status")) {
							// Marital status: entries 0 to 3 are one checkbox per line with a
							// Gender title after entry 3, and the remaining entries share one row
							// added after the last entry.
							choiceList = PopulationChoiceUtilities
									.getMaritalStatusList();
							OnCheckedChangeListener itemCboxListener = new OnCheckedChangeListener() {

								@Override
								public void onCheckedChanged(
										CompoundButton buttonView,
										boolean isChecked) {
									String text = buttonView.getText()
											.toString();
									if (isChecked) {
										if (text.equals("Male")
												|| text.equals("Female"))
											selectedGenderList.add(text);
										else
											selectedGrpList.add(text);
									} else {
										if (text.equals("Male")
												|| text.equals("Female")) {
											selectedGenderList.remove(text);
										} else
											selectedGrpList.remove(text);
									}

								}
							};
							for (int i = 0; i < choiceList.size(); i++) {
								if (i < 4) {
									itemLayout.addView(ViewUtilities.getCBox(i,
											choiceList.get(i),
											itemCboxListener, false));
								} else {
									horizontalLayout.addView(ViewUtilities
											.getCBox(i, choiceList.get(i),
													itemCboxListener, true));
									if (i == choiceList.size() - 1) {
										itemLayout.addView(horizontalLayout);
										horizontalLayout = new LinearLayout(
												getActivity());
										horizontalLayout
												.setOrientation(LinearLayout.HORIZONTAL);
									}
								}

								if (i == 3)
									itemLayout.addView(ViewUtilities
											.getTitleSeperator("Gender"));
							}
						} else if (spinner_population_type.getItemAtPosition(
								position).equals("Mode of Transport (School)")
								|| spinner_population_type.getItemAtPosition(
										position).equals(
										"Mode of Transport (Work)")) {
							// Both transport categories share one list; "&" in a label becomes
							// "and" before storing, so "A & B" is kept as "A and B".
							choiceList = PopulationChoiceUtilities
									.getModeOfTransportList();
							OnCheckedChangeListener itemCboxListener = new OnCheckedChangeListener() {

								@Override
								public void onCheckedChanged(
										CompoundButton buttonView,
										boolean isChecked) {
									String text = buttonView.getText()
											.toString();
									if (text.contains("&")) {
										text = text.replace("&", "and");
									}
									if (isChecked) {
										selectedGrpList.add(text);
									} else {
										selectedGrpList.remove(text);
									}

								}
							};
							for (int i = 0; i < choiceList.size(); i++) {
								itemLayout.addView(ViewUtilities.getCBox(i,
										choiceList.get(i), itemCboxListener,
										false));
							}
						} else if (spinner_population_type.getItemAtPosition(
								position).equals(
								"Monthly Household Income from Work")) {
							// Commas are dropped and "&" becomes "and", so a label such as "1,000
							// & Over" is stored as "1000 and Over".
							choiceList = PopulationChoiceUtilities
									.getMonthlyHouseholdIncomeFromWorkList();
							OnCheckedChangeListener itemCboxListener = new OnCheckedChangeListener() {

								@Override
								public void onCheckedChanged(
										CompoundButton buttonView,
										boolean isChecked) {
									String text = buttonView.getText()
											.toString();
									if (text.contains(",")) {
										text = text.replace(",", "");
									}
									if (text.contains("&")) {
										text = text.replace("&", "and");
									}
									if (isChecked) {
										selectedGrpList.add(text);
									} else {
										selectedGrpList.remove(text);
									}
								}
							};
							for (int i = 0; i < choiceList.size(); i++) {
								itemLayout.addView(ViewUtilities.getCBox(i,
										choiceList.get(i), itemCboxListener,
										false));
							}
						} else if (spinner_population_type.getItemAtPosition(
								position).equals("Monthly Income from Work")) {
							// Same label rewriting as the household income list.
							choiceList = PopulationChoiceUtilities
									.getMonthlyIncomeFromWorkList();
							OnCheckedChangeListener itemCboxListener = new OnCheckedChangeListener() {

								@Override
								public void onCheckedChanged(
										CompoundButton buttonView,
										boolean isChecked) {
									String text = buttonView.getText()
											.toString();
									if (text.contains(",")) {
										text = text.replace(",", "");
									}
									if (text.contains("&")) {
										text = text.replace("&", "and");
									}

									if (isChecked) {
										selectedGrpList.add(text);
									} else {
										selectedGrpList.remove(text);
									}
								}
							};
							for (int i = 0; i < choiceList.size(); i++) {
								itemLayout.addView(ViewUtilities.getCBox(i,
										choiceList.get(i), itemCboxListener,
										false));
							}
						} else if (spinner_population_type.getItemAtPosition(
								position).equals("Occupation")) {
							itemLayout.removeAllViews();
							rg.removeAllViews();
							choiceList = PopulationChoiceUtilities
									.getOccupationList();

							OnCheckedChangeListener itemCboxListener = new OnCheckedChangeListener() {

								@Override
								public void onCheckedChanged(
										CompoundButton buttonView,
										boolean isChecked) {
									String text = buttonView.getText()
											.toString();
									// A comma becomes " and" and "&" becomes "and", so "A, B & C"
									// is stored as "A and B and C".
									if (text.contains(",")) {
										text = text.replace(",", " and");
									}
									if (text.contains("&")) {
										text = text.replace("&", "and");
									}
									if (isChecked) {
										selectedGrpList.add(text);
									} else {
										selectedGrpList.remove(text);
									}

								}
							};
							for (int i = 0; i < choiceList.size(); i++) {
								itemLayout.addView(ViewUtilities.getCBox(i,
										choiceList.get(i), itemCboxListener,
										false));
							}
						} else if (spinner_population_type.getItemAtPosition(
								position).equals("Religion")) {
							choiceList = PopulationChoiceUtilities
									.getReligionList();

							OnCheckedChangeListener itemCboxListener = new OnCheckedChangeListener() {

								@Override
								public void onCheckedChanged(
										CompoundButton buttonView,
										boolean isChecked) {
									String text = buttonView.getText()
											.toString();
									// One label is stored in a different form; every other label
									// passes through unchanged.
									if (text.equals("Other Christians"))
										text = "Other Christian";
									if (isChecked) {
										selectedGrpList.add(text);
									} else {
										selectedGrpList.remove(text);
									}
								}
							};
							for (int i = 0; i < choiceList.size(); i++) {
								itemLayout.addView(ViewUtilities.getCBox(i,
										choiceList.get(i), itemCboxListener,
										false));
							}
						} else if (spinner_population_type.getItemAtPosition(
								position).equals("Spoken at Home")) {
							choiceList = PopulationChoiceUtilities
									.getSpokenAtHomeList();

							OnCheckedChangeListener itemCboxListener = new OnCheckedChangeListener() {

								@Override
								public void onCheckedChanged(
										CompoundButton buttonView,
										boolean isChecked) {
									if (isChecked) {
										selectedGrpList.add(buttonView.getText()
												.toString());
									} else {
										selectedGrpList.remove(buttonView.getText()
												.toString());
									}

								}
							};
							for (int i = 0; i < choiceList.size(); i++) {
								itemLayout.addView(ViewUtilities.getCBox(i,
										choiceList.get(i), itemCboxListener,
										false));
							}
						} else if (spinner_population_type.getItemAtPosition(
								position).equals("Tenancy")) {
							choiceList = PopulationChoiceUtilities
									.getTenancyList();
							OnCheckedChangeListener itemCboxListener = new OnCheckedChangeListener() {

								@Override
								public void onCheckedChanged(
										CompoundButton buttonView,
										boolean isChecked) {
									if (isChecked) {
										selectedGrpList.add(buttonView.getText()
												.toString());
									} else {
										selectedGrpList.remove(buttonView.getText()
												.toString());
									}

								}
							};
							for (int i = 0; i < choiceList.size(); i++) {
								itemLayout.addView(ViewUtilities.getCBox(i,
										choiceList.get(i), itemCboxListener,
										false));
							}
						}else if (spinner_population_type.getItemAtPosition(
								position).equals("Type of Dwelling(Households)") || spinner_population_type.getItemAtPosition(
										position).equals("Type of Dwelling(Population)")) {
							
							// Both dwelling categories share the layout below and differ only in
							// their choice list and one stored group name.
							final String popType = spinner_population_type.getItemAtPosition(
									position).toString();
							
							// Used only by the area-level radios; a checked radio sets
							// selectedPlanArea from its label.
							OnCheckedChangeListener areaListener = new OnCheckedChangeListener() {
								@Override
								public void onCheckedChanged(
										CompoundButton buttonView,
										boolean isChecked) {
									String text = buttonView.getText().toString();
									if (isChecked) {
										if(text.equals("Planning Areas"))
											selectedPlanArea = "PLANNING_AREA";
										else
											selectedPlanArea = "SUB_ZONE";
									}
								}
							};
							
							// Keeps the group list in step with nine checkboxes: child 0 selects
							// all, child 1 is a total standing for children 2 to 5, and children 6
							// to 8 stand alone. While the total is checked the list holds it
							// instead of its four parts. Labels are compared with "&" turned into
							// "and". Setting a box from code fires this listener again, so
							// listener_status is switched to STOP around calls whose callbacks
							// must be skipped.
							OnCheckedChangeListener checkListener = new OnCheckedChangeListener() {
								// lets programmatic check changes skip this listener
								int listener_status =1,  START_LISTENER = 1, STOP_LISTENER=2;
								@Override
								public void onCheckedChanged(
										CompoundButton buttonView,
										boolean isChecked) {
									int checkBoxSize=9;
									String text = buttonView.getText().toString();
									if (text.contains("&")) {
										text = text.replace("&", "and");
									}
									if (listener_status == START_LISTENER){
										if (isChecked) {
											// Select all checks the nine boxes, each firing this
											// listener in turn, then replaces whatever those calls
											// stored with the four top-level group names.
											if (text.equals("Select All")) {
												Log.i("Dwelling", "Select All checked");
												for (int idx = 0; idx < checkBoxSize; idx++) {
													CheckBox cb = ((CheckBox) itemLayout
															.getChildAt(idx));
													cb.setChecked(true);
												}
												selectedGrpList.clear();
												
												selectedGrpList.add("Total HDB");
												
												if(popType.equals("Type of Dwelling(Households)"))
													selectedGrpList.add("Condominiums and Private Flats");
												else
													selectedGrpList.add("Condominiums and Other Apartments");
												
												selectedGrpList.add("Landed Properties");
												selectedGrpList.add("Others");
												

											} else if (text.equals("Total HDB")) {
												// Checking the total checks its four parts; each
												// part's callback sees the total checked and stores
												// nothing, and the loop removes any part names
												// stored earlier, so only the total remains.
												Log.i("Dwelling", "Total HDB checked");
												for (int idx = 2; idx < 6; idx++) {
													CheckBox cb = ((CheckBox) itemLayout
															.getChildAt(idx));
													cb.setChecked(true);

													if (selectedGrpList.contains(cb
															.getText().toString())) {
													}
													selectedGrpList.remove(cb.getText()
															.toString().replace("&", "and"));

												}
												selectedGrpList.add("Total HDB");
											} else {
												// A part checked while the total is on is already
												// covered by it, and once all four parts are checked
												// the total is checked as well; any other box is
												// stored under its own label.
												Log.i("Dwelling", "Rest checked");
												CheckBox cbTotalHdb = (CheckBox) itemLayout
														.getChildAt(1);

												Log.i("Household", "cbTotalHdb.isChecked(): "+cbTotalHdb.isChecked());
												if (cbTotalHdb.isChecked()) {
													boolean isProperty = false;
													for (int idx = 2; idx < 6; idx++) {
														CheckBox cbProperty = (CheckBox) itemLayout
																.getChildAt(idx);
														
														String cbPropertyText = cbProperty.getText().toString();
														if(cbProperty.getText().toString().contains("&")) {
															cbPropertyText = cbPropertyText.replace("&", "and");
														}
														if (cbPropertyText.equals(
																text)) {
															isProperty = true;
														}
													}
													if (!isProperty)
														selectedGrpList.add(text);
													else {
														boolean isAllCheck = true;
														for (int idx = 2; idx < 6; idx++) {
															CheckBox cbProperty = (CheckBox) itemLayout
																	.getChildAt(idx);
															if (!cbProperty.isChecked()) {
																isAllCheck = false;
															}
														}
														if (isAllCheck) {
															cbTotalHdb.setChecked(true);
														}
													}
												} else {
													selectedGrpList.add(text);
												}
											}
										} else {
											// Unchecking select all clears every box and the list
											// only when the total is still checked; otherwise the
											// other boxes and the list stay as they are.
											if (text.equals("Select All")) {
												Log.i("Dwelling", "Select All Unchecked");
												CheckBox totalHDBCb = (CheckBox) itemLayout
														.getChildAt(1);

												if (totalHDBCb.isChecked()) {
													Log.i("Dwelling", "All Unchecked");
													for (int idx = 0; idx < checkBoxSize; idx++) {
														CheckBox cb = ((CheckBox) itemLayout
																.getChildAt(idx));
														cb.setChecked(false);
													}
													selectedGrpList.clear();
												} else {
													Log.i("Dwelling", "Select All Unchecked Final");
													CheckBox cb = ((CheckBox) itemLayout
															.getChildAt(0));
													cb.setSelected(false);
												}

											} else if (text.equals("Total HDB")) {
												// Unchecking the total drops it and unchecks its
												// four parts when the list holds it; each part's
												// callback then stores the parts still checked,
												// which ends with none left. Select all is unchecked
												// too.
												Log.i("Dwelling", "Total HDB Unchecked");
												if (selectedGrpList
														.contains("Total HDB")) {
													selectedGrpList
															.remove("Total HDB");
													Log.i("Dwelling", "HDB All Unchecked");
													for (int idx = 2; idx < 6; idx++) {
														CheckBox cb = ((CheckBox) itemLayout
																.getChildAt(idx));
														cb.setChecked(false);
													}
												}
												CheckBox selectAllCb = (CheckBox) itemLayout
														.getChildAt(0);
												if (selectAllCb.isChecked()) {
													selectAllCb.setChecked(false);
												}
											} else {
												// Unchecking a part or a stand-alone box unchecks
												// select all silently. A part also unchecks the
												// total silently and swaps it in the list for the
												// parts still checked: with the total on, unchecking
												// child 3 leaves children 2, 4 and 5 listed.
												CheckBox selectAllCb = (CheckBox) itemLayout
														.getChildAt(0);
												listener_status=STOP_LISTENER;
												selectAllCb.setChecked(false);
												listener_status=START_LISTENER;
												Log.i("Dwelling", "Rest Unchecked");

												boolean isProperty = false;
												for (int idx = 2; idx < 6; idx++) {
													CheckBox cbProperty = (CheckBox) itemLayout
															.getChildAt(idx);
													
													String cbPropertyText = cbProperty.getText().toString();
													if(cbProperty.getText().toString().contains("&")) {
														cbPropertyText = cbPropertyText.replace("&", "and");
													}
													if (cbPropertyText.equals(
															text)) {
														isProperty = true;
													}
												}

												if (isProperty) {
													Log.i("Dwelling", "Property Unchecked");
													CheckBox totalHdbCb = (CheckBox) itemLayout
															.getChildAt(1);
													listener_status=STOP_LISTENER;
													totalHdbCb.setChecked(false);
													selectedGrpList
															.remove("Total HDB");

													for (int idx = 2; idx < 6; idx++) {
														CheckBox cbProperty = (CheckBox) itemLayout
																.getChildAt(idx);
														String cbPropertyText = cbProperty.getText().toString();
														if(cbProperty.getText().toString().contains("&")) {
															cbPropertyText = cbPropertyText.replace("&", "and");
														}
														if (cbProperty.isChecked()) {
															if (!selectedGrpList.contains(
																	cbPropertyText)) {
																selectedGrpList
																		.add(cbPropertyText);
															}
														}
													}
													listener_status=START_LISTENER;
												}
												selectedGrpList.remove(text);
											}
										}
									}
									
									Log.i("Dwelling", "SelectedGrpList: "+selectedGrpList);
								}
							};
							
							OnClickListener imgViewClick = new OnClickListener() {
								@Override
								public void onClick(View v) {
									if(containerVisible==1){
										mainContainer.setVisibility(View.GONE);
										aboutContainer.setVisibility(View.GONE);
										aboutPSContainer.setVisibility(View.VISIBLE);
										iv_popQuery_about.setImageResource(R.drawable.ic_back);
										containerVisible = 2;
										sv.fullScroll(ScrollView.FOCUS_UP);
									}else if(containerVisible==2){
										mainContainer.setVisibility(View.VISIBLE);
										aboutContainer.setVisibility(View.GONE);
										aboutPSContainer.setVisibility(View.GONE);
										iv_popQuery_about.setImageResource(R.drawable.ic_about_50);
										containerVisible = 1;
									}
								}
							};
							
							// choiceSize stays 0 if the label matches neither dwelling category,
							// and then nothing is built.
							int choiceSize=0;
							if(spinner_population_type.getItemAtPosition(
								position).equals("Type of Dwelling(Households)")) {
								choiceList = PopulationChoiceUtilities.getTypeOfDwellingList();
								choiceSize =choiceList.size();
							} else if(spinner_population_type.getItemAtPosition(
									position).equals("Type of Dwelling(Population)")) {
								choiceList = PopulationChoiceUtilities.getTypeOfDwellingListPop();
								choiceSize =choiceList.size();
							}
							

							// Entry 0 is select all; entries 1 to 8 are checkboxes with a left
							// margin of 90 for the parts 2 to 5 and 30 otherwise; entries from 9
							// are area radios under an Areas header, joined to the panel after
							// entry 10. Child positions 0 to 8 thus equal list indices, which
							// checkListener relies on.
							for (int i = 0; i < choiceSize; i++) {
								if (i == 0) {
									itemLayout.addView(ViewUtilities.getCBox(i,
											choiceList.get(i), checkListener,
											false));
								} else if (i > 0 && i < 9) {
									CheckBox cb;
									if (i == 1) {
										cb = ViewUtilities
												.getCBox(i, choiceList.get(i),
														checkListener, false);
										itemLayout.addView(cb);
									} else {
										cb = ViewUtilities
												.getCBox(i, choiceList.get(i),
														checkListener, false);
										itemLayout.addView(cb);

									}
									LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) cb
											.getLayoutParams();
									if (i > 1 && i < 6) {
										params.setMargins(90, 0, 0, 0);
									} else {
										params.setMargins(30, 0, 0, 0);
									}
									cb.setLayoutParams(params);
								} else if (i >= 9) {
									if (i == 9) {
										RelativeLayout rLayout= new RelativeLayout(getActivity());
										RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
												RelativeLayout.LayoutParams.MATCH_PARENT,
												RelativeLayout.LayoutParams.WRAP_CONTENT);
										rLayout.setLayoutParams(params);
										rLayout.addView(ViewUtilities.getTitleSeperator("Areas"));
										rLayout.addView(ViewUtilities.getImageView(i + 1, imgViewClick));
										itemLayout.addView(rLayout);
										rg.addView(ViewUtilities.getRadioButton(i, choiceList.get(i), areaListener, true));
									} else {
										rg.addView(ViewUtilities.getRadioButton(i, choiceList.get(i), areaListener, false));
									}
									
									if (i == 10)
										itemLayout.addView(rg);
								}
							}
						}else {
							// Any other category is reported as unavailable and the spinner
							// returns to its first item.
							AppUtilities.showToast("Search option for "
									+ spinner_population_type.getItemAtPosition(
											position).toString()
									+ " is not available.");
							spinner_population_type.setSelection(0);

						}
					}

					// Removes every child above index 2, the count title and its checkboxes,
					// counting down; for each removed child except the title at index 3 its label
					// is taken out of the group list. Children 0 to 2, the top radios, the
					// Language title and the nested group, stay.
					public void removeViewForLanguageLiterateIn(
							ViewGroup itemLayout) {
						if (itemLayout.getChildCount() > 2) {
							for (int i = itemLayout.getChildCount() - 1; i > 2; i--) {
								if (i != 3) {
									CheckBox cb = (CheckBox) itemLayout
											.getChildAt(i);
									if (selectedGrpList.contains(cb.getText()
											.toString())) {
										selectedGrpList.remove(cb.getText()
												.toString());

									}
								}
								itemLayout.removeViewAt(i);
							}
						}
					}

					@Override
					public void onNothingSelected(AdapterView<?> arg0) {
					}
				});

		// button listener

		btn_view_map.setOnClickListener(this);
		return v;
	}

	/**
	 * Redraws every label from the stored text graphics in the chosen mode. In two-year mode the
	 * first label layer is used when rangeSide is 1 or compareCount is 1, else the second-year
	 * layer. A subzone result also rebuilds outline labels with names or blanks. A count of "0" is
	 * never shown: "Both" gives name, newline, count, such as "X\n1200", and just "X" when the
	 * count is "0".
	 */
	public void setGraphicLabel(String dataShown) {

		if (selectedYearType.equals("Multiple")) {
			if (rangeSide == 1 || compareCount ==1) {
				if (polygonLabelLayer.getNumberOfGraphics() != 0)
					polygonLabelLayer.removeAll();
			} else if (rangeSide == 2){
				if (polygonLabelLayer2.getNumberOfGraphics() != 0)
					polygonLabelLayer2.removeAll();
			}
		}
		else{
			if (polygonLabelLayer.getNumberOfGraphics() != 0)
				polygonLabelLayer.removeAll();
		}

		if (polygonLabelPlanSubLayer.getNumberOfGraphics() != 0)
			polygonLabelPlanSubLayer.removeAll();

		if(planArea.equals("SUB_ZONE")){
			for (int i = 0; i < graphicTextPlanSubArr.size(); i++) {
				Graphic textGraphic = graphicTextPlanSubArr.get(i);
				// The stored symbol is edited in place and reused in a new graphic at the same
				// geometry.
				final TextSymbol sym = (TextSymbol) textGraphic.getSymbol();
	
				if (dataShown.equals("Text") || dataShown.equals("Both")) {
					sym.setText(graphicTextPlanSubName.get(i));
				} else if (dataShown.equals("Num") || dataShown.equals("Empty")) {
					sym.setText("");
				} 
				
				Graphic labelGraphic = new Graphic(textGraphic.getGeometry(), sym);
				polygonLabelPlanSubLayer.addGraphic(labelGraphic);
			}
		}

		// graphicTextName and graphicTextNum must hold at least as many entries as graphicTextArr,
		// since they are read at the same index.
		for (int i = 0; i < graphicTextArr.size(); i++) {
			Graphic textGraphic = graphicTextArr.get(i);
			final TextSymbol sym = (TextSymbol) textGraphic.getSymbol();

			if (dataShown.equals("Text")) {
				sym.setText(graphicTextName.get(i));
			} else if (dataShown.equals("Num")) {
				if(!graphicTextNum.get(i).equals("0"))
					sym.setText(graphicTextNum.get(i));
				else
					sym.setText("");
			} else if (dataShown.equals("Both")) {
				if(!graphicTextNum.get(i).equals("0"))
					sym.setText(graphicTextName.get(i) + "\n"
						+ graphicTextNum.get(i));
				else
					sym.setText(graphicTextName.get(i));
			} else if (dataShown.equals("Empty")) 
				sym.setText("");

			Graphic labelGraphic = new Graphic(textGraphic.getGeometry(), sym);
			
			if (selectedYearType.equals("Multiple")) {
				if (rangeSide == 1 || compareCount ==1) {
					polygonLabelLayer.addGraphic(labelGraphic);
				} else if (rangeSide == 2) {
					polygonLabelLayer2.addGraphic(labelGraphic);
				}
			}
			else{
				polygonLabelLayer.addGraphic(labelGraphic);
			}
		}
	}

	/**
	 * Returns true to report every long press as handled, so none reaches other handlers.
	 */
	@Override
	public boolean onLongPress(float x, float y) {
		// disable long press
		return true;
	}

	/**
	 * Runs before every task: starts a fresh category list and hides any open callout.
	 */
	@Override
	public void onPreExecute(Class<?> cname) {
		categoryList = new ArrayList<String>();

		if (mMapView.getCallout().isShowing()) {
			mMapView.getCallout().animatedHide();
		}
	}

	/**
	 * Sorts each incoming item by kind and by the current step. Category rows add names; value
	 * rows of type "Pop" add an area name and total, and "Range" rows add four bounds, to the Sub
	 * lists in the subzone round and the main lists otherwise. Graphics split into text labels and
	 * shapes, going to the PlanSub lists in the planning-area round of a subzone chain.
	 */
	@Override
	public void onProgressUpdate(Class<?> cname, Object... values) {

		for (Object value : values) {
			if (value instanceof Population) {

				if (isProgress) {
					isProgress = false;
				}

				Population pop = (Population) value;

				if (currentQueryTask == CATEGORY_QUERY) {
					categoryList.add(pop.getCategoryName());
				} else if (currentQueryTask == TOTALSUMPOP_QUERY) {
					if(planArea.equals("SUB_ZONE") && countForSubzone == 1){
						if(pop.getType().equals("Pop")){
							areaNameSubArr.add(pop.getAreaName());
							areaPopSubArr.add(pop.getTotalSumPop());
						}else{
							if(pop.getType().equals("Range")){
								rangeSubArr.add(pop.getRange1());
								rangeSubArr.add(pop.getRange2());
								rangeSubArr.add(pop.getRange3());
								rangeSubArr.add(pop.getRange4());
							}
						}
					}else{
						if(pop.getType().equals("Pop")){
							areaNameArr.add(pop.getAreaName());
							areaPopArr.add(pop.getTotalSumPop());
						}else{
							if(pop.getType().equals("Range")){
								rangeArr.add(pop.getRange1());
								rangeArr.add(pop.getRange2());
								rangeArr.add(pop.getRange3());
								rangeArr.add(pop.getRange4());
							}
						}
					}
					
				}
			} else if (value instanceof Graphic) {
				if (isProgress) {
					RelativeLayout menuContent = (RelativeLayout) getView()
							.findViewById(R.id.menu_content);
					menuContent.removeView(getView().findViewById(
							android.R.id.progress));
					menuContent.getChildAt(0).setVisibility(View.VISIBLE);

					isProgress = false;
				}

				Graphic graphic = (Graphic) value;

				if (currentQueryTask == PLOTPOLYGON_QUERY) {
					Symbol sym = graphic.getSymbol();

					if(planArea.equals("SUB_ZONE") && countForSubzone == 0){//load PlaneArea Polygon First

						if(sym instanceof TextSymbol)
							graphicTextPlanSubArr.add(graphic);
						else
							graphicPlanSubArr.add(graphic);
						
					}else{
						if (sym instanceof TextSymbol)
							graphicTextArr.add(graphic);
						else
							graphicArr.add(graphic);
					}

				} else if (currentQueryTask == GET_POLY_FROM_PT) {
					SimpleFillSymbol symbol = (SimpleFillSymbol) graphic.getSymbol();
				}
			}
		}
	}

	/**
	 * Advances the query chain by currentQueryTask: a finished category query fills the spinner, a
	 * finished value query shows the legend and starts the polygon query, a finished polygon query
	 * draws the graphics or starts the subzone value round, and a finished tap lookup draws the
	 * picked areas.
	 */
	@SuppressLint("NewApi")
	@Override
	public void onPostExecute(Class<?> cname, Object result) {
		if (currentQueryTask == CATEGORY_QUERY) {
			ArrayAdapter<String> category_adapter = new ArrayAdapter<String>(
					AppUtilities.getContext(),
					android.R.layout.simple_spinner_item, categoryList);
			category_adapter
					.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			spinner_population_type.setAdapter(category_adapter);

			// An empty category list counts as no service: the options are hidden and a notice
			// shown.
			if (spinner_population_type.getCount() == 0) {
				mainContainer.setVisibility(View.GONE);
				tvNoService.setVisibility(View.VISIBLE);
			}
			
			currentQueryTask = 0;

		} else if (currentQueryTask == TOTALSUMPOP_QUERY) {
			currentQueryTask = 0;

			// The bar stays visible through the polygon step and any subzone round; the final
			// drawing step hides it.
			progressBar.setVisibility(ProgressBar.VISIBLE);

			currentQueryTask = PLOTPOLYGON_QUERY;
			popPolyQueryTask = new PopPolygonQueryTask(this);
			PopulationQueryLegend infoFrag = new PopulationQueryLegend();
			Bundle infoBundle = new Bundle();
			
			// Legend ranges come from the subzone lists in the subzone round and from rangeArr for
			// planning areas; the first round of a subzone chain gets an empty list and so no
			// legend. The legend replaces the info container and goes on the back stack under its
			// class name, the tag onDestroy pops.
			if(planArea.equals("SUB_ZONE") && countForSubzone == 1)
				infoBundle.putStringArrayList("rangeArr", rangeSubArr);
			else{
				if(planArea.equals("PLANNING_AREA"))
					infoBundle.putStringArrayList("rangeArr", rangeArr);
				else
					infoBundle.putStringArrayList("rangeArr", new ArrayList<String>());
			}
			infoBundle.putString("yearType",selectedYearType);
		
			if(infoBundle.getStringArrayList("rangeArr").size()!=0){
				infoFrag.setArguments(infoBundle);
				String infoTag = infoFrag.getClass().getName();
				FragmentTransaction fragTransaction = getFragmentManager().beginTransaction();
				fragTransaction.replace(R.id.infoContainer, infoFrag, infoTag);
				fragTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
				fragTransaction.addToBackStack(infoTag);
				fragTransaction.commit();
			}
			
			// The toggles exist here, since this step only follows a view-map click that created
			// them. The checked toggle picks the year sent with the polygon request; with neither
			// checked it is an empty string.
			String yearForCoor="";
			if(toggleYearChange.isChecked()){
				yearForCoor =year;
			}else if((toggleYearChange2.isChecked())){
				yearForCoor = year2;
			}
			
			// Subzone chains fetch planning-area shapes while countForSubzone is 0 and subzone
			// shapes once it is 1.
			if(planArea.equals("PLANNING_AREA")){
				popPolyQueryTask.executeGetPolygon(planArea, areaNameArr,
						areaPopArr, rangeArr, yearForCoor);
			}else if(planArea.equals("SUB_ZONE") && countForSubzone == 0){// count=0(load PlannigArea Polygon First) 
				popPolyQueryTask.executeGetPolygon("PLANNING_AREA",
						areaNameArr, areaPopArr, rangeArr, yearForCoor);
			}else if(planArea.equals("SUB_ZONE") && countForSubzone == 1){// count=1(after subzone's totalSumPoq is done)
				popPolyQueryTask.executeGetPolygon("SUB_ZONE",
						areaNameSubArr, areaPopSubArr, rangeSubArr, yearForCoor);
			}

		} else if (currentQueryTask == PLOTPOLYGON_QUERY) {

			// All main layers are hidden while graphics are added and shown again in the final
			// step.
			polygonLayer.setVisible(false);
			polygonLabelLayer.setVisible(false);
			polygonPlanSubLayer.setVisible(false);
			polygonLabelPlanSubLayer.setVisible(false);
			
			// End of the first subzone round: the planning-area outlines and labels go to the
			// PlanSub layers, and the value query runs again for subzones with the checked
			// toggle's year first, so side 2 asks with year2 first.
			if(planArea.equals("SUB_ZONE") && countForSubzone == 0){
				for (int j = 0; j < graphicPlanSubArr.size(); j++) {
					polygonPlanSubLayer.addGraphic(graphicPlanSubArr.get(j));
				}
				
				for (int j = 0; j < graphicTextPlanSubArr.size(); j++) {
					polygonLabelPlanSubLayer.addGraphic(graphicTextPlanSubArr.get(j));
				}
				
				currentQueryTask = TOTALSUMPOP_QUERY;
				countForSubzone ++;
				popQueryTask = new PopulationQueryTask(this);
				if(toggleYearChange.isChecked()){
					popQueryTask.executeGetValues(yearType, year, year2, category,
							selectedGrp, "SUB_ZONE", selectedGender);
				}else if((toggleYearChange2.isChecked())){
					popQueryTask.executeGetValues(yearType, year2, year, category,
							selectedGrp, "SUB_ZONE", selectedGender);
				}
			}
			else{
				// Final step: shapes and labels are added in pairs by index, the selection strings
				// cleared, subzone labels shown only when zoomed in past the threshold, and the
				// map, query button and result options enabled again.
				for (int i = 0; i < graphicArr.size(); i++) {
					polygonLayer.addGraphic(graphicArr.get(i));
					polygonLabelLayer.addGraphic(graphicTextArr.get(i));
				}
				
				selectedGrp = "";
				selectedGender = "";
				polygonLayer.setVisible(true);
				if(planArea.equals("SUB_ZONE") && countForSubzone == 1){
					if(mMapView.getScale()<MapUtilities.Scale.getScale(4))
						polygonLabelLayer.setVisible(true);
					else
						polygonLabelLayer.setVisible(false);
				}else
					polygonLabelLayer.setVisible(true);
				polygonPlanSubLayer.setVisible(true);
				polygonLabelPlanSubLayer.setVisible(true);

				progressBar.setVisibility(ProgressBar.GONE);
				countForSubzone=0;
				mMapView.setEnabled(true);
				query_popQuery.setVisibility(View.VISIBLE);
				optionContainer.setVisibility(View.VISIBLE);
			}
			// The second-year layers are hidden after every polygon step; the second toggle shows
			// them.
			polygonLayer2.setVisible(false);
			polygonLabelLayer2.setVisible(false);
			// In two-year mode the first finished chain on each side becomes that side's snapshot.
			// ArrayList.clone makes a new list holding the same elements, so later clears of the
			// working lists leave the snapshot intact. For subzones a snapshot is taken only once
			// graphicArr is non-empty, which skips the planning-area round.
			if(yearType.equals("Multiple") && side1==null && rangeSide==1){
				if(planArea.equals("PLANNING_AREA"))
					side1 = new PopQueryMultipleCompare((ArrayList<String>)areaNameArr.clone(),
							(ArrayList<String>)areaPopArr.clone(), (ArrayList<String>)rangeArr.clone(),
							(ArrayList<Graphic>)graphicArr.clone(), (ArrayList<Graphic>)graphicTextArr.clone(),
							(ArrayList<String>)graphicTextName.clone(), (ArrayList<String>)graphicTextNum.clone());
				else if (planArea.equals("SUB_ZONE") && graphicArr.size()>0)
					side1 = new PopQueryMultipleCompare((ArrayList<String>)areaNameSubArr.clone(),
							(ArrayList<String>)areaPopSubArr.clone(), (ArrayList<String>)rangeSubArr.clone(),
							(ArrayList<Graphic>)graphicArr.clone(), (ArrayList<Graphic>)graphicTextArr.clone(),
							(ArrayList<String>)graphicTextName.clone(), (ArrayList<String>)graphicTextNum.clone());
			}else if(yearType.equals("Multiple") && side2==null && rangeSide==2){
				if(planArea.equals("PLANNING_AREA"))
					side2 = new PopQueryMultipleCompare((ArrayList<String>)areaNameArr.clone(),
							(ArrayList<String>)areaPopArr.clone(), (ArrayList<String>)rangeArr.clone(),
							(ArrayList<Graphic>)graphicArr.clone(), (ArrayList<Graphic>)graphicTextArr.clone(),
							(ArrayList<String>)graphicTextName.clone(), (ArrayList<String>)graphicTextNum.clone());
				else if (planArea.equals("SUB_ZONE") && graphicArr.size()>0)
					side2 = new PopQueryMultipleCompare((ArrayList<String>)areaNameSubArr.clone(),
							(ArrayList<String>)areaPopSubArr.clone(), (ArrayList<String>)rangeSubArr.clone(),
							(ArrayList<Graphic>)graphicArr.clone(), (ArrayList<Graphic>)graphicTextArr.clone(),
							(ArrayList<String>)graphicTextName.clone(), (ArrayList<String>)graphicTextNum.clone());
				
				// Side 2's shapes are also copied into the second-year layers once, while those
				// are still empty.
				if(polygonLayer2.getNumberOfGraphics()==0){
					for (int i = 0; i < graphicArr.size(); i++) {
						polygonLayer2.addGraphic(graphicArr.get(i));
						
						polygonLabelLayer2.addGraphic(graphicTextArr.get(i));
					}						
				}				
			}
				
		} else if (currentQueryTask == GET_POLY_FROM_PT) {

			// Draws the graphics held in graphicQueryArr, replacing earlier picks; the details
			// button shows only if at least one was drawn. When excludedArea is set, a toast
			// replaces the drawing and the flag is cleared.
			if (!excludedArea) {
				polygonQueryLayer.removeAll();
				
				for (int i = 0; i < graphicQueryArr.size(); i++) {
					polygonQueryLayer.addGraphic(graphicQueryArr.get(i));
				}

				if (polygonQueryLayer.getNumberOfGraphics() > 0)
					btn_displayDetails.setVisibility(View.VISIBLE);
				else
					btn_displayDetails.setVisibility(View.GONE);
				
			}else {
				AppUtilities.showToast("Planning areas with small population size have been excluded from analysis.");
				excludedArea = false;
			}

			// Undoes the map disabling done in onSingleTap.
			mMapView.setEnabled(true);
			progressBar.setVisibility(ProgressBar.GONE);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	}

	/**
	 * Removes all seven layers this screen added, hides its buttons, restores the compass and
	 * resets the static year type, area level and side so the next instance starts in single-year
	 * mode. The earlier tap listener is put back, and the legend entry is popped, itself included,
	 * unless the activity is finishing.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();

		mMapView.removeLayer(polygonLayer);
		mMapView.removeLayer(polygonLabelLayer);
		mMapView.removeLayer(polygonPlanSubLayer);
		mMapView.removeLayer(polygonLabelPlanSubLayer);
		mMapView.removeLayer(polygonQueryLayer);
		mMapView.removeLayer(polygonLayer2);
		mMapView.removeLayer(polygonLabelLayer2);
		btn_displayDetails.setVisibility(View.GONE);
		query_popQuery.setVisibility(View.GONE);
		mCompass.setVisibility(View.VISIBLE);
		optionContainer.setVisibility(View.GONE);
		tapToFindEnabled = false;

		mMapView.setOnSingleTapListener(null);
		mMapView.setOnZoomListener(null);
		selectedYearType = "Single";
		selectedPlanArea = "PLANNING_AREA";
		rangeSide =1;

		mMapView.setOnSingleTapListener(prevSingleTapListener);

		if (!getActivity().isFinishing()) {
			getFragmentManager().popBackStackImmediate(infoTag,
					FragmentManager.POP_BACK_STACK_INCLUSIVE);
		}
	}

	/**
	 * With tap-to-query on and results drawn, converts the screen point to map coordinates and
	 * asks for the polygon there, sending the coordinates as "x,y", for example "1000.5,2000.25".
	 * The map stays disabled until the lookup's onPostExecute.
	 */
	@Override
	public void onSingleTap(float x, float y) {

		if (tapToQueryEnabled
				&& polygonLayer.getNumberOfGraphics() > 0) {
			progressBar.setVisibility(ProgressBar.VISIBLE);
			mMapView.setEnabled(false);

			Point converted = mMapView.toMapPoint(x, y);
			currentQueryTask = GET_POLY_FROM_PT;
			popPolyQueryTask = new PopPolygonQueryTask(this);
			popPolyQueryTask.executeGetPolyFromPt(planArea, converted.getX() + "," + converted.getY());
		}
	}

	/**
	 * Handles the about icon, the view-map button, the tap-to-query button and the details button;
	 * every click gives haptic feedback first.
	 */
	@Override
	public void onClick(View v) {
		v.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
		switch (v.getId()) {
		// The about icon swaps the options for the about panel and back, with containerVisible
		// recording which one is shown.
		case R.id.iv_popQuery_about:
			if(containerVisible==1){
				mainContainer.setVisibility(View.GONE);
				aboutContainer.setVisibility(View.VISIBLE);
				aboutPSContainer.setVisibility(View.GONE);
				iv_popQuery_about.setImageResource(R.drawable.ic_back);
				containerVisible=2;
			}else if(containerVisible==2){
				mainContainer.setVisibility(View.VISIBLE);
				aboutContainer.setVisibility(View.GONE);
				aboutPSContainer.setVisibility(View.GONE);
				iv_popQuery_about.setImageResource(R.drawable.ic_about_50);
				containerVisible=1;
			}
			break;
		// View map starts a new query: it clears all result state, builds the two year toggles,
		// freezes the selection into the query parameters and starts the value query.
		case R.id.btn_view_map:
			query_popQuery.setVisibility(View.GONE);
			btn_displayDetails.setVisibility(View.GONE);
			// With results already drawn, AppUtilities.backOneStack is called; otherwise the menu
			// button mode changes and the compass is hidden.
			if(polygonLayer.getNumberOfGraphics()>0)
				AppUtilities.backOneStack(getFragmentManager());
			else{
				super.showMenuButton(true, 2);
				mCompass.setVisibility(View.INVISIBLE);
			}
			mMapView.setEnabled(false);
			optionContainer.setVisibility(View.GONE);
			
			toggleLayout.removeAllViews();
			
			// Each toggle shows its year in both states. The second is checked then unchecked,
			// ending off; no listener is attached yet, so neither call fires one.
			toggleYearChange = new ToggleButton(AppUtilities.getContext());
			toggleYearChange.setTextOff(selectedYear);
			toggleYearChange.setTextOn(selectedYear);
			toggleYearChange.setChecked(true);
			
			toggleYearChange2 = new ToggleButton(AppUtilities.getContext());
			toggleYearChange2.setTextOff(selectedYear2);
			toggleYearChange2.setTextOn(selectedYear2);
			toggleYearChange2.setChecked(true);
			toggleYearChange2.setChecked(false);
			
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			params.weight = 0.5f;
			params.gravity=Gravity.CENTER_VERTICAL;
			toggleYearChange.setLayoutParams(params);
			toggleYearChange2.setLayoutParams(params);
			
			// Checking the first toggle unchecks the second; coming back from side 2 drops the
			// running value task and tap picks and replaces the working lists with copies of
			// side1's lists. When compareCount is 1, meaning side 2 was drawn into polygonLayer,
			// those layers are cleared and refilled from the copies. The map is re-enabled on
			// every change, including the uncheck fired by the other toggle.
			toggleYearChange.setOnCheckedChangeListener(new OnCheckedChangeListener() {
				
				@Override
				public void onCheckedChanged(CompoundButton buttonView,boolean isChecked) {
					if(isChecked){
						toggleYearChange2.setChecked(false);
						if(rangeSide == 2){
							rangeSide = 1;
							btn_displayDetails.setVisibility(ToggleButton.GONE);
							mMapView.setEnabled(false);
							if(popQueryTask!=null){
								popQueryTask.cancel(true);
								popQueryTask=null;
							}
							tapToQueryEnabled = false;
							graphicQueryArr.clear();
							polygonQueryLayer.removeAll();
							
							areaNameArr.clear();
							areaPopArr.clear();
							
							areaNameSubArr.clear();
							areaPopSubArr.clear();
							
							rangeArr.clear();
							rangeSubArr.clear();
							
							graphicTextName.clear();
							graphicTextNum.clear();
							
							graphicArr.clear();
							graphicTextArr.clear();
							
							if(compareCount==1){
								if(polygonLayer.getNumberOfGraphics()!=0)
									polygonLayer.removeAll();
								if(polygonLabelLayer.getNumberOfGraphics()!=0)
									polygonLabelLayer.removeAll();
							}
							
							if(side1!=null){
								polygonLayer.setVisible(false);
								polygonLabelLayer.setVisible(false);
								
									polygonLayer2.setVisible(false);
									polygonLabelLayer2.setVisible(false);
								
								
								if(planArea.equals("PLANNING_AREA")){
									areaNameArr = (ArrayList<String>) side1.getAreaNameArr().clone();
									areaPopArr= (ArrayList<String>) side1.getAreaPopArr().clone();
									rangeArr= (ArrayList<String>) side1.getRangeArr().clone();
									
									graphicArr= (ArrayList<Graphic>) side1.getGraphicArr().clone();
									graphicTextArr= (ArrayList<Graphic>) side1.getGraphicTextArr().clone();
								}
								else if(planArea.equals("SUB_ZONE")){
									areaNameSubArr = (ArrayList<String>) side1.getAreaNameArr().clone();
									areaPopSubArr= (ArrayList<String>) side1.getAreaPopArr().clone();
									rangeSubArr= (ArrayList<String>) side1.getRangeArr().clone();
									
									graphicArr= (ArrayList<Graphic>) side1.getGraphicArr().clone();
									graphicTextArr= (ArrayList<Graphic>) side1.getGraphicTextArr().clone();
								}
								
								graphicTextName= (ArrayList<String>) side1.getGraphicTextName().clone();
								graphicTextNum= (ArrayList<String>) side1.getGraphicTextNum().clone();							
								
								if(compareCount==1){
									
									if(planArea.equals("PLANNING_AREA")){
										for(int i=0;i<graphicArr.size();i++){
											polygonLayer.addGraphic(graphicArr.get(i));
											polygonLabelLayer.addGraphic(graphicTextArr.get(i));
										}
									}else if(planArea.equals("SUB_ZONE")){
										for(int i=0;i<graphicArr.size();i++){
											polygonLayer.addGraphic(graphicArr.get(i));
											polygonLabelLayer.addGraphic(graphicTextArr.get(i));
										}
									}
								}
								
								// Subzone labels follow the zoom threshold; other results show
								// their labels at once.
								if(planArea.equals("SUB_ZONE") && polygonLabelLayer.getNumberOfGraphics()>0){
									polygonLayer.setVisible(true);
									if(mMapView.getScale()<MapUtilities.Scale.getScale(4))
										polygonLabelLayer.setVisible(true);
									else
										polygonLabelLayer.setVisible(false);
								}else{
									polygonLayer.setVisible(true);
									polygonLabelLayer.setVisible(true);
								}
								
								// Pairs with the increment made when side 2's chain starts,
								// bringing compareCount back to 0.
								compareCount--;
							}		
						}
					}
					mMapView.setEnabled(true);
				}
			});
			
			// Checking the second toggle unchecks the first and moves to side 2. Without a side2
			// snapshot it clears side 1's drawing, restores the frozen group and gender and runs
			// the value query with year2 first, a subzone chain again starting with planning
			// areas; with a snapshot it loads copies of side2's lists and shows the second-year
			// layers.
			toggleYearChange2.setOnCheckedChangeListener(new OnCheckedChangeListener() {				
				@Override
				public void onCheckedChanged(CompoundButton buttonView,boolean isChecked) {
					if(isChecked){
						toggleYearChange.setChecked(false);
						if(rangeSide == 1){
							// AppUtilities.backOneStack is called only before side 2 has a
							// snapshot.
							if(side2==null)
								AppUtilities.backOneStack(getFragmentManager());
							
							compareCount = 0;
							rangeSide = 2;
							btn_displayDetails.setVisibility(ToggleButton.GONE);
							mMapView.setEnabled(false);
							if(popQueryTask!=null){
								popQueryTask.cancel(true);
								popQueryTask=null;
							}
							tapToQueryEnabled = false;
							graphicQueryArr.clear();
							polygonQueryLayer.removeAll();
							
							areaNameArr.clear();
							areaPopArr.clear();
							
							areaNameSubArr.clear();
							areaPopSubArr.clear();
							
							rangeArr.clear();
							rangeSubArr.clear();
							
							graphicTextName.clear();
							graphicTextNum.clear();
							
							graphicArr.clear();
							graphicTextArr.clear();
							
							selectedGrp = "";
							selectedGender = "";
							
							if(side2==null){
								graphicPlanSubArr.clear();
								graphicTextPlanSubArr.clear();
								
								if(polygonLayer.getNumberOfGraphics()!=0){
									int [] test = null;
									for (int i = 0; i < polygonLayer.getNumberOfGraphics(); i++) {
										test = polygonLayer.getGraphicIDs();
									}
									polygonLayer.removeGraphics(test);
								}
									
								if(polygonPlanSubLayer.getNumberOfGraphics()!=0)
									polygonPlanSubLayer.removeAll();
								
								if(polygonLabelLayer.getNumberOfGraphics()!=0)
									polygonLabelLayer.removeAll();
								
								if(polygonLabelPlanSubLayer.getNumberOfGraphics()!=0)
									polygonLabelPlanSubLayer.removeAll();
							}
							
							// selectedGrp was cleared above; the values frozen at the view-map
							// click are restored so side 2 asks for the same groups and genders.
							selectedGrp = queryGrp;
							selectedGender = queryGender;
							
							if(side2==null){
								currentQueryTask = TOTALSUMPOP_QUERY;
								popQueryTask = new PopulationQueryTask(PopulationQuery.this);
								
								if(planArea.equals("PLANNING_AREA")){
									popQueryTask.executeGetValues(yearType, year2, year, category,
											selectedGrp, planArea, selectedGender);
								}else if (planArea.equals("SUB_ZONE")){
									popQueryTask.executeGetValues(yearType, year2, year, category,
											selectedGrp, "PLANNING_AREA", selectedGender);
								}
								
								compareCount++;
							}else{
								
								if(planArea.equals("SUB_ZONE")){
									polygonPlanSubLayer.setVisible(true);
									polygonLabelPlanSubLayer.setVisible(true);
								}
								polygonLayer.setVisible(false);
								polygonLabelLayer.setVisible(false);
								
								if(planArea.equals("PLANNING_AREA")){
									areaNameArr = (ArrayList<String>) side2.getAreaNameArr().clone();
									areaPopArr = (ArrayList<String>) side2.getAreaPopArr().clone();
									rangeArr = (ArrayList<String>) side2.getRangeArr().clone();
									
									graphicArr = (ArrayList<Graphic>) side2.getGraphicArr().clone();
									graphicTextArr = (ArrayList<Graphic>) side2.getGraphicTextArr().clone();
								}
								else if(planArea.equals("SUB_ZONE")){
									areaNameSubArr = (ArrayList<String>) side2.getAreaNameArr().clone();
									areaPopSubArr = (ArrayList<String>) side2.getAreaPopArr().clone();
									rangeSubArr = (ArrayList<String>) side2.getRangeArr().clone();
									
									graphicArr = (ArrayList<Graphic>) side2.getGraphicArr().clone();
									graphicTextArr = (ArrayList<Graphic>) side2.getGraphicTextArr().clone();
								}
								
								graphicTextName = (ArrayList<String>) side2.getGraphicTextName().clone();
								graphicTextNum = (ArrayList<String>) side2.getGraphicTextNum().clone();
								
								if(planArea.equals("SUB_ZONE") && polygonLabelLayer2.getNumberOfGraphics()>0){
									polygonLayer2.setVisible(true);
									if(mMapView.getScale()<MapUtilities.Scale.getScale(4))
										polygonLabelLayer2.setVisible(true);
									else
										polygonLabelLayer2.setVisible(false);
									// Removing and re-adding the outline layers puts them above
									// every other layer.
									mMapView.removeLayer(polygonPlanSubLayer);
									mMapView.addLayer(polygonPlanSubLayer);
									mMapView.removeLayer(polygonLabelPlanSubLayer);
									mMapView.addLayer(polygonLabelPlanSubLayer);
								}else{
									polygonLayer2.setVisible(true);
									polygonLabelLayer2.setVisible(true);
								}
							}
						}
					}
					mMapView.setEnabled(true);
				}
			});
			
			toggleLayout.addView(toggleYearChange);
			toggleLayout.addView(toggleYearChange2);
			
			// Every view-map click starts at side 1 with no snapshots and empty lists and layers,
			// so results of an earlier query never mix in.
			rangeSide=1;
			if (popQueryTask != null) {
				popQueryTask.cancel(true);
				popQueryTask=null;
			}
			tapToQueryEnabled = false;
			graphicQueryArr.clear();
			polygonQueryLayer.removeAll();
			
			areaNameArr.clear();
			areaPopArr.clear();
			
			areaNameSubArr.clear();
			areaPopSubArr.clear();
			
			rangeArr.clear();
			rangeSubArr.clear();
			
			graphicTextName.clear();
			graphicTextNum.clear();
			
			graphicArr.clear();
			graphicTextArr.clear();
			
			graphicPlanSubArr.clear();
			graphicTextPlanSubArr.clear();
			
			selectedGrp = "";
			selectedGender = "";
			
			if(polygonLayer.getNumberOfGraphics()!=0)
				polygonLayer.removeAll();
			if(polygonPlanSubLayer.getNumberOfGraphics()!=0)
				polygonPlanSubLayer.removeAll();
			if(polygonLabelLayer.getNumberOfGraphics()!=0)
				polygonLabelLayer.removeAll();
			if(polygonLabelPlanSubLayer.getNumberOfGraphics()!=0)
				polygonLabelPlanSubLayer.removeAll();
			if(polygonQueryLayer.getNumberOfGraphics()!=0)
				polygonQueryLayer.removeAll();
			
			if(polygonLayer2.getNumberOfGraphics()!=0)
				polygonLayer2.removeAll();
			if(polygonLabelLayer2.getNumberOfGraphics()!=0)
				polygonLabelLayer2.removeAll();

			side1=null;
			side2=null;
			
			// The query parameters are frozen here; the chained steps and the side 2 query read
			// these, not the live menu state.
			yearType = selectedYearType;
			year = selectedYear;
			year2 = selectedYear2;
			category = String.valueOf(spinner_population_type.getSelectedItem());

			// Joins the checked labels with commas: ["A", "B", "C"] becomes "A,B,C", and an empty
			// list leaves selectedGrp empty.
			for (int i = 0; i < selectedGrpList.size(); i++) {
				if (i < selectedGrpList.size() - 1) {
					selectedGrp = selectedGrp + selectedGrpList.get(i)
							+ ",";
				} else {
					selectedGrp += selectedGrpList.get(i);
				}
			}
			planArea = selectedPlanArea;

			// Both genders give "Male,Female", one gives that label, and none leaves the empty
			// string.
			for (int i = 0; i < selectedGenderList.size(); i++) {
				if (selectedGenderList.size() == 2)
					selectedGender = "Male,Female";
				else
					selectedGender = selectedGenderList.get(i);
			}

			// Kept so the side 2 query can restore them after later steps clear selectedGrp and
			// selectedGender.
			queryGrp = selectedGrp;
			queryGender = selectedGender;

			// A query needs at least one group. Planning-area results zoom to sgCenterPoint,
			// subzone results to the device location or bukitMerahCenterPoint, and subzone chains
			// start with a planning-area value query.
			if (!selectedGrp.equals("")) {
				slidingMenu.toggleMenu(false);
				currentQueryTask = TOTALSUMPOP_QUERY;
				popQueryTask = new PopulationQueryTask(PopulationQuery.this);
				if (planArea.equals("PLANNING_AREA")) {
					mMapView.zoomToScale(sgCenterPoint, MapUtilities.Scale.getScale(0));
					popQueryTask.executeGetValues(yearType, year, year2, category,
							selectedGrp, planArea, selectedGender);
				} else if (planArea.equals("SUB_ZONE")) {
					Point centerPoint = null;
					LocationDisplayManager locationService = mMapView.getLocationDisplayManager(); 
					if (locationService != null) {
						Point p = locationService.getPoint(); 
						if(p!=null)
							centerPoint =p;
						else
							centerPoint = bukitMerahCenterPoint;
					}
					
					// Zooms to 400 below the label threshold so subzone labels are already visible
					// when drawn.
					mMapView.zoomToScale(centerPoint, MapUtilities.Scale.getScale(4)-400);
					popQueryTask.executeGetValues(yearType, year, year2, category,
							selectedGrp, "PLANNING_AREA", selectedGender);
				}
			} else if (selectedGrp.equals("")) {
				// With no group chosen nothing runs and the map is enabled again.
				AppUtilities.showToast("Please select at least one option.");
				mMapView.setEnabled(true);
			}
			break;
		// Toggles tap-to-query. Turning it on zooms out to sgCenterPoint, hides subzone labels,
		// cancels a running polygon task and clears earlier picks; it only takes effect when
		// results are drawn, and polygonQueryLayer is moved to the top so picks draw over the
		// results.
		case R.id.query_popQuery:
			if (!tapToQueryEnabled) {
				mMapView.zoomToScale(sgCenterPoint, MapUtilities.Scale.getScale(0));
				if (selectedPlanArea.equals("SUB_ZONE")) {
					polygonLabelLayer.setVisible(false);
				}

				if (popPolyQueryTask != null) {
					popPolyQueryTask.cancel(true);
					popPolyQueryTask = null;
				}
				selectedAreaForQuery.clear();
				graphicQueryArr.clear();
				polygonQueryLayer.removeAll();

				if (polygonLayer.getNumberOfGraphics() > 0) {
					tapToQueryEnabled = true;
					mMapView.removeLayer(polygonQueryLayer);
					mMapView.addLayer(polygonQueryLayer);
					slidingMenu.toggleMenu(false);
					AppUtilities.showToast("Tap on any area to query.");
				} else
					AppUtilities.showToast("No Results on the map.");
			} else {
				// Turning it off clears the picks and hides the details button.
				AppUtilities.showToast("Query Feature off.");
				polygonQueryLayer.removeAll();
				btn_displayDetails.setVisibility(View.GONE);
				tapToQueryEnabled = false;
			}

			break;
		// Opens the details screen for the tapped areas, rebuilding year type, year, category,
		// group and gender from the live menu state the same way as the view-map click; year2
		// keeps the value frozen at the last view-map click. Nothing happens without a picked
		// area.
		case R.id.displayDetails_popQuery:

			if (selectedAreaForQuery.size() > 0) {

				selectedGrp = "";
				selectedGender = "";

				yearType = selectedYearType;
				year = selectedYear;
				category = String.valueOf(spinner_population_type.getSelectedItem());


				for (int i = 0; i < selectedGrpList.size(); i++) {
					if (i < selectedGrpList.size() - 1) {
						selectedGrp = selectedGrp + selectedGrpList.get(i)
								+ ",";
					} else {
						selectedGrp += selectedGrpList.get(i);
					}
				}
				planArea = selectedPlanArea;

				for (int i = 0; i < selectedGenderList.size(); i++) {
					if (selectedGenderList.size() == 2)
						selectedGender = "Male,Female";
					else
						selectedGender = selectedGenderList.get(i);
				}

				Intent intent = new Intent(getActivity(), PopQueryDetails.class);
				intent.putExtra("yearType", yearType);
				intent.putExtra("year", year);
				intent.putExtra("year2", year2);
				intent.putExtra("category", category);
				intent.putExtra("selectedGrp", selectedGrp);
				intent.putExtra("planArea", planArea);
				intent.putExtra("selectedGender", selectedGender);
				intent.putStringArrayListExtra("selectedAreaForQuery",selectedAreaForQuery);
				getActivity().startActivity(intent);
			}

			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View v, int position, long arg3) {
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}
}
