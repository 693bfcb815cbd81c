/*
 * Wraps a single SeekBar in a layout and gives it a custom thumb and a transparent track, so only
 * the thumb shows. Callers attach a change listener and set progress through this class. Touches
 * are routed to the seek bar first, even outside its bounds.
 */
package com.gallelix.onemap.widgets;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import com.gallelix.onemap.R;

@SuppressWarnings("deprecation")
public class LotViewSlider extends LinearLayout{
	
	private SeekBar mSeekBar;
	
	public LotViewSlider(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}
	
	public LotViewSlider(Context context) {
		super(context);
		initView(context);
	}


	private void initView(Context context) {
		// From API 11 on, the left and right padding taken from attributes are halved.
		if(Build.VERSION.SDK_INT>=11){
			setPadding(getPaddingLeft()/2, getPaddingTop(), getPaddingRight()/2, getPaddingBottom());
		}
		mSeekBar = new SeekBar(context);
		mSeekBar.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		mSeekBar.setThumb(getResources().getDrawable(R.drawable.lot_slider_btn));
		mSeekBar.setThumbOffset((int)getResources().getDimension(R.dimen.lot_seekbar_offset));
		// Range 0 to 100, starting at the maximum.
		mSeekBar.setMax(100);
		mSeekBar.setProgress(100);
		mSeekBar.setProgressDrawable(getResources().getDrawable(android.R.color.transparent));
		addView(mSeekBar);
	}
	
	public void setOnSeekBarChangeListener(SeekBar.OnSeekBarChangeListener onSeekBarChangeListener){
		if(mSeekBar!=null){
			mSeekBar.setOnSeekBarChangeListener(onSeekBarChangeListener);
		}
	}
	
	public synchronized void setProgress(int progress){
		if(mSeekBar!=null){
			mSeekBar.setProgress(progress);
		}
	}
	
	// touches go to the seek bar first, moved into its coordinates; the layout only gets those it leaves
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		boolean consume = false;
		if(mSeekBar!=null){
			// Shifted into the seek bar's coordinates and shifted back afterwards, so the layout
			// sees the original position. With the seek bar's left at 10, a touch at x 50 reaches
			// the seek bar as 40 and returns to 50.
			ev.offsetLocation(-mSeekBar.getLeft(), -mSeekBar.getTop());
			consume = mSeekBar.dispatchTouchEvent(ev);
			ev.offsetLocation(mSeekBar.getLeft(), mSeekBar.getTop());
		}
		if(!consume){
			consume = super.dispatchTouchEvent(ev);
		}
		return consume;
	}
	
}
