/*
 * Shows the HDB and private result counts that PropertyResult passes in as string arguments, each
 * with the number in bold.
 */
package com.gallelix.onemap.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.gallelix.onemap.R;

public class PropertyResultInfo extends Fragment {

	TextView tvHdb, tvPrivate;
	String noOfHDB, noOfPrivate;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View infoLayout=inflater.inflate(R.layout.property_result_info,null);
			
		return infoLayout;
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// Counts come under the keys "noOfHDB" and "noOfPrivate". Without arguments, the text
		// views keep whatever the layout gives them.
		if(this.getArguments() != null) {
			noOfHDB = this.getArguments().getString("noOfHDB");
			noOfPrivate = this.getArguments().getString("noOfPrivate");
			
			tvHdb = (TextView) view.findViewById(R.id.tvHdb);
			tvPrivate = (TextView) view.findViewById(R.id.tvPrivate);
			
			// The text is parsed as HTML so that only the count is rendered bold.
			Spanned hdbBold = Html.fromHtml("HDB - <b>"+noOfHDB+"</b>");
			Spanned privateBold = Html.fromHtml("Private - <b>"+noOfPrivate+"</b>");
			
			tvHdb.setText(hdbBold);
			tvPrivate.setText(privateBold);
		}
	}
}
