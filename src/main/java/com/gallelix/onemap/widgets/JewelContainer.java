/*
 * Builds a horizontal bar holding three equal-width image buttons for my location, lot view and
 * clear, all created when the view is constructed. Each button gets a fixed resource id, so one
 * shared listener can tell them apart with getId. Click and long-click listeners set on the
 * container are handed to the buttons instead of being kept by the container itself.
 */
package com.gallelix.onemap.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ImageButton;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;

import com.gallelix.onemap.R;

public class JewelContainer extends LinearLayout{

	public JewelContainer(Context context) {
		super(context);
		initView(context);
	}

	public JewelContainer(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}
	
	/**
	 * Forwards the listener to every child and does not register it on the container. The children
	 * already exist, because the constructor adds them, so all three buttons receive it.
	 */
	@Override
	public void setOnClickListener(OnClickListener l) {
		for(int i=0;i<getChildCount();i++){
			getChildAt(i).setOnClickListener(l);
		}
	}
	
	@Override
	public void setOnLongClickListener(OnLongClickListener l) {
		for(int i=0;i<getChildCount();i++){
			getChildAt(i).setOnLongClickListener(l);
		}
	}

	private void initView(Context context){
		setBackgroundResource(R.drawable.tab_right);
		setOrientation(HORIZONTAL);
		setGravity(Gravity.CENTER);
		
		// Only left and top padding come from dimension resources; right and bottom are set to 0.
		int leftPadding = context.getResources().getDimensionPixelSize(R.dimen.jewel_container_padding_l);
		int topPadding = context.getResources().getDimensionPixelSize(R.dimen.jewel_container_padding_t);
		setPadding(leftPadding, topPadding, 0, 0);
		
		ImageButton btn_location = new ImageButton(context);
		// A width of 0 with a weight of 1 on each of the three buttons splits the available width
		// equally between them.
		btn_location.setLayoutParams(new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
		btn_location.setPadding(0, 0, 0, 0);
		btn_location.setId(R.id.btn_mylocation);
		btn_location.setScaleType(ScaleType.FIT_CENTER);
		btn_location.setImageDrawable(context.getResources().getDrawable(R.drawable.selector_btn_me));
		// Removing the button background leaves only the selector drawable visible, so pressed
		// states come from that selector alone.
		btn_location.setBackgroundResource(0);
		
		ImageButton btn_lotview = new ImageButton(context);
		btn_lotview.setLayoutParams(new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
		btn_lotview.setPadding(0, 0, 0, 0);
		btn_lotview.setId(R.id.btn_lotview);
		btn_lotview.setScaleType(ScaleType.FIT_CENTER);
		btn_lotview.setImageDrawable(context.getResources().getDrawable(R.drawable.selector_btn_lot));
		btn_lotview.setBackgroundResource(0);
		
		ImageButton btn_clear = new ImageButton(context);
		btn_clear.setLayoutParams(new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
		btn_clear.setPadding(0, 0, 0, 0);
		btn_clear.setId(R.id.btn_clear);
		btn_clear.setScaleType(ScaleType.FIT_CENTER);
		btn_clear.setImageDrawable(context.getResources().getDrawable(R.drawable.selector_btn_clear));
		btn_clear.setBackgroundResource(0);
		
		addView(btn_location);
		addView(btn_lotview);
		addView(btn_clear);
	}
	
}
