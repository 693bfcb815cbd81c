/*
 * Shows the bus route explorer disclaimer inside the BaseMenu content area, with links to two
 * terms-and-conditions pages. Each link reads its URL from string resources and opens it with an
 * ACTION_VIEW intent, in whichever app handles it. Accepting stores the flag in the private
 * "Disclaimer" preferences and goes back one stack entry. It then replaces the menu container with
 * a new BusRouteExplorer, added to the back stack with a fade transition.
 */
package com.gallelix.onemap.fragments;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.gallelix.onemap.R;
import com.gallelix.onemap.utilities.AppUtilities;

public class BusRouteExplorerAck extends BaseMenu implements View.OnClickListener {

    MainMenu mm = new MainMenu();

    private View mAcceptBtn;
    private View mTermsConditionsLTA;
    private View mTermsConditionsTransitLink;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The base menu view supplies the frame; this screen's layout is inflated into its
		// menu_content area, and the buttons are then found from the returned root.
		View v = super.onCreateView(inflater, container, savedInstanceState);
		
		RelativeLayout rl = (RelativeLayout)v.findViewById(R.id.menu_content);
		inflater.inflate(R.layout.bus_route_explorer_ack, rl);
		
		mAcceptBtn = v.findViewById(R.id.mAcceptBtn);
		mTermsConditionsLTA = v.findViewById(R.id.mTermsConditionsLTA);
		mTermsConditionsTransitLink = v.findViewById(R.id.mTermsConditionsTransitLink);
		
		mAcceptBtn.setOnClickListener(this);
		mTermsConditionsLTA.setOnClickListener(this);
		mTermsConditionsTransitLink.setOnClickListener(this);
		
		return v;
	}
	
	@Override
	public void onClick(View v) {
		switch(v.getId()) {
		case R.id.mTermsConditionsLTA:
            String tcLink = getActivity().getResources().getString(R.string.bus_route_lta_link);
            Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(tcLink));
            startActivity(browserIntent);
            break;
		case R.id.mTermsConditionsTransitLink:
            tcLink = getActivity().getResources().getString(R.string.bus_route_transitlink_link);
            browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(tcLink));
            startActivity(browserIntent);
            break;
		case R.id.mAcceptBtn:
			// remember that the disclaimer was accepted
			setBusRouteDisclaimer(true);
			
			// Goes back one entry before the replace transaction is built, so the explorer's
			// transaction is committed after that step.
			AppUtilities.backOneStack(getFragmentManager());
		    FragmentTransaction fragTransaction = getFragmentManager().beginTransaction();
		    BusRouteExplorer frag =  new BusRouteExplorer();
		    String tag = MeasurementInfo.class.getName();
		    fragTransaction.replace(R.id.menuContainer, frag, tag);
		    fragTransaction.addToBackStack(tag);
		    fragTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
		    fragTransaction.commit();
			break;
		}
	}
	
	/**
	 * commit() writes synchronously, so the flag is already saved when the explorer opens. Any
	 * code checking acceptance must read the key BusRouteDisclaimer from the Disclaimer file.
	 */
	public void setBusRouteDisclaimer(boolean accept){
		SharedPreferences preferences = 
				 getActivity().getApplicationContext().getSharedPreferences("Disclaimer", 
					Context.MODE_PRIVATE);

				 SharedPreferences.Editor editor=preferences.edit();
		editor.putBoolean("BusRouteDisclaimer", accept);
		editor.commit();
	}

}
