/*
 * Shows details for one business query result in one of two modes, picked by the "typeOfService"
 * argument. In "Map" mode it shows only a bold business count. In "Name" mode it shows the name,
 * industry category and primary activity, and wires up Buy and Add buttons. onViewCreated copies
 * the arguments into fields, and onClick later reads name and regNo from them. Buy opens a web
 * page for the registration number through an ACTION_VIEW intent, and Add stores the business in
 * the local database with the status "Live".
 */
package com.gallelix.onemap.fragments;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gallelix.onemap.R;
import com.gallelix.onemap.sqlite.BizDBHandler;
import com.gallelix.onemap.utilities.AppUtilities;

public class BizQueryMapInfo extends Fragment implements View.OnClickListener{
	/**
	 * Static, so each instance created replaces the handler seen by all instances; it is built in
	 * onViewCreated and used by onClick.
	 */
	public static BizDBHandler blDB;
	LinearLayout ll_map, ll_name;
	TextView tvNoOfBiz, tvName, tvIndCat, tvPriAct;
	TextView btn_add, btn_buy;
	String typeOfService, noOfBiz;
	/**
	 * Filled from the arguments only in "Name" mode; onClick reads name and regNo to build the
	 * link and the database row.
	 */
	String name,industryCategory, priActivity, regNo;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflated without a parent; onViewCreated looks up the child views and fills them.
		View v = inflater.inflate(R.layout.biz_query_map_info, null);
		return v;
	}

	@SuppressLint("InflateParams")
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		blDB = new BizDBHandler(AppUtilities.getContext());
		ll_map = (LinearLayout) view.findViewById(R.id.ll_map);
		ll_name = (LinearLayout) view.findViewById(R.id.ll_name);
		// With no arguments, neither layout's visibility is changed, so both stay as the layout
		// file sets them.
		if(getArguments() != null){
			typeOfService = getArguments().getString("typeOfService");
			// The match is exact and case-sensitive; any value other than "Map" or "Name" leaves
			// the views as inflated and attaches no click listeners.
			if(typeOfService.equals("Map")){
				ll_map.setVisibility(View.VISIBLE);
				ll_name.setVisibility(View.GONE);
				noOfBiz = getArguments().getString("noOfBiz");
				tvNoOfBiz = (TextView) view.findViewById(R.id.tvNoOfBiz);
				// Html.fromHtml renders the <b> tag, so noOfBiz "12" shows "No. of Biz - "
				// followed by a bold "12".
				Spanned bizBold = Html.fromHtml("No. of Biz - "+"<b>"+noOfBiz+"</b>");
				tvNoOfBiz.setText(bizBold);
				
			}else if(typeOfService.equals("Name")){
				ll_map.setVisibility(View.GONE);
				ll_name.setVisibility(View.VISIBLE);
				tvName = (TextView) view.findViewById(R.id.tvName);
				tvIndCat = (TextView) view.findViewById(R.id.tvIndCat);
				tvPriAct = (TextView) view.findViewById(R.id.tvPriAct);
				
				// Listeners are attached only in this branch, so onClick runs only after name and
				// regNo have been read.
				btn_buy =  (TextView) view.findViewById(R.id.btn_buy);
				btn_buy.setOnClickListener(this);
				
				btn_add =  (TextView) view.findViewById(R.id.btn_add);
				btn_add.setOnClickListener(this);
				
				name = getArguments().getString("name");
				
				industryCategory = getArguments().getString("industryCategory");
				priActivity = getArguments().getString("priActivity");
				regNo = getArguments().getString("regNo");
				Spanned nameBold = Html.fromHtml("<b>"+name+"</b>");
				tvName.setText(nameBold);
				tvIndCat.setText("Industry Category: "+industryCategory);
				tvPriAct.setText("Primary Activity: "+priActivity);
			}
		}
		
		
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if(id == R.id.btn_buy){
			// regNo is appended as the regNumber query parameter; ACTION_VIEW lets the system
			// choose an app to open the page.
			Uri uri = Uri.parse("http://www.onemap.sg/AcraLink?regNumber="+regNo);
			Intent launchBrowser = new Intent(Intent.ACTION_VIEW, uri);
			startActivity(launchBrowser);
		}else if(id == R.id.btn_add){
			// Checking before inserting, keyed on name, regNo and "Live", keeps a second tap from
			// storing a duplicate row and shows the "already exist" toast instead.
			boolean exist = blDB.checkIfExist(name, regNo, "Live");
			if(!exist){
				blDB.insertBiz(name, regNo, "Live");
				AppUtilities.showToast("Added to biz list");
			}else{
				AppUtilities.showToast("Business already exist");
			}
		}
		
	}
}
