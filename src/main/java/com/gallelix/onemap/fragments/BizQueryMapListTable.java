/*
 * Lists the businesses found at one coordinate in a horizontally scrollable table, with Buy and
 * Add actions on each row. onCreateView builds the UI only while the static flag
 * BizQueryMap.runOnce is false, and onDestroy clears that flag again. It also starts a
 * BizDisplayDetailsTask with the "xyCoor" argument. The task reports back through TaskListener:
 * onPreExecute clears the table and adds a header row, and onPostExecute appends one row per
 * business and records each registration number in listOfRegNo in the same order. The row handlers
 * and Add All turn the "No." column text back into an index into that list.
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
import com.gallelix.onemap.activities.BizQueryMap;
import com.gallelix.onemap.listeners.TaskListener;
import com.gallelix.onemap.objectmodel.BizDetails;
import com.gallelix.onemap.sqlite.BizDBHandler;
import com.gallelix.onemap.tasks.BizDisplayDetailsTask;
import com.gallelix.onemap.utilities.AppUtilities;
import com.gallelix.onemap.widgets.CustomHorizontalScrollView;
import com.gallelix.onemap.widgets.CustomHorizontalScrollViewListener;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;

public class BizQueryMapListTable extends BaseMenuPropRentTable implements
		View.OnClickListener, CustomHorizontalScrollViewListener, TaskListener {
	/**
	 * Static and shared with every instance; it is replaced each time the UI is initialised and
	 * read by the Add and Add All handlers.
	 */
	public static BizDBHandler blDB;
	DecimalFormat df;
	TextView btn_add_all;
	CustomHorizontalScrollView scrollView;
	RelativeLayout rl;
	TableLayout tl;
	TextView tvTitle;
	ImageView iv_arrow_left, iv_arrow_right;
	ProgressBar pb;
	/**
	 * Number of rows in tl, header included: onPreExecute sets it to 1 and each data row adds one.
	 * Add All visits children 1 to rowCount-1, and its parity decides the row tint.
	 */
	int rowCount;
	BizDisplayDetailsTask bizDisDetails;
	/**
	 * Index i holds the registration number of the row numbered i+1, because rows show a 1-based
	 * "No." value while the list is 0-based.
	 */
	ArrayList<String> listOfRegNo = new ArrayList<String>();
	String xyCoor;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = super.onCreateView(inflater, container, savedInstanceState);
		// To ensure that this part will be initialized only once
		if (!BizQueryMap.runOnce) {

			// Setting run once to true
			BizQueryMap.runOnce = true;

			blDB = new BizDBHandler(AppUtilities.getContext());
			int i = (int) getResources().getDimension(R.dimen.menu_item_margin);
			rl = (RelativeLayout) v.findViewById(R.id.menu_content);

			// Passing rl as the root attaches the table layout inside the base menu's content
			// area, which lets the lookups on v below find its views.
			inflater.inflate(R.layout.biz_query_map_list_table, rl);

			tl = (TableLayout) v.findViewById(R.id.biz_info);
			df = new DecimalFormat("#,###");
			tvTitle = (TextView) v.findViewById(R.id.tvTitle);
			tvTitle.setOnClickListener(this);

			btn_add_all = (TextView) v.findViewById(R.id.btn_addAll);
			btn_add_all.setOnClickListener(this);

			pb = (ProgressBar) v.findViewById(R.id.tableProgress);
			scrollView = (CustomHorizontalScrollView) v
					.findViewById(R.id.customHScroll);
			scrollView.setVerticalScrollBarEnabled(true);
			scrollView.setHorizontalScrollBarEnabled(true);
			scrollView.setScrollViewListener(this);

			// With no arguments no task is started, so the table stays empty and the progress bar
			// and scroll view keep their layout visibility.
			if (getArguments() != null) {
				xyCoor = getArguments().getString("xyCoor");
				prepareTable(xyCoor);
			}
			iv_arrow_left = (ImageView) v.findViewById(R.id.iv_arrow_left);
			iv_arrow_right = (ImageView) v.findViewById(R.id.iv_arrow_right);
		}
		return v;
	}

	/**
	 * Swaps the arrow icons by scroll position. The right end is reached when the visible width
	 * plus the offset covers the table: a 400-wide view over a 1000-wide table at x = 600 gives
	 * 1000 >= 1000, so the right arrow is disabled and the left one enabled.
	 */
	@Override
	public void onScrollChanged(CustomHorizontalScrollView scrollView, int x,
			int y, int oldx, int oldy) {
		// ---Scrolled to the right end
		if (scrollView.getWidth() + x >= tl.getWidth()) {
			iv_arrow_left.setImageDrawable(getResources().getDrawable(
					R.drawable.btn_back_enabled));
			iv_arrow_right.setImageDrawable(getResources().getDrawable(
					R.drawable.btn_next_disabled));
			Log.i("CustomListener", "End of right side");
			// ---Again at beginning position
		} else if (x <= 0) {
			iv_arrow_left.setImageDrawable(getResources().getDrawable(
					R.drawable.btn_back_disabled));
			iv_arrow_right.setImageDrawable(getResources().getDrawable(
					R.drawable.btn_next_enabled));
			Log.i("CustomListener", "End of Left side");
			// ---In middle of the scroll view, so enable both navigation button
		} else {
			iv_arrow_left.setImageDrawable(getResources().getDrawable(
					R.drawable.btn_back_enabled));
			iv_arrow_right.setImageDrawable(getResources().getDrawable(
					R.drawable.btn_next_enabled));
		}
	}

	/**
	 * Shows the progress bar and starts loading; onPostExecute hides the bar again when the result
	 * arrives.
	 */
	public void prepareTable(String xyCoor) {
		pb.setVisibility(View.VISIBLE);
		performDisplayInfo(xyCoor);
	}

	public void performDisplayInfo(String xyCoor) {
		// Any earlier task is asked to cancel and dropped before a new one starts, so only the
		// latest request is tracked here.
		if (bizDisDetails != null) {
			bizDisDetails.cancel(true);
			bizDisDetails = null;
		}
		pb.setVisibility(View.VISIBLE);
		bizDisDetails = new BizDisplayDetailsTask(this);
		bizDisDetails.execute(xyCoor);

	}

	/**
	 * Runs before loading: it empties the table, adds the six header cells in the same order the
	 * data rows use, and sets rowCount to 1 to count the header.
	 */
	@Override
	public void onPreExecute(Class<?> cname) {
		// Setting name as column header
		tl.removeAllViews();
		rowCount = 1;
		TableRow tr = new TableRow(AppUtilities.getContext());
		tr.setBackgroundColor(getResources().getColor(
				android.R.color.darker_gray));
		TextView tvNo = new TextView(AppUtilities.getContext());
		tvNo.setText("No.");
		tvNo.setTextColor(getResources().getColor(
				R.color.selector_menu_list_header_text));
		tvNo.setTypeface(null, Typeface.BOLD);
		tr.addView(tvNo);

		TextView tvName = new TextView(AppUtilities.getContext());
		tvName.setText("Name");
		tvName.setTextColor(getResources().getColor(
				R.color.selector_menu_list_header_text));
		tvName.setTypeface(null, Typeface.BOLD);
		tvName.setPadding(30, 0, 0, 0);
		tr.addView(tvName);

		TextView tvIndustryCat = new TextView(AppUtilities.getContext());
		tvIndustryCat.setText("Industry Category");
		tvIndustryCat.setTextColor(getResources().getColor(
				R.color.selector_menu_list_header_text));
		tvIndustryCat.setTypeface(null, Typeface.BOLD);
		tvIndustryCat.setPadding(30, 0, 0, 0);
		tr.addView(tvIndustryCat);

		TextView tvPriAct = new TextView(AppUtilities.getContext());
		tvPriAct.setText("Primary Activity");
		tvPriAct.setTextColor(getResources().getColor(
				R.color.selector_menu_list_header_text));
		tvPriAct.setTypeface(null, Typeface.BOLD);
		tvPriAct.setPadding(30, 0, 0, 0);
		tr.addView(tvPriAct);

		TextView tvBuy = new TextView(AppUtilities.getContext());
		tvBuy.setText("Buy Info");
		tvBuy.setTextColor(getResources().getColor(
				R.color.selector_menu_list_header_text));
		tvBuy.setTypeface(null, Typeface.BOLD);
		tvBuy.setPadding(30, 0, 0, 0);
		tr.addView(tvBuy);

		TextView tvAdd = new TextView(AppUtilities.getContext());
		tvAdd.setText("Add to");
		tvAdd.setTextColor(getResources().getColor(
				R.color.selector_menu_list_header_text));
		tvAdd.setTypeface(null, Typeface.BOLD);
		tvAdd.setPadding(30, 0, 0, 0);
		tr.addView(tvAdd);

		tl.addView(tr, new TableLayout.LayoutParams());
	}

	@Override
	public void onProgressUpdate(Class<?> cname, Object... values) {

	}

	@SuppressLint("NewApi")
	@Override
	public void onPostExecute(Class<?> cname, Object result) {

		// A result can arrive after the fragment has left its activity; without a host,
		// getResources and the views would not be usable, so nothing is done then.
		if (isAdded()) {

			if (result instanceof BizDetails) {
				BizDetails bd = (BizDetails) result;
				// Only GET_DETAILS results fill the table; other BizDetails task types add no
				// rows, but the progress bar is still hidden below.
				if (bd.getTypeOfTask() == bd.GET_DETAILS) {
					
					// The title comes from the "ADR" value of the first entry, fully capitalised.
					tvTitle.setText(AppUtilities.capitalizeFully(((String) bd
							.getBizDetails().get(0).get("ADR"))));
					// Cleared and refilled in row order, so index i matches the row showing number
					// i+1.
					listOfRegNo.clear();
					for (int i = 0; i < bd.getBizDetails().size(); i++) {
						listOfRegNo.add(bd.getBizDetails().get(i).get("RNO"));
						TableRow tr = new TableRow(AppUtilities.getContext());
						// Only even rowCount values are tinted: the first data row has rowCount 1
						// and keeps the default background, and the second, at 2, gets
						// background_light.
						if (rowCount % 2 == 0) {
							tr.setBackgroundColor(getResources().getColor(
									android.R.color.background_light));
						}
						TextView tvNo = new TextView(AppUtilities.getContext());
						// The click handlers parse this text back into a list index, so it must
						// stay a plain 1-based number.
						tvNo.setText(""+(i+1));
						tvNo.setTextColor(getResources().getColor(
								R.color.selector_menu_list_header_text));
						tvNo.setTypeface(null, Typeface.BOLD);
						tvNo.setPadding(30, 0, 0, 0);
						tr.addView(tvNo);

						TextView tvName = new TextView(AppUtilities.getContext());
						tvName.setText(AppUtilities.capitalizeFully((String) bd
								.getBizDetails().get(i).get("NM")));
						tvName.setTextColor(getResources().getColor(
								R.color.selector_menu_list_header_text));
						tvName.setTypeface(null, Typeface.BOLD);
						tvName.setPadding(30, 0, 0, 0);
						tr.addView(tvName);

						TextView tvIndustry = new TextView(
								AppUtilities.getContext());
						tvIndustry.setText(AppUtilities
								.capitalizeFully((String) bd.getBizDetails()
										.get(i).get("INDCD")));
						tvIndustry.setTextColor(getResources().getColor(
								R.color.selector_menu_list_header_text));
						tvIndustry.setTypeface(null, Typeface.BOLD);
						tvIndustry.setPadding(30, 0, 0, 0);
						tr.addView(tvIndustry);

						TextView tvPri = new TextView(AppUtilities.getContext());
						tvPri.setText(AppUtilities.capitalizeFully((String) bd
								.getBizDetails().get(i).get("CTG")));
						tvPri.setTextColor(getResources().getColor(
								R.color.selector_menu_list_header_text));
						tvPri.setTypeface(null, Typeface.BOLD);
						tvPri.setPadding(30, 0, 0, 0);
						tr.addView(tvPri);

						TextView tvBuy = new TextView(AppUtilities.getContext());
						tvBuy.setText("Buy");
						tvBuy.setBackground(getResources().getDrawable(
								R.drawable.selector_btn_direction_search));
						tvBuy.setClickable(true);
						tvBuy.setGravity(Gravity.CENTER);
						tvBuy.setTextColor(getResources().getColor(
								R.color.text_title));
						// A new listener is made per cell; each one finds its row through the
						// clicked view's parent.
						tvBuy.setOnClickListener(bizBuyListener());
						tr.addView(tvBuy);

						TextView tvAdd = new TextView(AppUtilities.getContext());
						tvAdd.setText("Add");
						tvAdd.setBackground(getResources().getDrawable(
								R.drawable.selector_btn_direction_search));
						tvAdd.setClickable(true);
						tvAdd.setGravity(Gravity.CENTER);
						tvAdd.setTextColor(getResources().getColor(
								R.color.text_title));
						tvAdd.setOnClickListener(addBizListener());

						tr.addView(tvAdd);

						tl.addView(tr, new TableLayout.LayoutParams());
						rowCount++;
					}
				}
			}else{
				// Any result that is not a BizDetails only shows this toast, and the table keeps
				// its header.
				AppUtilities.showToast("Error data not found");
			}
			// Runs for every result received while attached, so the spinner never stays visible
			// once the task reports.
			pb.setVisibility(View.GONE);
			scrollView.setVisibility(View.VISIBLE);
		}
	}

	@Override
	protected void onMenuPressed() {
		// The menu button acts as the system back button for the host activity.
		getActivity().onBackPressed();
	}

	@Override
	public void onDetach() {
		super.onDetach();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Reset the flag so the fragment can reinitialize the UI next time the
		// onCreateView is called
		BizQueryMap.runOnce = false;
	}

	/**
	 * Handles Add for one row. The clicked cell's parent is the row; a "No." text of "3" gives
	 * index 2, so listOfRegNo.get(2) supplies the registration number. The name in column 1 is
	 * capitalised again before the lookup, matching how the row was built.
	 */
	private View.OnClickListener addBizListener() {
		return new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				v.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
				TableRow row = (TableRow) v.getParent();
				TextView tv = (TextView) row.getChildAt(0);
				int rowNo = Integer.parseInt((String) tv.getText().toString())-1;
				TextView tv1 = (TextView) row.getChildAt(1);
				String name = tv1.getText().toString();
				// The existence check means repeated taps store the business only once, and later
				// taps show the "already exist" toast.
				boolean exist = blDB.checkIfExist(AppUtilities.capitalizeFully(name), listOfRegNo.get(rowNo), "Live");
				if (!exist) {
					blDB.insertBiz(AppUtilities.capitalizeFully(name), listOfRegNo.get(rowNo), "Live");
					AppUtilities.showToast("Added to biz list");
				} else {
					AppUtilities.showToast("Business already exist");
				}
			}
		};
	}

	/**
	 * Handles Buy for one row: it turns the row's "No." text back into an index and opens that
	 * business's registration number through an ACTION_VIEW intent.
	 */
	private View.OnClickListener bizBuyListener() {
		return new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				v.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
				TableRow row = (TableRow) v.getParent();
				TextView tv = (TextView) row.getChildAt(0);
				int rowNo = Integer.parseInt((String) tv.getText().toString())-1;
				
				Uri uri = Uri.parse("http://www.onemap.sg/AcraLink?regNumber="+listOfRegNo.get(rowNo));
				Intent launchBrowser = new Intent(Intent.ACTION_VIEW, uri);
				startActivity(launchBrowser);
			}
		};
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		// Child 0 is the header, so the loop starts at 1. It inserts only the businesses not
		// already stored, and shows one toast at the end whether or not anything was inserted.
		if (id == R.id.btn_addAll) {
			for (int i = 1; i < rowCount; i++) {
				TableRow tableRow = (TableRow) tl.getChildAt(i);
				TextView tv = (TextView) tableRow.getChildAt(0);
				int rowNo = Integer.parseInt((String) tv.getText().toString())-1;
				TextView tv1 = (TextView) tableRow.getChildAt(1);
				String name = tv1.getText().toString();
				boolean exist = blDB.checkIfExist(AppUtilities.capitalizeFully(name), listOfRegNo.get(rowNo), "Live");
				if (!exist) {
					blDB.insertBiz(AppUtilities.capitalizeFully(name), listOfRegNo.get(rowNo), "Live");
				}
			}
			AppUtilities.showToast("Added all to Biz list");
		} else if (id == R.id.tvTitle) {
			// Tapping the title closes the host activity instead of going back one fragment.
			getActivity().finish();
		}
	}
}
