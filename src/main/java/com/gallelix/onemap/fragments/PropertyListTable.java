/*
 * Shows the saved property or rental records as a scrollable table and lets the user delete one
 * row, clear every row, or export the rows to a PDF. onCreateView reads the "prevLocation" and
 * "src" arguments and calls prepareTable. prepareTable adds a header row to tl, then calls
 * insertData, which reads the matching database and adds one row per record. insertData also
 * stores each record id in projectIdList, in the same order as the rows. The radio buttons, the
 * per-row delete cells and the clear button all empty tl and rebuild it through prepareTable. The
 * PDF export reads the cell text back out of the rows, so it depends on the column order that
 * insertData uses.
 */
package com.gallelix.onemap.fragments;

import android.annotation.SuppressLint;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.HapticFeedbackConstants;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.gallelix.onemap.R;
import com.gallelix.onemap.objectmodel.PropertyData;
import com.gallelix.onemap.objectmodel.RentalData;
import com.gallelix.onemap.sqlite.PropertyListDBHandler;
import com.gallelix.onemap.sqlite.RentalListDBHandler;
import com.gallelix.onemap.utilities.AppUtilities;
import com.gallelix.onemap.utilities.PdfUtilities;
import com.gallelix.onemap.widgets.CustomHorizontalScrollView;
import com.gallelix.onemap.widgets.CustomHorizontalScrollViewListener;

import java.text.DecimalFormat;
import java.util.ArrayList;

public class PropertyListTable extends BaseMenuPropRentTable implements View.OnClickListener,CustomHorizontalScrollViewListener{
	/**
	 * Replaced by a new handler on every onCreateView. The delete and clear handlers use it to
	 * remove records by id.
	 */
	public static PropertyListDBHandler plDB;
	public static RentalListDBHandler rlDB;
	/**
	 * Filled by insertData from the property database. It is only reassigned when the database
	 * reports it is not empty.
	 */
	ArrayList<PropertyData> plList;
	ArrayList<RentalData> rlList;
	
	RelativeLayout rl;
	TableLayout tl;
	/**
	 * Counts rows including the header. It is reset to 1 by prepareTable and incremented once per
	 * data row, so after a build with 5 records it is 6. It sets the row striping and the upper
	 * bound of the PDF export loop.
	 */
	int rowCount;
	TextView btn_clear;
	TextView btn_pdf;
	/**
	 * Record ids in table order, so the id for the row showing number n is at index n-1.
	 * insertData replaces the whole list on each build.
	 */
	ArrayList<String> projectIdList;
	DecimalFormat df;
	/**
	 * Taken from the "src" argument and passed along to every prepareTable call.
	 */
	String src;
	/**
	 * The value "Property" selects the property table and checks the property radio button. Any
	 * other value selects the rental one.
	 */
	String prevLocation;
	
	TextView tvTitle;
	TextView tv_area_hint;
	CustomHorizontalScrollView scrollView;
	RadioButton rbtn_property_list;
	RadioButton rbtn_rental_list;
	ProgressBar pb;
	
	private String queryType;
	
	ImageView iv_arrow_left;
	ImageView iv_arrow_right;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.i("PropertyListTable","onCreate");
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Log.i("PropertyListTable","onCreateView");
		 // The base class builds the menu layout that contains the menu_content container found
		 // below.
		 View v = super.onCreateView(inflater, container, savedInstanceState);
		 plDB = new PropertyListDBHandler(AppUtilities.getContext());
		 rlDB = new RentalListDBHandler(AppUtilities.getContext());
		 queryType = "";
		 int menuItemMargin = (int)this.getResources().getDimension(R.dimen.menu_item_margin);
		 
		 //set content to RL created
		 rl = (RelativeLayout)v.findViewById(R.id.menu_content);
		 
		 //call this always to inflate at the point after
		 inflater.inflate(R.layout.property_list, rl);
		 
		 // This lookup only works after property_list has been inflated into rl, because that
		 // layout is what holds the table.
		 tl = (TableLayout) v.findViewById(R.id.property_sale_info);
		 
		 // Groups thousands with commas, so 1234567 formats as "1,234,567".
		 df = new DecimalFormat("#,###");
		 tvTitle = (TextView)v.findViewById(R.id.tvTitle);
		 tvTitle.setOnClickListener(this);
		 
		 tv_area_hint = (TextView)v.findViewById(R.id.tv_area_hint);
		 btn_clear = (TextView)v.findViewById(R.id.btn_clear);
		 btn_clear.setOnClickListener(this);
		 btn_pdf = (TextView)v.findViewById(R.id.btn_pdf);
		 btn_pdf.setOnClickListener(this);
		 
		 rbtn_property_list = (RadioButton)v.findViewById(R.id.rbtn_property_list);
		 rbtn_rental_list = (RadioButton)v.findViewById(R.id.rbtn_rental_list);
		 pb = (ProgressBar)v.findViewById(R.id.tableProgress);
		 
		 // Acts only when a button becomes checked, so the uncheck event fired for the other
		 // button in the group is ignored. Each check clears tl before rebuilding, so switching
		 // tabs never stacks two tables.
		 CompoundButton.OnCheckedChangeListener rbtnListener = new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					if (isChecked) {
						switch (buttonView.getId()) {
					    case R.id.rbtn_property_list:
					    	tl.removeAllViews();
					        prepareTable("Property",src);
					        tv_area_hint.setVisibility(View.VISIBLE);
					        break;
					        
					    case R.id.rbtn_rental_list:
					    	tl.removeAllViews();
					        prepareTable("Rental",src);
					        tv_area_hint.setVisibility(View.GONE);
					        break;
					    }
					}
				}
			}; 
			//Add checked-change listeners to RadioButtons
		rbtn_property_list.setOnCheckedChangeListener(rbtnListener);
		rbtn_rental_list.setOnCheckedChangeListener(rbtnListener);
		 
		 scrollView = (CustomHorizontalScrollView)v.findViewById(R.id.customHScroll);
		 scrollView.setVerticalScrollBarEnabled(true);
		 scrollView.setHorizontalScrollBarEnabled(true);
		 scrollView.setScrollViewListener(this);
		 
		 // The table is built directly first. If setChecked then changes the button state, the
		 // listener clears tl and builds it again, so the table ends up with exactly one header
		 // and one set of rows either way.
		 if(getArguments() != null){
			 prevLocation = getArguments().getString("prevLocation");
			 src = getArguments().getString("src");
			 prepareTable(prevLocation,src);
			 
			 if(prevLocation.equals("Property")){
				 rbtn_property_list.setChecked(true);
			 }else{
				 rbtn_rental_list.setChecked(true);
			 }
		 }
		 
		 iv_arrow_left = (ImageView)v.findViewById(R.id.iv_arrow_left);
		 iv_arrow_right = (ImageView)v.findViewById(R.id.iv_arrow_right);
		 
		 return v;
	}
	/**
	 * Updates the arrow icons from the horizontal scroll position, and the right-edge test runs
	 * first. Example: with a 400-wide view and a 1000-wide table, x=600 gives 400+600>=1000, which
	 * disables the right arrow. x=0 disables the left arrow, and anything in between enables both.
	 * A table narrower than the view always gets the right-edge state, even at x=0.
	 */
	@Override
	public void onScrollChanged(CustomHorizontalScrollView scrollView,int x, int y, int oldx, int oldy) {
		if(scrollView.getWidth() + x >= tl.getWidth()){
			iv_arrow_left.setImageDrawable(getResources().getDrawable(R.drawable.btn_back_enabled));
			iv_arrow_right.setImageDrawable(getResources().getDrawable(R.drawable.btn_next_disabled));
		    Log.i("CustomListener", "End of right side");
		}else if(x <= 0){
			iv_arrow_left.setImageDrawable(getResources().getDrawable(R.drawable.btn_back_disabled));
			iv_arrow_right.setImageDrawable(getResources().getDrawable(R.drawable.btn_next_enabled));
			Log.i("CustomListener", "End of Left side");
		}else{
			iv_arrow_left.setImageDrawable(getResources().getDrawable(R.drawable.btn_back_enabled));
			iv_arrow_right.setImageDrawable(getResources().getDrawable(R.drawable.btn_next_enabled));
		}
	}
	
	/**
	 * Appends a header row and then the data rows, so callers must empty tl first. A "Property"
	 * table has 10 columns: No., Project, Type, Tenure, Lease Start, Level, Area, Price, Date and
	 * a blank delete column. A "Rental" table has 8 columns: No., Project, Type, Room, Area Range,
	 * Monthly Rent, Start Date and the delete column. Any other type gets only the shared columns,
	 * with empty price and date headings. After the rows are added, the progress bar is hidden and
	 * the table and buttons are shown.
	 */
	public void prepareTable(String type,String src){
		// Starts at 1 to account for the header row added below.
		rowCount = 1;
		String priceText = "";
		String dateText = "";
		
		TableRow tr = new TableRow(AppUtilities.getContext());
		tr.setBackgroundColor(this.getResources().getColor(android.R.color.darker_gray));

		TextView tvNo = new TextView(AppUtilities.getContext());
		tvNo.setText("No.");
		tvNo.setTextColor(this.getResources().getColor(R.color.selector_menu_list_header_text));
		tvNo.setTypeface(null, Typeface.BOLD);
		tr.addView(tvNo);
		
		TextView tvProject = new TextView(AppUtilities.getContext());
		tvProject.setText("Project");
		tvProject.setTextColor(this.getResources().getColor(R.color.selector_menu_list_header_text));
		tvProject.setTypeface(null, Typeface.BOLD);
		tvProject.setPadding(30, 0, 0, 0);
		tr.addView(tvProject);
	
		TextView tvType = new TextView(AppUtilities.getContext());
		tvType.setText("Type");
		tvType.setTextColor(this.getResources().getColor(R.color.selector_menu_list_header_text));
		tvType.setTypeface(null, Typeface.BOLD);
		tvType.setPadding(30, 0, 0, 0);
		tr.addView(tvType);
		
		if(type.equals("Property")){
			TextView tvTenure = new TextView(AppUtilities.getContext());
			tvTenure.setText("Tenure");
			tvTenure.setTextColor(this.getResources().getColor(R.color.selector_menu_list_header_text));
			tvTenure.setTypeface(null, Typeface.BOLD);
			tvTenure.setPadding(30, 0, 0, 0);
			tr.addView(tvTenure);
			
			TextView tvLease = new TextView(AppUtilities.getContext());
			tvLease.setText("Lease Start");
			tvLease.setTextColor(this.getResources().getColor(R.color.selector_menu_list_header_text));
			tvLease.setTypeface(null, Typeface.BOLD);
			tvLease.setPadding(30, 0, 0, 0);
			tr.addView(tvLease);
			
			TextView tvFloor = new TextView(AppUtilities.getContext());
			tvFloor.setText("Level");
			tvFloor.setTextColor(this.getResources().getColor(R.color.selector_menu_list_header_text));
			tvFloor.setTypeface(null, Typeface.BOLD);
			tvFloor.setPadding(30, 0, 0, 0);
			tr.addView(tvFloor);
			
			TextView tvArea = new TextView(AppUtilities.getContext());
			tvArea.setText("Area");
			tvArea.setTextColor(this.getResources().getColor(R.color.selector_menu_list_header_text));
			tvArea.setTypeface(null, Typeface.BOLD);
			tvArea.setPadding(30, 0, 0, 0);
			tr.addView(tvArea);
			
			// The price and date columns are shared by both types. Only their headings differ, so
			// those are chosen here and the columns are added after the branch.
			priceText = "Price";
			dateText = "Date";
		}else if(type.equals("Rental")){
			TextView tvFloor = new TextView(AppUtilities.getContext());
			tvFloor.setText("Room");
			tvFloor.setTextColor(this.getResources().getColor(R.color.selector_menu_list_header_text));
			tvFloor.setTypeface(null, Typeface.BOLD);
			tvFloor.setPadding(30, 0, 0, 0);
			tr.addView(tvFloor);
			
			TextView tvArea = new TextView(AppUtilities.getContext());
			tvArea.setText("Area Range (sqm)");
			tvArea.setTextColor(this.getResources().getColor(R.color.selector_menu_list_header_text));
			tvArea.setTypeface(null, Typeface.BOLD);
			tvArea.setPadding(30, 0, 0, 0);
			tr.addView(tvArea);
			
			priceText = "Monthly Rent";
			dateText = "Start Date";
		}
		
		TextView tvPrice = new TextView(AppUtilities.getContext());
		tvPrice.setText(priceText);
		tvPrice.setTextColor(this.getResources().getColor(R.color.selector_menu_list_header_text));
		tvPrice.setTypeface(null, Typeface.BOLD);
		tvPrice.setPadding(30, 0, 0, 0);
		tr.addView(tvPrice);
		
		TextView tvDate = new TextView(AppUtilities.getContext());
		tvDate.setText(dateText);
		tvDate.setTextColor(this.getResources().getColor(R.color.selector_menu_list_header_text));
		tvDate.setTypeface(null, Typeface.BOLD);
		tvDate.setPadding(30, 0, 0, 0);
		tr.addView(tvDate);
		
		TextView tvDelete = new TextView(AppUtilities.getContext());
		tvDelete.setText("");
		tvDelete.setTextColor(this.getResources().getColor(R.color.selector_menu_list_header_text));
		tvDelete.setTypeface(null, Typeface.BOLD);
		tr.addView(tvDelete);
		
		// The header is always child 0 of tl, so data rows start at index 1. The PDF export loop
		// depends on this.
		tl.addView(tr,new TableLayout.LayoutParams());
		
		insertData(type,src);
		pb.setVisibility(View.GONE);
		scrollView.setVisibility(View.VISIBLE);
		btn_clear.setVisibility(View.VISIBLE);
		btn_pdf.setVisibility(View.VISIBLE);
	}
	
	/**
	 * Fills tl from the database that matches type, where anything other than "Property" reads the
	 * rental database. If that database is empty, a toast is shown and no rows are added, which
	 * leaves projectIdList empty and rowCount at 1. In that case the clear button deletes nothing
	 * and the PDF export gets an empty list.
	 */
	@SuppressLint("NewApi")
	public void insertData(String type,String src){
		projectIdList = new ArrayList<String>();
		boolean empty;
		if(type.equals("Property")){
			empty = plDB.checkIfEmpty();
			if(!empty){
				plList = plDB.retrieveAllProperty();
			}else{
				AppUtilities.showToast("No Record found");
			}
		}else{
			empty = rlDB.checkIfEmpty();
			if(!empty){
				rlList = rlDB.retrieveAllProperty();
			}else{
				AppUtilities.showToast("No Record found");
			}
		}
		
		if(!empty){
			if(type.equals("Property")){
				Log.i("PropertyListTable",String.valueOf(plList.size()));
				for(int i = 0 ; i < plList.size(); i++){
					TableRow tr = new TableRow(AppUtilities.getContext());
					// rowCount is 1 for the first data row, so the first row keeps the default
					// background and every second row is shaded.
					if(rowCount%2==0){
						tr.setBackgroundColor(this.getResources().getColor(android.R.color.background_light));
					}
					TextView tvNo = new TextView(AppUtilities.getContext());
					// This 1-based number is also what the delete listener parses to find the
					// record id. A row showing "3" maps to projectIdList index 2.
					String row = String.valueOf(i+1);
					tvNo.setText(row);
					tr.addView(tvNo);
					
					// The id is added in the same loop iteration as the row, which keeps
					// projectIdList index and row position aligned.
					projectIdList.add(plList.get(i).getId());
					
					TextView tvProject = new TextView(AppUtilities.getContext());
					tvProject.setText(plList.get(i).getProject());
					tvProject.setPadding(30, 0, 0, 0);
					tr.addView(tvProject);
					Log.i("PropertyListTable",plList.get(i).getProject());
					
					TextView tvType = new TextView(AppUtilities.getContext());
					tvType.setText(plList.get(i).getType());
					tvType.setPadding(30, 0, 0, 0);
					tr.addView(tvType);
					
					TextView tvTenure = new TextView(AppUtilities.getContext());
					tvTenure.setText(plList.get(i).getTenure());
					tvTenure.setPadding(30, 0, 0, 0);
					tr.addView(tvTenure);
					
					TextView tvLease = new TextView(AppUtilities.getContext());
					tvLease.setText(plList.get(i).getLease());
					tvLease.setPadding(30, 0, 0, 0);
					tr.addView(tvLease);
					
					TextView tvFloor = new TextView(AppUtilities.getContext());
					tvFloor.setText(plList.get(i).getFloor());
					tvFloor.setPadding(30, 0, 0, 0);
					tr.addView(tvFloor);
					
					TextView tvArea = new TextView(AppUtilities.getContext());
					tvArea.setText(plList.get(i).getArea());
					tvArea.setPadding(30, 0, 0, 0);
					tr.addView(tvArea);
					
					TextView tvPrice = new TextView(AppUtilities.getContext());
					tvPrice.setText(plList.get(i).getPrice());
					tvPrice.setPadding(30, 0, 0, 0);
					tr.addView(tvPrice);
					
					TextView tvDate = new TextView(AppUtilities.getContext());
					tvDate.setText(plList.get(i).getDate());
					// Only the last data cell gets right padding, which separates it from the
					// delete button.
					tvDate.setPadding(30, 0, 30, 0);
					tr.addView(tvDate);
					
					TextView tvDelete = new TextView(AppUtilities.getContext());
					tvDelete.setText("X");
					tvDelete.setBackground(getResources().getDrawable(R.drawable.selector_btn_direction_search));
					tvDelete.setClickable(true);
					tvDelete.setGravity(Gravity.CENTER);
					tvDelete.setTextColor(getResources().getColor(R.color.text_title));
					// Each delete cell gets its own listener. The listener finds its row through
					// the view hierarchy, not through a captured index.
					tvDelete.setOnClickListener(getClickListener());
					tr.addView(tvDelete);
					
					tl.addView(tr,new TableLayout.LayoutParams());
					
					rowCount ++;
				}
			}else if(type.equals("Rental")){
				Log.i("PropertyListTable","Rental Insert");
				for(int i = 0 ; i < rlList.size(); i++){
					TableRow tr = new TableRow(AppUtilities.getContext());
					if(rowCount%2==0){
						tr.setBackgroundColor(this.getResources().getColor(android.R.color.background_light));
					}
					TextView tvNo = new TextView(AppUtilities.getContext());
					String row = String.valueOf(i+1);
					tvNo.setText(row);
					tr.addView(tvNo);
					
					// The ids are aligned with the rental rows in the same way as with the
					// property rows above.
					projectIdList.add(rlList.get(i).getId());
					
					TextView tvProject = new TextView(AppUtilities.getContext());
					tvProject.setText(rlList.get(i).getProject());
					tvProject.setPadding(30, 0, 0, 0);
					tr.addView(tvProject);
				
					TextView tvType = new TextView(AppUtilities.getContext());
					tvType.setText(rlList.get(i).getType());
					tvType.setPadding(30, 0, 0, 0);
					tr.addView(tvType);
					
					TextView tvRoom = new TextView(AppUtilities.getContext());
					tvRoom.setText(rlList.get(i).getRoom());
					tvRoom.setPadding(30, 0, 0, 0);
					tr.addView(tvRoom);
					
					TextView tvAreaRange = new TextView(AppUtilities.getContext());
					tvAreaRange.setText(rlList.get(i).getAreaRange());
					tvAreaRange.setPadding(30, 0, 0, 0);
					tr.addView(tvAreaRange);
					
					TextView tvMonthlyRent = new TextView(AppUtilities.getContext());
					tvMonthlyRent.setText(rlList.get(i).getMonthlyRent());
					tvMonthlyRent.setPadding(30, 0, 0, 0);
					tr.addView(tvMonthlyRent);
					
					TextView tvStartDate = new TextView(AppUtilities.getContext());
					tvStartDate.setText(rlList.get(i).getStartDate());
					tvStartDate.setPadding(30, 0, 30, 0);
					// The rental row has 8 cells, matching the rental header, so its text cells
					// sit at child indices 1 to 6.
					tr.addView(tvStartDate);	
					
					TextView tvDelete = new TextView(AppUtilities.getContext());
					tvDelete.setText("X");
					tvDelete.setBackground(getResources().getDrawable(R.drawable.selector_btn_direction_search));
					tvDelete.setClickable(true);
					tvDelete.setGravity(Gravity.CENTER);
					tvDelete.setTextColor(getResources().getColor(R.color.text_title));
					tvDelete.setOnClickListener(getClickListener());
					tr.addView(tvDelete);
					
					// rowCount rises once per rental row here, so it again ends at the record
					// count plus one.
					tl.addView(tr,new TableLayout.LayoutParams());
					
					rowCount ++;
				}
			}
		}
	}
	
	/**
	 * The menu button behaves like the system back button.
	 */
	@Override
	protected void onMenuPressed() {
		getActivity().onBackPressed();
	}
	@Override
	public void onDetach() {
	    super.onDetach();
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Builds the delete handler for one row. The clicked cell's parent is the TableRow, and child
	 * 0 holds the row number. The handler removes that record from the database of the checked tab
	 * and rebuilds the whole table. setChecked(true) on a button that is already checked does not
	 * fire the change listener, so only the explicit prepareTable call rebuilds the table.
	 */
	private View.OnClickListener getClickListener()
	{
	    return new View.OnClickListener()
	    {
	        @Override
	        public void onClick(View v)
	        {
	        	v.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
	        	TableRow tableRow = (TableRow)v.getParent();
	        	TextView tv = (TextView)tableRow.getChildAt(0);
	        	// Example: the row labelled "4" gives rowNo 3, which reads the fourth id stored by
	        	// insertData.
	        	int rowNo = (Integer.parseInt(tv.getText().toString())-1);
	        	String id = projectIdList.get(rowNo);
	        	// The table is cleared here because prepareTable only appends, and the rebuild
	        	// below would otherwise duplicate the rows.
	        	tl.removeAllViews();
	        	if(rbtn_property_list.isChecked()){
					plDB.removeProperty(id);
		        	rbtn_property_list.setChecked(true);
		        	prepareTable("Property",src);
				}else{
					rlDB.removeProperty(id);
					rbtn_rental_list.setChecked(true);
					prepareTable("Rental",src);
				}
	        }
	    };
	}
	
	@Override
	public void onClick(View v) {
		switch(v.getId())
        {
        	case R.id.btn_clear:
        		// Deletes every listed id and rebuilds only on the last index, so the table is
        		// redrawn once. With an empty projectIdList the loop does not run and no rebuild
        		// happens, but the toast below is still shown.
        		for(int i = 0 ; i < projectIdList.size();i++){
        			String idForProperty = projectIdList.get(i);
        			tl.removeAllViews();
        			if(rbtn_property_list.isChecked()){
    					plDB.removeProperty(idForProperty);
    					// The rebuild inside the loop replaces projectIdList. The loop condition
    					// then checks the size of the new list, which ends the loop once the
    					// database has no rows left.
    					if(projectIdList.size()-1 == i){
    						rbtn_property_list.setChecked(true);
    						prepareTable("Property",src);
    					}
    				}else{
    					rlDB.removeProperty(idForProperty);
    					if(projectIdList.size()-1 == i){
    						rbtn_rental_list.setChecked(true);
    						prepareTable("Rental",src);
    					}
    				}
        		}
        		AppUtilities.showToast("All Property Deleted");
        		break;
        	case R.id.btn_pdf:
        		ArrayList<PropertyData> pdList = new ArrayList<PropertyData>();
        		String project = "";
        		// Reads the data rows at indices 1 to rowCount-1, skipping the header at 0. The
        		// child indices follow the column order that insertData uses for the checked tab.
        		for(int i = 1 ; i < rowCount;i++){
        			TableRow tableRow = (TableRow)tl.getChildAt(i);
        			TextView tv = (TextView)tableRow.getChildAt(1);
        			// After the loop, project holds the last row's project text, which becomes the
        			// PDF's project argument. It stays "" when there are no rows.
        			project = tv.getText().toString();
        			
        			tv = (TextView)tableRow.getChildAt(2);
        			String type = tv.getText().toString();
        			
        			if(rbtn_property_list.isChecked()){
        				tv = (TextView)tableRow.getChildAt(3);
        				String tenureType = tv.getText().toString();
        				
        				tv = (TextView)tableRow.getChildAt(4);
        				String leaseStart = tv.getText().toString();
        				
        				tv = (TextView)tableRow.getChildAt(5);
        				String level = tv.getText().toString();
        				
        				tv = (TextView)tableRow.getChildAt(6);
        				String area = tv.getText().toString();
        				
        				tv = (TextView)tableRow.getChildAt(7);
        				String price = tv.getText().toString();
        				
        				tv = (TextView)tableRow.getChildAt(8);
        				String date = tv.getText().toString();
        				
        				// Property rows use the 9-argument constructor with an empty id, because
        				// the id is not shown in the table.
        				PropertyData pd = new PropertyData("", project, type, tenureType, leaseStart, level, area, price, date);
        				pdList.add(pd);
        			}else if(rbtn_rental_list.isChecked()){
        				tv = (TextView)tableRow.getChildAt(3);
        				String room = tv.getText().toString();
        				// Room text must be digits or "-" for the parseInt below to succeed. A "-"
        				// is turned into room 0.
        				if(room.equals("-")){
        					room = "0";
        				}
        				
        				tv = (TextView)tableRow.getChildAt(4);
        				String areaRange = tv.getText().toString();
        				
        				tv = (TextView)tableRow.getChildAt(5);
        				String monthlyRent = tv.getText().toString();
        				
        				tv = (TextView)tableRow.getChildAt(6);
        				String startDate = tv.getText().toString();
        				
        				PropertyData pd = new PropertyData(project, type, Integer.parseInt(room), areaRange, monthlyRent, startDate);
        				pdList.add(pd);
        			}
        		}
        		
        		// The checked tab picks the PDF kind: "buy" for properties and "rent" for rentals.
        		if(rbtn_property_list.isChecked()){
        			PdfUtilities.createPdf(pdList,"buy",project,"user");
        		}else{
        			PdfUtilities.createPdf(pdList,"rent",project,"user");
        		}
        		
        		break;
        	
        	// Tapping the title closes the hosting activity rather than just this fragment.
        	case R.id.tvTitle:
        		getActivity().finish();
        		
        		break;
        }   
	}
}
