/*
 * Shows the land query acknowledgement text, whose links in tvAck2 become tappable, and a button
 * that replaces this screen with a new LandQuery in the menu container. The swap is added to the
 * back stack under the class name, so Back returns here.
 */
package com.gallelix.onemap.fragments;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.gallelix.onemap.R;

public class LandQueryAcknowledge extends BaseMenu {

	MainMenu mm = new MainMenu();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = super.onCreateView(inflater, container, savedInstanceState);

		RelativeLayout rl = (RelativeLayout) v.findViewById(R.id.menu_content);
		inflater.inflate(R.layout.land_query_acknowledgement, rl);

		TextView textView = (TextView) v.findViewById(R.id.tvAck2);
		textView.setClickable(true);
		// LinkMovementMethod is what makes links inside the text respond to taps.
		textView.setMovementMethod(LinkMovementMethod.getInstance());

		TextView btn = (TextView) v.findViewById(R.id.buttonI);
		btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				FragmentTransaction fragTransaction = getFragmentManager().beginTransaction();
				LandQuery frag = new LandQuery();
				String tag = frag.getClass().getName();
				fragTransaction.replace(R.id.menuContainer, frag, tag);
				// Naming the entry by class name follows the same tagging MainMenu uses for its
				// back stack entries.
				fragTransaction.addToBackStack(tag);
				fragTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
				fragTransaction.commit();

			}
		});

		return v;
	}
}
