/*
 * Shows the results of a population query for the chosen areas, either as a table or as a bar
 * chart. onCreateView reads the fragment arguments, joins the areas into one comma-separated
 * string, sets the title from the category and starts a PopQueryDataTask. The spinner and the
 * chart and table buttons clear the old output and then start the same query again. The task hands
 * its rows to onProgressUpdate, which stores them in popQueryDataList, and onPostExecute draws
 * that list in whichever mode currentDisplay holds. performPopQueryDataQuery keeps only one task
 * referenced, and onDestroy cancels it.
 */
package com.gallelix.onemap.fragments;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.gallelix.onemap.R;
import com.gallelix.onemap.listeners.TaskListener;
import com.gallelix.onemap.tasks.PopQueryDataTask;
import com.gallelix.onemap.utilities.AppUtilities;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Locale;

import org.achartengine.ChartFactory;
import org.achartengine.GraphicalView;
import org.achartengine.chart.BarChart;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.model.XYSeries;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;

public class PopQueryDetailsTable extends BaseMenuPropRentTable implements
		TaskListener, View.OnClickListener {

	/**
	 * "Single" draws one value column per selected area. Any other value draws one value column
	 * per row, picked by the spinner's current group.
	 */
	private String yearType;
	private String year;
	private String year2;
	private String category;
	/**
	 * Comma-separated group names. The spinner lists them in split order, so spinner position p
	 * reads data column p + 1.
	 */
	private String selectedGrp;
	private String queryType;
	private String planArea;
	private String selectedGender;
	DecimalFormat df;

	/**
	 * The only task reference. performPopQueryDataQuery replaces it after asking the previous task
	 * to cancel.
	 */
	private PopQueryDataTask aPopQueryData;

	Spinner spinner_selected_grp;
	TextView btn_chart, btn_table;
	LinearLayout ll_data;
	ProgressBar pb;
	RelativeLayout rl;
	TextView tvTitle;
	HorizontalScrollView hsv;
	TableLayout tl;
	/**
	 * Shared by the header row and every data row. WRAP_CONTENT in both directions, with weight 1.
	 */
	TableLayout.LayoutParams tableParams = new TableLayout.LayoutParams(
			TableLayout.LayoutParams.WRAP_CONTENT,
			TableLayout.LayoutParams.WRAP_CONTENT, 1.0f);
	private ArrayList<String> selectedAreaForQuery = new ArrayList<String>();
	/**
	 * Rows delivered by the task. Index 0 of each inner list is the row label and later indexes
	 * hold numeric strings. The task replaces the whole list on each progress update.
	 */
	private ArrayList<ArrayList<String>> popQueryDataList = new ArrayList<ArrayList<String>>();
	int numOfArea = 0;
	int numOfAreaCompleted = 0;
	int rowCount;
	/**
	 * The selected areas joined with commas. It is built once in onCreateView and passed unchanged
	 * to every later query.
	 */
	String areaValues = "";
	/**
	 * Read by onPostExecute to decide between table and chart. It must be set before a query
	 * starts so that the result lands in the right view.
	 */
	int currentDisplay = 0, TABLE_DISPLAY = 0, CHART_DISPLAY = 1;

	/**
	 * Kept so the chart can be removed from ll_data before a redraw; otherwise charts would stack.
	 */
	GraphicalView mChart = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = super.onCreateView(inflater, container, savedInstanceState);
		queryType = "";
		int menuItemMargin = (int) getResources().getDimension(
				R.dimen.menu_item_margin);
		rl = (RelativeLayout) v.findViewById(R.id.menu_content);
		rl.setPadding(0, 0, 0, 0);
		inflater.inflate(R.layout.pop_query_details, rl);
		tl = (TableLayout) v.findViewById(R.id.pop_query_info);
		df = new DecimalFormat("#,###");

		tvTitle = (TextView) v.findViewById(R.id.tvTitle);
		tvTitle.setOnClickListener(this);
		ll_data = (LinearLayout) v.findViewById(R.id.ll_data);

		spinner_selected_grp = (Spinner) v
				.findViewById(R.id.spinner_selected_grp);

		btn_chart = (TextView) v.findViewById(R.id.btn_to_chart);
		btn_chart.setOnClickListener(this);

		btn_table = (TextView) v.findViewById(R.id.btn_to_table);
		btn_table.setOnClickListener(this);

		pb = (ProgressBar) v.findViewById(R.id.tableProgress);

		hsv = (HorizontalScrollView) v.findViewById(R.id.tableScrollView);

		spinner_selected_grp
				.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

					@Override
					public void onItemSelected(AdapterView<?> parent,
							View view, int position, long id) {
						// A group change invalidates the drawn rows, because each value cell
						// depends on the selected position. Both views are cleared before the
						// requery, since onPostExecute only appends to them.
						tl.removeAllViews();
						if (mChart != null)
							ll_data.removeView(mChart);
						performPopQueryDataQuery(yearType, year, year2,
								category, selectedGrp, planArea,
								selectedGender, areaValues);

					}

					@Override
					public void onNothingSelected(AdapterView<?> parent) {
					}

				});

		// Without arguments no field is read and no query starts.
		if (getArguments() != null) {

			yearType = getArguments().getString("yearType");
			year = getArguments().getString("year");
			year2 = getArguments().getString("year2");
			category = getArguments().getString("category");
			selectedGrp = getArguments().getString("selectedGrp");
			planArea = getArguments().getString("planArea");
			selectedGender = getArguments().getString("selectedGender");

			selectedAreaForQuery = getArguments().getStringArrayList(
					"selectedAreaForQuery");

			if (yearType.equals("Single")) {
				spinner_selected_grp.setVisibility(View.GONE);
			} else {
				spinner_selected_grp.setVisibility(View.VISIBLE);
				// Each comma-separated entry becomes one spinner item, so selectedGrp "X,Y" gives
				// positions 0 and 1.
				String[] selectedGrpList = selectedGrp.split(",");
				ArrayAdapter<String> grp_adapter = new ArrayAdapter<String>(
						AppUtilities.getContext(),
						android.R.layout.simple_spinner_item, selectedGrpList);
				grp_adapter
						.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
				spinner_selected_grp.setAdapter(grp_adapter);
			}

			/**
			 * Combining arrayListArea into a string as query-parameter
			 */
			areaValues = "";
			// For areas [A, B, C], a comma is appended after every entry except the last, giving
			// "A,B,C". An empty list leaves the string empty.
			for (int areaIndex = 0; areaIndex < selectedAreaForQuery.size(); areaIndex++) {
				if (areaIndex == selectedAreaForQuery.size() - 1) {
					areaValues += selectedAreaForQuery.get(areaIndex);
				} else {
					areaValues += selectedAreaForQuery.get(areaIndex) + ",";
				}
			}

			String text;
			// Single mode appends the year to the title. Other modes append only the first
			// selected area, so they need at least one area or get(0) throws.
			if (yearType.equals("Single"))
				text = year;
			else
				text = selectedAreaForQuery.get(0);

			// The two "Type of Dwelling" categories share one title. A category not listed here
			// leaves the title text unchanged.
			if (category.equals("Age Group"))
				tvTitle.setText("Resident Population by Planning Area/Subzone and Age Group, "
						+ text);
			else if (category.equals("Economic Status"))
				tvTitle.setText("Resident Population Aged 15 Years and Over by Planning Area, Economic Status and Sex, "
						+ text);
			else if (category.equals("Education Attending"))
				tvTitle.setText("Resident Students Aged 5 Years and Over by Planning Area and Levl of Education Attending, "
						+ text);
			else if (category.equals("Ethnic Group"))
				tvTitle.setText("Resident Population by Planning Area/Subzone, Ethnic Group and Sex, "
						+ text);
			else if (category.equals("Highest Qualification Attained"))
				tvTitle.setText("Resident Non-Students Aged 15 Years and Over by Planning Area and Highest Qualification Attained, "
						+ text);
			else if (category.equals("Household Size"))
				tvTitle.setText("Resident Households by Planning Area and Household Size, "
						+ text);
			else if (category.equals("Household Structure"))
				tvTitle.setText("Resident Households by Planning Area and Household Structure, "
						+ text);
			else if (category.equals("Industry"))
				tvTitle.setText("Resident Working Persons Aged 15 Years and Over by Planning Area and Industry, "
						+ text);
			else if (category.equals("Language Literate In"))
				tvTitle.setText("Resident Population Aged 15 Years and Over by Planning Area and Language Literate In, "
						+ text);
			else if (category.equals("Marital Status"))
				tvTitle.setText("Resident Population Aged 15 Years and Over by Planning Area, Marital Status and Sex, "
						+ text);
			else if (category.equals("Mode of Transport (School)"))
				tvTitle.setText("Resident Students Aged 5 Years and Over by Planning Area and Usual Mode of Transport to School, "
						+ text);
			else if (category.equals("Mode of Transport (Work)"))
				tvTitle.setText("Resident Working Persons Aged 15 Years and Over by Planning Area and Usual Mode of Transport to Work, "
						+ text);
			else if (category.equals("Monthly Household Income from Work"))
				tvTitle.setText("Resident Households by Planning Area and Monthly Household Income from Work, "
						+ text);
			else if (category.equals("Monthly Income from Work"))
				tvTitle.setText("Resident Working Persons Aged 15 Years and Over by Planning Area and Gross Monthly Income from Work, "
						+ text);
			else if (category.equals("Occupation"))
				tvTitle.setText("Resident Working Persons Aged 15 Years and Over by Planing Area and Occupation, "
						+ text);
			else if (category.equals("Religion"))
				tvTitle.setText("Resident Population Aged 15 Years and Over by Planning Area and Religion, "
						+ text);
			else if (category.equals("Spoken at Home"))
				tvTitle.setText("Resident Population Aged 5 Years and Over by Planning Area and Language Most Frequently Spoken at Home, "
						+ text);
			else if (category.equals("Tenancy"))
				tvTitle.setText("Resident Households by Planning Area and Tenancy, "
						+ text);
			else if (category.equals("Type of Dwelling(Households)")
					|| category.equals("Type of Dwelling(Population)"))
				tvTitle.setText("Resident Households by Planning Area/Subzone and Type of Dwelling, "
						+ text);

			// The first result is always drawn as a table.
			currentDisplay = TABLE_DISPLAY;
			performPopQueryDataQuery(yearType, year, year2, category,
					selectedGrp, planArea, selectedGender, areaValues);

		} // end if getArguments() NOT NULL
		return v;
	}

	/**
	 * The menu action is routed to the activity's back handling.
	 */
	@Override
	protected void onMenuPressed() {
		getActivity().onBackPressed();
	}

	@Override
	public void onDetach() {
		super.onDetach();
	}

	/**
	 * Any query still outstanding is cancelled when the fragment is destroyed.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		if (aPopQueryData != null) {
			aPopQueryData.cancel(true);
		}
	}

	/**
	 * Initialize and execute PopQueryDataTask.
	 */
	private void performPopQueryDataQuery(String yearType, String year,
			String year2, String category, String selectedGrp, String planArea,
			String selectedGender, String area) {
		/*
		 * Allow only one task at a time
		 */
		if (aPopQueryData != null) {
			// The previous task is cancelled and dropped before a new one is created, so later
			// clicks never leave two tasks referenced by this fragment.
			aPopQueryData.cancel(true);
			aPopQueryData = null;
		}

		aPopQueryData = new PopQueryDataTask(this);
		aPopQueryData.executeQueryData(yearType, year, year2, category,
				selectedGrp, planArea, selectedGender, area);
	}

	@Override
	public void onPreExecute(Class<?> cname) {
	}

	@SuppressLint("NewApi")
	@Override
	public void onProgressUpdate(Class<?> cname, Object... values) {
		// Each value is cast to the row list without a check. When several values arrive, the last
		// one is kept.
		for (Object value : values) {
			popQueryDataList = (ArrayList<ArrayList<String>>) value;
		}
	}

	/**
	 * Ignores cname and result and draws popQueryDataList as filled by onProgressUpdate. Rows are
	 * appended to tl, so callers must clear it first.
	 */
	@Override
	public void onPostExecute(Class<?> cname, Object result) {

		if (currentDisplay == TABLE_DISPLAY) {
			// Reset to one for the header, then incremented once per data cell added below.
			rowCount = 0;
			rowCount++;

			TableRow tr = new TableRow(AppUtilities.getContext());
			tr.setBackgroundColor(getResources().getColor(
					android.R.color.darker_gray));

			// This local header cell hides the tvTitle field, so the fragment's title view is not
			// touched here.
			TextView tvTitle = new TextView(AppUtilities.getContext());
			tvTitle.setText("Title");
			tvTitle.setTextColor(getResources().getColor(
					R.color.selector_menu_list_header_text));
			tvTitle.setTypeface(null, Typeface.BOLD);
			tvTitle.setPadding(30, 0, 0, 0);

			tr.addView(tvTitle);
			// for each selected area, add one Area column
			if (yearType.equals("Single")) {
				// Single mode adds one bold header cell per area, in the same order as data
				// columns 1 onward.
				for (int i = 0; i < selectedAreaForQuery.size(); i++) {
					TextView tvArea = new TextView(AppUtilities.getContext());
					tvArea.setText(AppUtilities.capitalizeFully(selectedAreaForQuery
							.get(i)));
					tvArea.setTextColor(getResources().getColor(
							R.color.selector_menu_list_header_text));
					tvArea.setPadding(30, 0, 0, 0);
					tvArea.setTypeface(null, Typeface.BOLD);
					tr.addView(tvArea);
				}
			} else {
				// Two-year mode has only two columns, "Title" and the selected group's name.
				String[] selectedGrpList = selectedGrp.split(",");
				TextView tvGrp = new TextView(AppUtilities.getContext());
				tvGrp.setText(selectedGrpList[spinner_selected_grp
						.getSelectedItemPosition()]);
				tvGrp.setTextColor(getResources().getColor(
						R.color.selector_menu_list_header_text));
				tvGrp.setPadding(30, 0, 0, 0);
				tvGrp.setTypeface(null, Typeface.BOLD);
				tr.addView(tvGrp);
			}

			// headers, Title, Area 1, Area2, Area3

			for (int i = 0; i < selectedAreaForQuery.size() + 1; i++) {
				// Makes the title column plus one column per area stretchable. For three areas,
				// columns 0 to 3 stretch.
				tl.setColumnStretchable(i, true);
			}

			tr.setLayoutParams(tableParams);
			tl.addView(tr, tableParams);
			// Now we start adding rows for each Details
			for (int i = 0; i < popQueryDataList.size(); i++) {
				// the list content for each row
				ArrayList<String> tempArr = popQueryDataList.get(i);

				TableRow tr1 = new TableRow(AppUtilities.getContext());
				// Rows with an even index get the light background and odd rows keep the default,
				// which gives striping from the first data row.
				if (i % 2 == 0)
					tr1.setBackgroundColor(getResources().getColor(
							android.R.color.background_light));

				// normal detaile for single Year
				if (yearType.equals("Single")) {
					// Cell 0 is the label as is. Every other cell must parse as an int, or
					// NumberFormatException is thrown.
					for (int z = 0; z < tempArr.size(); z++) {
						TextView tv = new TextView(AppUtilities.getContext());
						if (z == 0) {
							tv.setText(tempArr.get(z));
						} else {
							// Locale.US grouping turns "12345" into "12,345" whatever the device
							// locale is.
							tv.setText(NumberFormat.getNumberInstance(
									Locale.US).format(
									Integer.parseInt(tempArr.get(z))));
						}
						tv.setPadding(30, 0, 0, 0);
						tv.setTextColor(getResources().getColor(
								R.color.selector_menu_list_header_text));
						tr1.addView(tv);
						rowCount++;
					}
				}
				// for two years data
				else {
					// Exactly two cells per row: the label and one value.
					for (int z = 0; z < 2; z++) {
						TextView tv = new TextView(AppUtilities.getContext());
						if (z == 0) {
							tv.setText(tempArr.get(z));
						} else {
							// With spinner position 1, the value comes from tempArr.get(2), the
							// column that belongs to the second group.
							tv.setText(NumberFormat.getNumberInstance(
									Locale.US).format(
									Integer.parseInt(tempArr
											.get(spinner_selected_grp
													.getSelectedItemPosition() + 1))));
						}
						tv.setPadding(30, 0, 0, 0);
						tv.setTextColor(getResources().getColor(
								R.color.selector_menu_list_header_text));
						tr1.addView(tv);
						rowCount++;

					}
				}

				tr1.setLayoutParams(tableParams);
				tl.addView(tr1, tableParams);

			}

			// Only the table path swaps the progress bar for the scroll view. The chart path
			// leaves both visibilities as they are.
			pb.setVisibility(View.GONE);
			hsv.setVisibility(View.VISIBLE);

		} else if (currentDisplay == CHART_DISPLAY) {
			double maxPop = 0;
			ArrayList<String> grpLabels = new ArrayList<String>();

			XYMultipleSeriesDataset dataset = new XYMultipleSeriesDataset();
			XYMultipleSeriesRenderer multiRenderer = new XYMultipleSeriesRenderer();
			// Numeric X labels are turned off. The text labels added below name each bar position
			// instead.
			multiRenderer.setXLabels(0);
			multiRenderer.setChartTitle("");

			if (yearType.equals("Single")) {
				multiRenderer.setXTitle(category);
			} else {
				multiRenderer.setXTitle("Year");
			}

			multiRenderer.setYTitle("Number of People");
			multiRenderer.setZoomButtonsVisible(false);

			XYSeriesRenderer renderer;

			// add TextLabel for each Group
			for (int i = 0; i < popQueryDataList.size(); i++) {
				// Row z gets its label at x = z, so three rows are labelled at 0, 1 and 2.
				ArrayList<String> tempArr = popQueryDataList.get(i);
				multiRenderer.addXTextLabel(i, tempArr.get(0));
			}

			// run through each selected area

			for (int i = 0; i < selectedAreaForQuery.size(); i++) {
				// One series is built per selected area. In two-year mode each series is named
				// after the selected group and reads the same column.
				XYSeries series;
				if (yearType.equals("Single")) {
					series = new XYSeries(selectedAreaForQuery.get(i) + "     ");
				} else {
					series = new XYSeries(spinner_selected_grp.getSelectedItem()
							.toString() + "     ");
				}
				for (int z = 0; z < popQueryDataList.size(); z++) {
					ArrayList<String> tempArr = popQueryDataList.get(z);
					int position;
					// Single mode reads column i + 1 for area i. Two-year mode reads the spinner's
					// column for every series. Values are parsed as doubles.
					if (yearType.equals("Single")) {
						position = i + 1;
					} else {
						position = spinner_selected_grp
								.getSelectedItemPosition() + 1;
					}
					double d = (double) z;
					series.add(d, Double.parseDouble(tempArr.get(position)));
					// Tracks the largest plotted value so the Y axis can end exactly at it.
					if (maxPop < Double.parseDouble(tempArr.get(position)))
						maxPop = Double.parseDouble(tempArr.get(position));
				}
				dataset.addSeries(series);

				renderer = new XYSeriesRenderer();
				// Only the first five series get explicit colours. Any series after that keeps the
				// renderer's default colour.
				if (i == 0)
					renderer.setColor(Color.parseColor("#E48701"));
				else if (i == 1)
					renderer.setColor(Color.parseColor("#A5BC4E"));
				else if (i == 2)
					renderer.setColor(Color.parseColor("#1B95D9"));
				else if (i == 3)
					renderer.setColor(Color.parseColor("#CACA9E"));
				else if (i == 4)
					renderer.setColor(Color.parseColor("#6693B0"));

				renderer.setFillPoints(true);
				renderer.setDisplayChartValues(true);
				// distance between the values of the bars
				renderer.setChartValuesSpacing((float) 5.50);
				renderer.setLineWidth((float) 10.5);

				multiRenderer.addSeriesRenderer(renderer);

			}
			multiRenderer.setChartValuesTextSize((float) 30);
			multiRenderer.setChartTitleTextSize(40);
			multiRenderer.setLegendTextSize(33);
			multiRenderer.setShowGrid(true);
			multiRenderer.setAxisTitleTextSize(40);
			multiRenderer.setLabelsTextSize(33);
			multiRenderer.setYLabelsAlign(Paint.Align.RIGHT);
			multiRenderer.setDisplayChartValues(false);
			multiRenderer.setMargins(new int[] { 80, 180, 100, 80 });
			multiRenderer.setYAxisMin(0);
			// The Y axis runs from 0 to the largest value. The X axis runs from -0.5 to the row
			// count, so for three rows it spans -0.5 to 3 and the first bar is not cut at the left
			// edge.
			multiRenderer.setYAxisMax(maxPop);
			multiRenderer.setXAxisMin(-0.5);
			multiRenderer.setXAxisMax(popQueryDataList.size());
			multiRenderer.setPanEnabled(false, false);
			multiRenderer.setBarSpacing(0.5);
			multiRenderer.setZoomEnabled(false, false);
			multiRenderer.setMarginsColor(Color.argb(0, 1, 1, 1));
			multiRenderer.setAxesColor(Color.BLACK);
			multiRenderer.setGridColor(Color.BLACK);
			multiRenderer.setLabelsColor(Color.BLACK);
			multiRenderer.setXLabelsColor(Color.BLACK);
			multiRenderer.setYLabelsColor(0, Color.BLACK);
			multiRenderer.setXLabelsPadding((float) 10);
			multiRenderer.setYLabelsPadding((float) 10);

			// The new chart is appended to ll_data and kept in mChart for later removal.
			mChart = ChartFactory.getBarChartView(AppUtilities.getContext(),
					dataset, multiRenderer, BarChart.Type.DEFAULT);
			ll_data.addView(mChart);

		}

	}

	/**
	 * Both mode buttons set currentDisplay, clear the table and chart, then requery. The stored
	 * list is never redrawn directly.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_to_table:
			currentDisplay = TABLE_DISPLAY;
			tl.removeAllViews();

			if (mChart != null)
				ll_data.removeView(mChart);
			performPopQueryDataQuery(yearType, year, year2, category,
					selectedGrp, planArea, selectedGender, areaValues);
			break;
		case R.id.btn_to_chart:
			currentDisplay = CHART_DISPLAY;
			tl.removeAllViews();

			if (mChart != null)
				ll_data.removeView(mChart);
			performPopQueryDataQuery(yearType, year, year2, category,
					selectedGrp, planArea, selectedGender, areaValues);
			break;

		// Tapping the title finishes the whole activity, not just this fragment.
		case R.id.tvTitle:
			Log.i("Test", "Back - tvTitle");
			getActivity().finish();
			break;
		default:
			break;
		}
	}
}
