/*
 * Shows the transactions for one project as a table built row by row from a background query, and
 * lets the user save rows to local sale or rental lists or export them to PDF. onCreateView reads
 * the fragment arguments, picks sale or rental mode from QT and starts the matching query task
 * with this fragment as its listener. The task callbacks then drive the table: onPreExecute adds a
 * header row, onProgressUpdate appends one row per PropertyData, and onPostExecute reveals the
 * table and buttons. The save and export handlers read values back from the cells by column index,
 * so the column order written by the two table-building methods must match theirs.
 */
package com.gallelix.onemap.fragments;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.HapticFeedbackConstants;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.gallelix.onemap.R;
import com.gallelix.onemap.activities.PropertyList;
import com.gallelix.onemap.listeners.TaskListener;
import com.gallelix.onemap.objectmodel.PropertyData;
import com.gallelix.onemap.sqlite.PropertyListDBHandler;
import com.gallelix.onemap.sqlite.RentalListDBHandler;
import com.gallelix.onemap.tasks.PropertyDataQueryTask;
import com.gallelix.onemap.tasks.PropertyRentalDataQueryTask;
import com.gallelix.onemap.utilities.AppUtilities;
import com.gallelix.onemap.utilities.PdfUtilities;

import java.text.DecimalFormat;
import java.util.ArrayList;

/**
 * queryType, src and rowCount are set before the table is built and read by every later callback
 * and click handler. Together, queryType and src pick one of three column layouts: sale, rental
 * with src "U", or other rental.
 */
public class PropertyDetailsTable extends
		BaseMenuPropRentTable implements TaskListener, OnClickListener {

	/**
	 * Set to "" at the start of onCreateView. "buy" selects sale mode, and any other value builds
	 * a rental table, while the click handlers act only on "buy" or "rent".
	 */
	private String queryType;
	/**
	 * src holds the HU argument, and the value "U" adds the Rooms and Area Range columns in rental
	 * mode. type holds the pt argument, which chooses the title format.
	 */
	private String name, street, type, src;
	private PropertyDataQueryTask aPropertyDataQuery;
	private PropertyRentalDataQueryTask aPropertyRentalDataQuery;
	
	/**
	 * Every PropertyData delivered by a task is appended here in arrival order.
	 */
	ArrayList<PropertyData> listOfProperty = new ArrayList<PropertyData>();
	
	TextView btn_toPropertyList;
	TextView btn_add_all;
	TextView btn_pdf;
	TextView tv_area_hint;
	ProgressBar pb;
	HorizontalScrollView hsv;
	TableLayout tl;
	/**
	 * Shared by the header and every data row, both as the row's own params and when adding the
	 * row to tl.
	 */
	TableLayout.LayoutParams tableParams = new TableLayout.LayoutParams(
			TableLayout.LayoutParams.WRAP_CONTENT,
			TableLayout.LayoutParams.WRAP_CONTENT, 1f);
	RelativeLayout rl;
	TextView tvTitle;
	
	/**
	 * Static, so the handler created in each onCreate replaces the one seen by every instance of
	 * this fragment.
	 */
	public static PropertyListDBHandler plDB;
	public static RentalListDBHandler rlDB;
	/**
	 * Number the next data row will show. It is reset to 1 along with the header, so data rows sit
	 * at tl children 1 to rowCount - 1, and the loops in onClick walk that range.
	 */
	int rowCount;
	/**
	 * Header labels for the price and date columns, chosen by mode in onCreateView before the task
	 * starts.
	 */
	private String priceText, dateText;

	/**
	 * The pattern "#,###" groups thousands and shows no decimals, so 850000 becomes "850,000".
	 */
	DecimalFormat df;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		plDB = new PropertyListDBHandler(AppUtilities.getContext());
		rlDB = new RentalListDBHandler(AppUtilities.getContext());
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The base class supplies the view holding menu_content, and property_details is inflated
		// into it, so every later findViewById searches inside that view.
		View v = super.onCreateView(inflater, container, savedInstanceState);
		queryType="";
		int menu_margin = (int) getResources().getDimension(R.dimen.menu_item_margin);
		rl = (RelativeLayout) v.findViewById(R.id.menu_content);
		rl.setPadding(0, 0, 0,0);
		inflater.inflate(R.layout.property_details, rl);

		tl = (TableLayout) v.findViewById(R.id.property_sale_info);
		
		// Initialize DecimalFormat
		df = new DecimalFormat("#,###");
		
		tvTitle=(TextView)v.findViewById(R.id.tvTitle);
		// The title also acts as a button, and onClick finishes the activity when it is tapped.
		tvTitle.setOnClickListener(this);
		
		tv_area_hint = (TextView) v.findViewById(R.id.tv_area_hint);
		btn_toPropertyList = (TextView) v.findViewById(R.id.btn_to_property_list);
		btn_toPropertyList.setOnClickListener(this);
		
		btn_add_all = (TextView) v.findViewById(R.id.btn_add_all);
		btn_add_all.setOnClickListener(this);
		
		btn_pdf = (TextView) v.findViewById(R.id.btn_pdf);
		btn_pdf.setOnClickListener(this);
		
		pb = (ProgressBar) v.findViewById(R.id.tableProgress);
		
		hsv = (HorizontalScrollView) v.findViewById(R.id.tableScrollView);

		// Read the query arguments
		if (getArguments() != null) {

			// All arguments are read as strings. uhdb repeats the HU value stored in src and
			// becomes the task's last parameter.
			String postal = getArguments().getString("pc");
			name = getArguments().getString("pn");
			street = getArguments().getString("sn");
			// pt also decides the title: a Private group gives "name, street" and HDB gives "name
			// street". It must not be null, since getGroupString calls indexOf on it.
			type = getArguments().getString("pt");
			src = getArguments().getString("HU");
			
			String startMonth = getArguments().getString("stp");
			String endMonth = getArguments().getString("etp");
			String lPrice = getArguments().getString("sprice");
			String hPrice = getArguments().getString("eprice");
			String uhdb = getArguments().getString("HU");
			
			// QT must be present, because equals is called on it next. "buy" starts the sale query
			// and shows the area hint, and anything else starts the rental query.
			queryType = getArguments().getString("QT");
			
			if (queryType.equals("buy")){
				tv_area_hint.setVisibility(View.VISIBLE);
				priceText = "Price";
				dateText = "Date";
				
				performPropertyDataQuery(postal, name, street, type, startMonth,
						endMonth, lPrice, hPrice, uhdb);
			}
			else{
				tv_area_hint.setVisibility(View.GONE);
				priceText = "Monthly Rent";
				dateText = "Start Date";
				performPropertyRentalDataQuery(postal, name, street, type, startMonth, endMonth, lPrice, hPrice, uhdb);
			}
			// Differentiate Private and HDB name
			if(getGroupString(type).equals("Private"))
				tvTitle.setText(name + ", " + street);
			else
				tvTitle.setText(name + " " + street);
		}

		return v;
	}

	@Override
	protected void onMenuPressed() {
		// A menu press acts as back navigation on the host activity.
		getActivity().onBackPressed();
	}

	@Override
	public void onDetach() {
		super.onDetach();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Cancels whichever query tasks exist, passing true to allow interrupting them.
		if (aPropertyDataQuery != null)
			aPropertyDataQuery.cancel(true);
		if (aPropertyRentalDataQuery != null)
			aPropertyRentalDataQuery.cancel(true);
	}

	private void performPropertyDataQuery(String paramPostal, String paramName,
			String paramStreet, String paramType, String paramFrom,
			String paramTo, String paramLow, String paramHigh,
			String paramSource) {
		// Any earlier task is cancelled and replaced by a new instance, so the field always points
		// at the latest query.
		if (aPropertyDataQuery != null) {
			aPropertyDataQuery.cancel(true);
			aPropertyDataQuery = null;
		}

		aPropertyDataQuery = new PropertyDataQueryTask(this);
		// The nine strings go in this order: postal, name, street, type, from month, to month, low
		// price, high price, source.
		aPropertyDataQuery.execute(paramPostal, paramName, paramStreet, paramType,
				paramFrom, paramTo, paramLow, paramHigh, paramSource);
	}
	
	private void performPropertyRentalDataQuery(String paramPostal, String paramName,
			String paramStreet, String paramType, String paramFrom,
			String paramTo, String paramLow, String paramHigh,
			String paramSource) {
		// Same cancel-then-start pattern as the sale query, using the rental task.
		if (aPropertyRentalDataQuery != null) {
			aPropertyRentalDataQuery.cancel(true);
			aPropertyRentalDataQuery = null;
		}
		
		aPropertyRentalDataQuery = new PropertyRentalDataQueryTask(this);
		aPropertyRentalDataQuery.execute(paramPostal, paramName, paramStreet, paramType,
				paramFrom, paramTo, paramLow, paramHigh, paramSource);
	}

	/**
	 * Builds the header row, whose column set must match the data rows from onProgressUpdate and
	 * the index reads in the click handlers.
	 */
	@Override
	public void onPreExecute(Class<?> cname) {
		
		// Show the Top Table Row	
		rowCount = 1;
		TableRow tr = new TableRow(AppUtilities.getContext());
		tr.setBackgroundColor(getResources().getColor(android.R.color.darker_gray));
		
		// No
		TextView tvNo = new TextView(AppUtilities.getContext());
		tvNo.setText("No.");
		tvNo.setTextColor(getResources().getColor(R.color.selector_menu_list_header_text));
		tvNo.setTypeface(null, Typeface.BOLD);
		tvNo.setPadding(0, 0, 0, 0);
		tr.addView(tvNo);
		// Type	
		TextView tvType = new TextView(AppUtilities.getContext());
		tvType.setText("Type");
		tvType.setTextColor(getResources().getColor(R.color.selector_menu_list_header_text));
		tvType.setPadding(30, 0, 0, 0);
		tvType.setTypeface(null, Typeface.BOLD);
		tr.addView(tvType);
		
		// Sale mode adds Tenure, Lease Start, Level and Area after Type, and rental with src "U"
		// adds Rooms and Area Range. Counting No., Price, Date and Add, the header has 9, 7 or 5
		// columns.
		if (queryType.equals("buy")){
			
			// Tenure	
			TextView tvTenure = new TextView(AppUtilities.getContext());
			tvTenure.setText("Tenure");
			tvTenure.setTextColor(getResources().getColor(R.color.selector_menu_list_header_text));
			tvTenure.setTypeface(null, Typeface.BOLD);
			tvTenure.setPadding(30, 0, 0, 0);
			tr.addView(tvTenure);
			
			// Lease Start
			TextView tvLease = new TextView(AppUtilities.getContext());
			tvLease.setText("Lease Start");
			tvLease.setTextColor(getResources().getColor(R.color.selector_menu_list_header_text));
			tvLease.setTypeface(null, Typeface.BOLD);
			tvLease.setPadding(30, 0, 0, 0);
			tr.addView(tvLease);
			
			// Floor
			TextView tvFloor = new TextView(AppUtilities.getContext());
			tvFloor.setText("Level");
			tvFloor.setTextColor(getResources().getColor(R.color.selector_menu_list_header_text));
			tvFloor.setTypeface(null, Typeface.BOLD);
			tvFloor.setPadding(30, 0, 0, 0);
			tr.addView(tvFloor);

			// Area
			TextView tvArea = new TextView(AppUtilities.getContext());
			tvArea.setText("Area");
			tvArea.setTextColor(getResources().getColor(R.color.selector_menu_list_header_text));
			tvArea.setTypeface(null, Typeface.BOLD);
			tvArea.setPadding(30, 0, 0, 0);
			tr.addView(tvArea);
		}
		// Extra rental columns for source "U"
		else if (src.equals("U")){
			// No of Rooms
			TextView tvRoom = new TextView(AppUtilities.getContext());
			tvRoom.setText("Rooms");
			tvRoom.setTextColor(getResources().getColor(R.color.selector_menu_list_header_text));
			tvRoom.setTypeface(null, Typeface.BOLD);
			tvRoom.setPadding(30, 0, 0, 0);
			tr.addView(tvRoom);

			// Area Range
			TextView tvArea = new TextView(AppUtilities.getContext());
			tvArea.setText("Area Range (sqm)");
			tvArea.setTextColor(getResources().getColor(R.color.selector_menu_list_header_text));
			tvArea.setTypeface(null, Typeface.BOLD);
			tvArea.setPadding(30, 0, 0, 0);
			tr.addView(tvArea);
		}
		// Price
		TextView tvPrice = new TextView(AppUtilities.getContext());
		tvPrice.setText(priceText);
		tvPrice.setTextColor(getResources().getColor(R.color.selector_menu_list_header_text));
		tvPrice.setTypeface(null, Typeface.BOLD);
		tvPrice.setPadding(30, 0, 0, 0);
		tr.addView(tvPrice);
		
		// Date
		TextView tvDate = new TextView(AppUtilities.getContext());
		tvDate.setText(dateText);
		tvDate.setTextColor(getResources().getColor(R.color.selector_menu_list_header_text));
		tvDate.setTypeface(null, Typeface.BOLD);
		tvDate.setPadding(30, 0, 0, 0);
		tr.addView(tvDate);
		
		// Add
		TextView tvAdd = new TextView(AppUtilities.getContext());
		tvAdd.setText("Add to");
		tvAdd.setTextColor(getResources().getColor(R.color.selector_menu_list_header_text));
		tvAdd.setTypeface(null, Typeface.BOLD);
		tvAdd.setPadding(30, 0, 0, 0);
		tr.addView(tvAdd);
				
		// Stretch the columns
		int noOfColumnStretch;
		// Stretches columns 0 to n - 1, which is every column except Date and Add: n is 7 for the
		// 9 sale columns, 5 for the 7 "U" rental columns and 3 for the 5 other rental columns.
		if(queryType.equals("buy"))
			noOfColumnStretch = 7;
		else{
			if (src.equals("U"))
				noOfColumnStretch = 5;
			else
				noOfColumnStretch = 3;
		}
		for (int i = 0; i < noOfColumnStretch; i++) {
			tl.setColumnStretchable(i, true);
		}

		tr.setLayoutParams(tableParams);
		// The header becomes child 0 of tl, which the index loops in onClick start past.
		tl.addView(tr, tableParams);

	}

	/**
	 * Called with results as they arrive. Each PropertyData becomes one table row, and values of
	 * any other type are ignored.
	 */
	@SuppressLint("NewApi")
	@Override
	public void onProgressUpdate(Class<?> cname, Object... values) {

		for (Object value : values) {
			if (value instanceof PropertyData) {
				
				Log.i("PropertDetailsTable", "Type: " + src);

				PropertyData pd = (PropertyData) value;
				listOfProperty.add(pd);

				TableRow tr = new TableRow(AppUtilities.getContext());
				// Even-numbered rows get the light background, so they alternate with the default
				// rows.
				if (rowCount % 2 == 0){
					tr.setBackgroundColor(getResources().getColor(android.R.color.background_light));
				}
				// No
				TextView tvNo = new TextView(AppUtilities.getContext());
				// Shows rowCount, which is raised only after the row has been added.
				tvNo.setText( "" + rowCount);
				tr.addView(tvNo);
				
				// Type
				TextView tvType = new TextView(AppUtilities.getContext());
				tvType.setText(pd.getType());
				tvType.setPadding(30, 0, 0, 0);
				
				tr.addView(tvType);

				if (queryType.equals("buy")){
					// Tenure	
					TextView tvTenure = new TextView(AppUtilities.getContext());
					tvTenure.setText(pd.getTenure());
					tvTenure.setPadding(30, 0, 0, 0);
					tr.addView(tvTenure);
					
					// Lease Start
					TextView tvLease = new TextView(AppUtilities.getContext());
					tvLease.setText(pd.getLease());
					tvLease.setPadding(30, 0, 0, 0);
					tr.addView(tvLease);
					
					// Floor
					TextView tvFloor = new TextView(AppUtilities.getContext());
					tvFloor.setText(pd.getFloor());
					tvFloor.setPadding(30, 0, 0, 0);
					tr.addView(tvFloor);

					// Area
					TextView tvArea = new TextView(AppUtilities.getContext());
					tvArea.setText(pd.getArea());
					tvArea.setPadding(30, 0, 0, 0);
					tr.addView(tvArea);
				}
				// Extra rental columns for source "U"
				else if (src.equals("U")){
					// No of Rooms
					TextView tvRoom = new TextView(AppUtilities.getContext());
					// A room count of 0 is shown as "-", and the PDF export turns "-" back into 0.
					String room = String.valueOf(pd.getRoom());
					if (room.equals("0"))
						room = "-";
					tvRoom.setText(room);
					tvRoom.setPadding(30, 0, 0, 0);
					tr.addView(tvRoom);

					// Area Range
					TextView tvArea = new TextView(AppUtilities.getContext());
					tvArea.setText(pd.getArea());
					tvArea.setPadding(30, 0, 0, 0);
					tr.addView(tvArea);
				}
				// Price
				TextView tvPrice = new TextView(AppUtilities.getContext());
				// The raw price must parse as a number, or parseDouble throws. 850000 is shown as
				// "$850,000", and this formatted text is what the save and export handlers later
				// read.
				tvPrice.setText("$" + df.format(Double.parseDouble(pd.getPrice())));
				tvPrice.setPadding(30, 0, 0, 0);
				tr.addView(tvPrice);
				
				// Date
				TextView tvDate = new TextView(AppUtilities.getContext());
				tvDate.setText(pd.getDate());
				tvDate.setPadding(30, 0, 30, 0);
				tr.addView(tvDate);
				
				// Add
				TextView tvAdd = new TextView(AppUtilities.getContext());
				tvAdd.setText("Add");
				tvAdd.setBackground(getResources().getDrawable(R.drawable.selector_btn_direction_search));
				tvAdd.setClickable(true);
				tvAdd.setGravity(Gravity.CENTER);
				tvAdd.setTextColor(getResources().getColor(R.color.text_title));
				// Each Add cell gets its own listener, which finds its row through getParent.
				tvAdd.setOnClickListener(getClickListener());
				
				// Stretch the columns
				int noOfColumnStretch;
				// Recomputed for every row, with the same result as in onPreExecute.
				if(queryType.equals("buy"))
					noOfColumnStretch = 7;
				else{
					if (src.equals("U"))
						noOfColumnStretch = 5;
					else
						noOfColumnStretch = 3;
				}
				for (int i1 = 0; i1 < noOfColumnStretch; i1++) {
					tl.setColumnStretchable(i1, true);
				}
				// Add is appended last, so it is the final column in every mode.
				tr.addView(tvAdd);

				tr.setLayoutParams(tableParams);
				tl.addView(tr, tableParams);
				rowCount++;
			}
		}
	}

	@Override
	public void onPostExecute(Class<?> cname, Object result) {
		// The table and the bulk buttons appear only when the task finishes, while the progress
		// bar shows until then. Neither cname nor result is read.
		pb.setVisibility(View.GONE);
		hsv.setVisibility(View.VISIBLE);
		btn_add_all.setVisibility(View.VISIBLE);
		btn_pdf.setVisibility(View.VISIBLE);
		
	}
	
	/**
	 * Builds the per-row Add listener. It saves that row's cell texts, so the formatted price and
	 * any "-" placeholders are stored exactly as shown.
	 */
	private OnClickListener getClickListener(){
		OnClickListener ocl = new OnClickListener() {

			@Override
			public void onClick(View v) {
				v.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
				
				// The Add cell's parent is the TableRow it was added to in onProgressUpdate.
				TableRow row = (TableRow) v.getParent();
				
				String type="", tenureType="", leaseStart="", level="", area="", price="", date="";
				String project;
				if (getGroupString(type).equals("Private"))
					project = name + ", " + street;	
				else
					project = name + " " + street;
				
				// Child 0 holds the row number, so reads start at child 1 with Type.
				TextView tv = (TextView) row.getChildAt(1);
				type = tv.getText().toString();
				
				if (queryType.equals("buy")){
					
					TextView tv1 = (TextView) row.getChildAt(2);
					tenureType = tv1.getText().toString();
					
					TextView tv2 = (TextView) row.getChildAt(3);
					leaseStart = tv2.getText().toString();
					
					TextView tv3 = (TextView) row.getChildAt(4);
					level = tv3.getText().toString();
					
					TextView tv4 = (TextView) row.getChildAt(5);
					area = tv4.getText().toString();
					
					TextView tv5 = (TextView) row.getChildAt(6);
					price = tv5.getText().toString();
					
					TextView tv6 = (TextView) row.getChildAt(7);
					date = tv6.getText().toString();
					
					// The row is inserted only when checkIfExist finds no record matching all
					// eight values. Otherwise the user is told it already exists.
					boolean exist = plDB.checkIfExist(project, type, tenureType, leaseStart, 
							level, area, price, date);
					
					if (!exist){
						plDB.insertProperty(project, type, tenureType, leaseStart, 
								level, area, price, date);
						AppUtilities.showToast("Added to property list");
					}
					else
						AppUtilities.showToast("Property already exist");
					
				}
				else if (queryType.equals("rent")){
					
					String noOfRoom, areaRange, monthlyRent, startDate;
					
					// With src "U", Rooms and Area Range sit at children 2 and 3, moving rent and
					// date to 4 and 5. Otherwise rent and date are at 2 and 3, and both absent
					// fields are stored as "-".
					if (src.equals("U")){
						TextView tv1 = (TextView) row.getChildAt(2);
						noOfRoom = tv1.getText().toString();
						
						TextView tv2 = (TextView) row.getChildAt(3);
						areaRange = tv2.getText().toString();
						
						TextView tv3 = (TextView) row.getChildAt(4);
						monthlyRent = tv3.getText().toString();
						
						TextView tv4 = (TextView) row.getChildAt(5);
						startDate = tv4.getText().toString();
					}
					else{
						noOfRoom = "-";
						areaRange = "-";
						
						TextView tv1 = (TextView) row.getChildAt(2);
						monthlyRent = tv1.getText().toString();
						
						TextView tv2 = (TextView) row.getChildAt(3);
						startDate = tv2.getText().toString();
					}
					
					boolean exist = rlDB.checkIfExist(project, type, noOfRoom, areaRange, monthlyRent, startDate);
					
					if (!exist){
						rlDB.insertProperty(project, type, noOfRoom, areaRange, monthlyRent, startDate);
						AppUtilities.showToast("Added to rental property list");
					}
					else{
						AppUtilities.showToast("Property already exist");	
					}
					
				}
				
				
				// tenureType through date stay empty in rental mode, so for rentals the log shows
				// only project and type.
				Log.i("PropertyDetailsTable", project + "\n" +
												type + "\n" +
												tenureType + "\n" +
												leaseStart + "\n" +
												level + "\n" +
												area + "\n" +
												price + "\n" +
												date);

			}
		};
		
		return ocl;
	}

	@Override
	public void onClick(View v) {
		
		switch(v.getId()){
		
		case R.id.btn_add_all:
			String existNo = "";
			// Walks every data row from child 1 to rowCount - 1, applying the same duplicate check
			// as the per-row Add button. Instead of a toast per row, it collects the numbers of
			// rows already stored.
			for (int i=1 ; i<rowCount ; i++){
				TableRow tableRow = (TableRow) tl.getChildAt(i);
				
				String project; 
				if (getGroupString("").equals("Private"))
					project = name + ", " + street;	
				else
					project = name + " " + street;
				
				String type = ((TextView) tableRow.getChildAt(1)).getText().toString();
				
				if (queryType.equals("buy")){
					String tenureType = ((TextView) tableRow.getChildAt(2)).getText().toString();
					String leaseStart = ((TextView) tableRow.getChildAt(3)).getText().toString();
					String level = ((TextView) tableRow.getChildAt(4)).getText().toString();
					String area = ((TextView) tableRow.getChildAt(5)).getText().toString();
					String price = ((TextView) tableRow.getChildAt(6)).getText().toString();
					String date = ((TextView) tableRow.getChildAt(7)).getText().toString();
					
					boolean exist = plDB.checkIfExist(project, type, tenureType, leaseStart, level, area, price, date);
					
					if (!exist){
						plDB.insertProperty(project, type, tenureType, leaseStart, level, area, price, date);
					}
					else
						existNo += "" + i + ",";
						
				}
				else if (queryType.equals("rent")){
					
					String noOfRoom, areaRange, monthlyRent, startDate;
					
					if (src.equals("U")){
					
						noOfRoom = ((TextView) tableRow.getChildAt(2)).getText().toString();
						areaRange = ((TextView) tableRow.getChildAt(3)).getText().toString();
						monthlyRent = ((TextView) tableRow.getChildAt(4)).getText().toString();
						startDate = ((TextView) tableRow.getChildAt(5)).getText().toString();
					}
					else{
						noOfRoom = "-";
						areaRange = "-";
						monthlyRent = ((TextView) tableRow.getChildAt(2)).getText().toString();
						startDate = ((TextView) tableRow.getChildAt(3)).getText().toString();
					}
					
					boolean exist = rlDB.checkIfExist(project, type, noOfRoom, areaRange, monthlyRent, startDate);
					
					if (!exist){
						rlDB.insertProperty(project, type, noOfRoom, areaRange, monthlyRent, startDate);
					}
					else
						existNo += "" + i + ",";
				}
			}
			// If rows 2 and 5 were already stored, existNo is "2,5,", which is trimmed to "2,5"
			// for the message. An empty string means every row was inserted.
			if (!existNo.equals("")){
				existNo = existNo.substring(0, existNo.length() - 1);
				AppUtilities.showToast("Property row no. " + existNo + " already exist");
			}
			else{
				if(queryType.equals("buy")) 
					AppUtilities.showToast("All Added to property list");
				else
					AppUtilities.showToast("All Added to rental property list");
			}
			break;
			
		case R.id.btn_pdf:{
			
			// Rebuilds PropertyData from the cell texts rather than from listOfProperty, so the
			// PDF gets the values as displayed.
			ArrayList<PropertyData> pdList = new ArrayList<PropertyData>();
			
			String project = "", type = "";
			
			for (int i=1 ; i<rowCount ; i++){
				TableRow tableRow = (TableRow) tl.getChildAt(i);
				
				// this.type is the pt argument, because the local type declared above shadows the
				// field.
				if (getGroupString(this.type).equals("Private"))
					project = name + ", " + street;	
				else
					project = name + " " + street;
				
				type = ((TextView) tableRow.getChildAt(1)).getText().toString();
				if (queryType.equals("buy")){
					String tenureType = ((TextView) tableRow.getChildAt(2)).getText().toString();
					String leaseStart = ((TextView) tableRow.getChildAt(3)).getText().toString();
					String level = ((TextView) tableRow.getChildAt(4)).getText().toString();
					String area = ((TextView) tableRow.getChildAt(5)).getText().toString();
					String price = ((TextView) tableRow.getChildAt(6)).getText().toString();
					String date = ((TextView) tableRow.getChildAt(7)).getText().toString();
					
					PropertyData pd = new PropertyData("", project, type, tenureType, leaseStart, level, 
														area, price, date);
					pdList.add(pd);
				}
				else if (queryType.equals("rent")){
					
					String noOfRoom, areaRange, monthlyRent, startDate;
					
					if (src.equals("U")){
					
						noOfRoom = ((TextView) tableRow.getChildAt(2)).getText().toString();
						areaRange = ((TextView) tableRow.getChildAt(3)).getText().toString();
						monthlyRent = ((TextView) tableRow.getChildAt(4)).getText().toString();
						startDate = ((TextView) tableRow.getChildAt(5)).getText().toString();
					}
					else{
						// Rooms fall back to 0 for rental rows without that column, and a "-" read
						// from a "U" row is also mapped to 0 before parseInt.
						noOfRoom = "0";
						areaRange = "-";
						monthlyRent = ((TextView) tableRow.getChildAt(2)).getText().toString();
						startDate = ((TextView) tableRow.getChildAt(3)).getText().toString();
					}
					
					PropertyData pd = new PropertyData(project, type, Integer.parseInt(noOfRoom.equals("-") ? "0" : noOfRoom), areaRange,
							monthlyRent, startDate);
					pdList.add(pd);
					
				}
			}
			
			// project holds the value set on the last loop pass, or "" when the table has no data
			// rows.
			if (queryType.equals("buy"))
				PdfUtilities.createPdf(pdList, "buy", project, "api");
			else
				PdfUtilities.createPdf(pdList, "rent", project, "api");
			
			break;
			}
		case R.id.btn_to_property_list:
			// Opens the saved-list screen, telling it through prevLocation which list to show and
			// passing src along.
			Intent intent = new Intent(getActivity(), PropertyList.class);
			if (queryType.equals("buy"))
				intent.putExtra("prevLocation", "Property");
			else
				intent.putExtra("prevLocation", "Rental");
			
			intent.putExtra("src", src);
			startActivity(intent);
			break;
			
		case R.id.tvTitle:
			Log.i("Test", "Back - tvTitle");
			// Tapping the title closes the host activity.
			getActivity().finish();
			break;
		}
		
	}
	
	/**
	 * Returns "HDB" when type contains none of the capital letters L, N or E, and "Private"
	 * otherwise. indexOf is case-sensitive, so "Landed" gives Private and "5A" gives HDB, while a
	 * null type throws.
	 */
	public static String getGroupString(String type){
		String groupString;
		if (type.indexOf("L") == -1 && 
			type.indexOf("N") == -1 &&
			type.indexOf("E") == -1)
			groupString = "HDB";
		else
			groupString = "Private";
		return groupString;
	}

}
