/*
 * Lists charge rates with their time spans and shows in bold the one in force now. findCurrentRate
 * places each rate's start and end times on the date held in the shared time field, compares them
 * with the clock, and stores the first matching index. getView and getCurrentERPRate read that
 * index. changeERPRate recomputes it, but the constructor does not, so until findCurrentRate runs
 * the index holds its default of 0.
 */
package com.gallelix.onemap.widgets.adapters;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.gallelix.onemap.R;
import com.gallelix.onemap.objectmodel.ERPRate;
import com.gallelix.onemap.widgets.ToggleButton;

import java.util.ArrayList;

import org.joda.time.DateTime;

public class ERPRatesAdapter extends ArrayAdapter<ERPRate>
implements ToggleButton.OnToggleChanged{
	
	private static final String tag = "ERPRatesAdapter";
	private ArrayList<ERPRate> mERPRates;
	/**
	 * Working value: findCurrentRate replaces only its time of day, so every comparison uses the
	 * date on which the adapter was created.
	 */
	private DateTime time = DateTime.now();
	/**
	 * Scratch fields reused on each pass of findCurrentRate's loop.
	 */
	private String tmp[];
	private int hours, minutes;
	private int indexForCurrentRate;
	
	public ERPRatesAdapter(Context ctx, ArrayList<ERPRate> er) {
		super(ctx, R.layout.adapter_callout_erprates_listitem, er);
		mERPRates = er;
		notifyDataSetChanged();
	}

	public void changeERPRate(ArrayList<ERPRate> erps) {
		// Refills the list the adapter holds, which the superclass shares, and then marks the
		// current rate again.
		mERPRates.clear();
		mERPRates.addAll(erps);
		findCurrentRate();
		notifyDataSetChanged();
	}
	
	@Override
	public void clear() {
		mERPRates.clear();
		notifyDataSetChanged();
	}
	
	/**
	 * Picks the first rate whose start is before now and whose end is after now. Times are "H:mm",
	 * so "07:30" gives hours 7 and minutes 30. If nothing matches, the index is -1
	 * and no row is bold.
	 */
	public void findCurrentRate() {
		// For example, a rate from 07:30 to 09:00 checked at 08:00 has a start before now and an
		// end after now, so its index is kept and the loop stops.
		indexForCurrentRate = -1;
		for (ERPRate erpRate: mERPRates) {
    		tmp = erpRate.getStartTime().split(":");
			
			hours = Integer.parseInt(tmp[0]);
			minutes = Integer.parseInt(tmp[1]);
			time = time.withTime(hours, minutes, 0, 0);
			if (time.isBeforeNow()) {
	    		tmp = erpRate.getEndTime().split(":");
				
				hours = Integer.parseInt(tmp[0]);
				minutes = Integer.parseInt(tmp[1]);
				time = time.withTime(hours, minutes, 0, 0);
				if (time.isAfterNow()) {
					indexForCurrentRate = mERPRates.indexOf(erpRate);
					break;
				}
			}
		}
	}
	
	/**
	 * Returns null when no rate matched.
	 */
	public String getCurrentERPRate() {
		if (indexForCurrentRate < 0) return null;
		return mERPRates.get(indexForCurrentRate).getChargeAmt();
	}
	
	public int getIndexForCurrentRate(){
		return indexForCurrentRate;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			LayoutInflater inflater = LayoutInflater.from(parent.getContext());
			convertView = inflater.inflate(R.layout.adapter_callout_erprates_listitem, parent, false);
		}

		final ERPRate er = mERPRates.get(position);
		TextView mChargeAmt = (TextView) convertView.findViewById(R.id.mChargeAmt);
		TextView mTimeInterval  = (TextView)convertView.findViewById(R.id.mTimeInterval);
		
		mChargeAmt.setText("$ "+er.getChargeAmt());
		mTimeInterval.setText(er.getStartTime()+" - "+er.getEndTime());
		
		// Recycled rows must be set back to NORMAL here, or the bold from an earlier row would
		// remain.
		if(indexForCurrentRate==position){
			mChargeAmt.setTypeface(null, Typeface.BOLD);
			mTimeInterval.setTypeface(null, Typeface.BOLD);
		}else{
			mChargeAmt.setTypeface(null, Typeface.NORMAL);
			mTimeInterval.setTypeface(null, Typeface.NORMAL);
		}
		
		// Odd rows get the list background colour and even rows get white, which gives alternating
		// stripes.
		if(position%2 == 1) {
			convertView.setBackgroundResource(R.color.list_item_bg);
		} else {
			convertView.setBackgroundColor(Color.WHITE);
		}
		
		notifyDataSetChanged();
		
		return convertView;
		
	}

	@Override
	public void onToggle(boolean on) {
		
	}
}
