/*
 * Shows the businesses stored through BizDBHandler in a horizontally scrollable table, with a row
 * number, name, status, a Buy button and a delete button per row, plus clear-all and PDF export.
 * onCreateView inflates the layout and calls prepareTable only while the static
 * BizDetailsList.runOnce flag is unset, and onDestroy clears it again. prepareTable builds the
 * header and calls insertData, which reloads the rows from the database and rebuilds the id and
 * reg-number lists. Click handlers read the row number from column 0 and subtract one to index
 * those lists, so the numbering and the list order must stay in step.
 */
package com.gallelix.onemap.fragments;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.HapticFeedbackConstants;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.gallelix.onemap.R;
import com.gallelix.onemap.activities.BizDetailsList;
import com.gallelix.onemap.objectmodel.BizData;
import com.gallelix.onemap.sqlite.BizDBHandler;
import com.gallelix.onemap.utilities.AppUtilities;
import com.gallelix.onemap.utilities.BizPdfUtilities;
import com.gallelix.onemap.widgets.CustomHorizontalScrollView;
import com.gallelix.onemap.widgets.CustomHorizontalScrollViewListener;

import java.text.DecimalFormat;
import java.util.ArrayList;

public class BizListTable extends BaseMenuPropRentTable implements View.OnClickListener,
		CustomHorizontalScrollViewListener {
	RelativeLayout rl;
	TableLayout tl;
	DecimalFormat df;
	TextView tvTitle;
	TextView tv_area_hint;
	TextView btn_clear;
	TextView btn_pdf;
	ProgressBar pb;
	ImageView iv_arrow_left;
	ImageView iv_arrow_right;
	CustomHorizontalScrollView scrollView;

	/**
	 * Static handler created in onCreateView and used by the row listeners and the clear button
	 * for reads and deletes.
	 */
	public static BizDBHandler blDB;

	/**
	 * blList, projectIdList and listOfRegNo are rebuilt by each insertData call in database order;
	 * index i belongs to table row i + 1.
	 */
	ArrayList<BizData> blList;
	/**
	 * Counts the data rows added; its parity selects the light background whenever the count is
	 * even.
	 */
	int rowCount;
	ArrayList<String> projectIdList;
	ArrayList<String> listOfRegNo;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View v = super.onCreateView(inflater, container, savedInstanceState);

		// The table is built only when the flag is unset; otherwise the bare base view is
		// returned.
		if (!BizDetailsList.runOnce) {
			
			//initialize it only once
			BizDetailsList.runOnce = true;

			blDB = new BizDBHandler(AppUtilities.getContext());

			rl = (RelativeLayout) v.findViewById(R.id.menu_content);
			inflater.inflate(R.layout.biz_list_table, rl);

			tl = (TableLayout) v.findViewById(R.id.biz_unit_info);

			// Formats numbers with grouping separators, e.g. 1234567 as 1,234,567.
			df = new DecimalFormat("#,###");

			tvTitle = (TextView) v.findViewById(R.id.tvTitle);
			tvTitle.setOnClickListener(this);

			tv_area_hint = (TextView) v.findViewById(R.id.tv_area_hint);
			
			btn_clear = (TextView)v.findViewById(R.id.btn_clear);
			btn_clear.setOnClickListener(this);
			
			btn_pdf = (TextView) v.findViewById(R.id.btn_pdf);
			btn_pdf.setOnClickListener(this);

			pb = (ProgressBar) v.findViewById(R.id.tableProgress);

			scrollView = (CustomHorizontalScrollView) v.findViewById(R.id.customHScroll);
			scrollView.setVerticalScrollBarEnabled(true);
			scrollView.setHorizontalScrollBarEnabled(true);
			// This fragment receives the scroll callbacks that switch the arrow images.
			scrollView.setScrollViewListener(this);

			prepareTable();
			iv_arrow_left = (ImageView) v.findViewById(R.id.iv_arrow_left);
			iv_arrow_right = (ImageView) v.findViewById(R.id.iv_arrow_right);
		}

		return v;
	}

	// scrolling left and right direction
	@Override
	public void onScrollChanged(CustomHorizontalScrollView scrollView, int x,
			int y, int oldx, int oldy) {

		// The right edge counts as reached when the visible width plus the scroll offset covers
		// the table: a 300 px view at x = 500 over an 800 px table is at the right end. This check
		// comes first, so a table narrower than the view is treated as at the right end even at x
		// = 0.
		if ((scrollView.getWidth() + x) >= (tl.getWidth())) {
			// End of right side
			iv_arrow_left.setImageDrawable(getResources().getDrawable(
					R.drawable.btn_back_enabled));
			iv_arrow_right.setImageDrawable(getResources().getDrawable(
					R.drawable.btn_next_disabled));
			Log.i("CustomListener", "End of right side");
		} else if (x <= 0) {
			// End of left side
			iv_arrow_left.setImageDrawable(getResources().getDrawable(
					R.drawable.btn_back_disabled));
			iv_arrow_right.setImageDrawable(getResources().getDrawable(
					R.drawable.btn_next_enabled));
			Log.i("CustomListener", "End of Left side");
		} else {
			iv_arrow_left.setImageDrawable(getResources().getDrawable(
					R.drawable.btn_back_enabled));
			iv_arrow_right.setImageDrawable(getResources().getDrawable(
					R.drawable.btn_next_enabled));
		}

	}

	/**
	 * Adds the header row, then the data rows through insertData, then swaps the progress bar for
	 * the table and buttons. The delete and clear handlers call it again after removeAllViews,
	 * which also drops the header, so the header is rebuilt each time.
	 */
	public void prepareTable() {
		// new TableRow created for Header of the table
		TableRow tr = new TableRow(AppUtilities.getContext());
		tr.setBackgroundColor(this.getResources().getColor(
				android.R.color.darker_gray));

		// Column 1 Content: Title: No
		TextView tvNo = new TextView(AppUtilities.getContext());
		tvNo.setText("No.");
		tvNo.setTextColor(getResources().getColor(
				R.color.selector_menu_list_header_text));
		tvNo.setTypeface(null, Typeface.BOLD);
		tr.addView(tvNo);

		// Column 2 Content: Name
		TextView tvProject = new TextView(AppUtilities.getContext());
		tvProject.setText("Name");
		tvProject.setTextColor(getResources().getColor(
				R.color.selector_menu_list_header_text));
		tvProject.setTypeface(null, Typeface.BOLD);
		tvProject.setPadding(30, 0, 0, 0);
		tr.addView(tvProject);

		// Column 3 Content: Status
		TextView tvType = new TextView(AppUtilities.getContext());
		tvType.setText("Status");
		tvType.setTextColor(getResources().getColor(
				R.color.selector_menu_list_header_text));
		tvType.setTypeface(null, Typeface.BOLD);
		tvType.setPadding(30, 0, 0, 0);
		tr.addView(tvType);
		
		// Column 4 Content: Buy
		TextView tvBuy = new TextView(AppUtilities.getContext());
		tvBuy.setText("Buy Info");
		tvBuy.setTextColor(getResources().getColor(
				R.color.selector_menu_list_header_text));
		tvBuy.setTypeface(null, Typeface.BOLD);
		tvBuy.setPadding(30, 0, 0, 0);
		// The header has four titles; the fifth data column, the delete X, has no header cell.
		tr.addView(tvBuy);

		// add the header row to the table
		tl.addView(tr, new TableLayout.LayoutParams());
		insertData();

		// invisible the progress dialog
		pb.setVisibility(View.GONE);

		scrollView.setVisibility(View.VISIBLE);
		btn_clear.setVisibility(View.VISIBLE);
		btn_pdf.setVisibility(View.VISIBLE);
	}

	@SuppressLint("NewApi")
	public void insertData() {
		// Fresh lists on every call keep their indexes matching the rows just read from the
		// database.
		projectIdList = new ArrayList<String>();
		listOfRegNo = new ArrayList<String>();
		blList = blDB.retrieveAllBiz();
		
		// new rows/data added
		for (int i = 0; i < blList.size(); i++) {
			listOfRegNo.add(blList.get(i).getRegNo());
			TableRow tr = new TableRow(AppUtilities.getContext());

			if (rowCount % 2 == 0) {
				tr.setBackgroundColor(getResources().getColor(
						android.R.color.background_light));
			}
			// set the Column 1 content: No of Tr number starting from 1
			TextView tvNo = new TextView(AppUtilities.getContext());
			// Column 0 shows i + 1; the click handlers parse this text back to find index i.
			String row = String.valueOf(i + 1);
			tvNo.setText(row);
			tr.addView(tvNo);

			// set the Column 2 content: Name
			projectIdList.add(blList.get(i).getId());
			TextView tvProject = new TextView(AppUtilities.getContext());
			tvProject.setText(blList.get(i).getName());
			tvProject.setPadding(30, 0, 0, 0);
			tr.addView(tvProject);
			Log.i("BizListTable", blList.get(i).getName());

			// set the Column 3 content: Status
			TextView tvType = new TextView(AppUtilities.getContext());
			tvType.setText(blList.get(i).getStatus());
			tvType.setPadding(30, 0, 0, 0);
			tr.addView(tvType);
			
			// set the Column 4 content: Buy
			TextView tvBuy = new TextView(AppUtilities.getContext());
			tvBuy.setText("Buy");
			tvBuy.setBackground(getResources().getDrawable(
					R.drawable.selector_btn_direction_search));
			tvBuy.setClickable(true);
			tvBuy.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
			tvBuy.setTextColor(getResources().getColor(R.color.text_title));
			// Each row gets its own listener instance; both listeners find their row through the
			// clicked view's parent.
			tvBuy.setOnClickListener(bizBuyListener());
			tr.addView(tvBuy);
			
			// set the Column 5 content: Delete with X
			TextView tvDelete = new TextView(AppUtilities.getContext());
			tvDelete.setText("X");
			tvDelete.setBackground(getResources().getDrawable(
					R.drawable.selector_btn_direction_search));
			tvDelete.setClickable(true);
			tvDelete.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
			tvDelete.setTextColor(getResources().getColor(R.color.text_title));
			tvDelete.setOnClickListener(getClickListener());
			tr.addView(tvDelete);

			// add the table row to the table
			tl.addView(tr, new TableLayout.LayoutParams());
			rowCount++;
		}
	}

	@Override
	protected void onMenuPressed() {
		// Replaces the base behaviour, which clears the back stack and resets the map's maximum
		// scale, with a single back-stack pop.
		AppUtilities.backOneStack(getFragmentManager());
	}

	@Override
	public void onDetach() {
		super.onDetach();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Clearing the flag lets the next instance build its table in onCreateView.
		BizDetailsList.runOnce = false;
	}
	
	private View.OnClickListener bizBuyListener() {
		return new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Performs haptic feedback
				v.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);

				// get the row content id, load the parent and get the child
				// value at column 0
				TextView tv = (TextView) ((TableRow) v.getParent())
						.getChildAt(0);
				// get the row number
				int rowNo = Integer.parseInt(tv.getText().toString()) - 1;
				
				// A row showing "3" gives index 2, whose registration number is appended to the
				// query and opened with ACTION_VIEW.
				Uri uri = Uri.parse("http://www.onemap.sg/AcraLink?regNumber=" + listOfRegNo.get(rowNo));
				Intent launchBrowser = new Intent(Intent.ACTION_VIEW, uri);
				startActivity(launchBrowser);

			}

		};
	}

	private View.OnClickListener getClickListener() {
		return new View.OnClickListener() {

			// After the record is removed the table is rebuilt from the database, which renumbers
			// rows from 1 and refills the lists, so later taps stay aligned.
			@Override
			public void onClick(View v) {
				// Performs haptic feedback
				v.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);

				// get the row content id, load the parent and get the child
				// value at column 0
				TextView tv = (TextView) ((TableRow) v.getParent()).getChildAt(0);
				// get the row number
				int rowNo = Integer.parseInt(tv.getText().toString()) - 1;
				// get the deleted row id
				String rowId = projectIdList.get(rowNo);
				// remove the whole view
				tl.removeAllViews();
				// remove the row in the db
				blDB.removeProperty(rowId);
				// redraw the whole table
				prepareTable();
			}

		};
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// remove all businesses in the view
		case R.id.btn_clear:
			// for loop to remove all businesses in db
			for (int i = 0; i < projectIdList.size(); i++) {
				// Each stored id is removed from the database; removeAllViews inside the loop
				// empties the table before the redraw.
				String idForProperty = projectIdList.get(i);

				// remove all the rows in the view
				tl.removeAllViews();

				// remove the row in the db
				blDB.removeProperty(idForProperty);
			}
			// prepare and draw the table again
			if (projectIdList.size() != 0)
				prepareTable();
			
			// The toast shows even when there was nothing to delete; when there was, prepareTable
			// has already redrawn the table with only the header.
			AppUtilities.showToast("All Business Deleted");
			break;
		
		case R.id.tvTitle:
			// Tapping the title closes the whole hosting activity.
			getActivity().finish();
			break;
		
		case R.id.btn_pdf:
			ArrayList<BizData> bizList = new ArrayList<BizData>();
			
			// row 0 is the header
			for (int i = 1; i < tl.getChildCount(); i ++) {
				
				// Index 0 is the header, so data rows start at 1. Name and status come from the
				// cell text, and the reg number from listOfRegNo at the shown number minus one.
				TableRow tableRow = (TableRow) tl.getChildAt(i);
				
				TextView tv = (TextView) tableRow.getChildAt(0);
				int rowNo = Integer.parseInt(tv.getText().toString());
				
				TextView tv1 = (TextView) tableRow.getChildAt(1);
				String name = tv1.getText().toString();
				
				TextView tv2 = (TextView) tableRow.getChildAt(2);
				String status = tv2.getText().toString();
				
				// row numbers shown in the table start from 1
				BizData bd = new BizData(name, listOfRegNo.get(rowNo - 1), status);
				bizList.add(bd);
			}
			// The collected rows go to BizPdfUtilities.createPdf in table order.
			BizPdfUtilities.createPdf(bizList);
			break;
			
		default:
			break;
		}
	}
	
}
