/*
 * Makes every RadioButton child look like one segment of a bar and leaves other children alone.
 * Styling runs once when inflation finishes and again on every setTintColor call. Each pass gives
 * each button a new background that is filled with the tint when checked and only outlined when
 * not, removes the radio circle, centres the text, and colours it white when checked and tinted
 * when not. Buttons added after the last pass keep their own look until setTintColor runs again.
 */
package com.gallelix.onemap.widgets;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

/**
 * A RadioGroup shown as segments: its RadioButtons lose the radio circle and are filled with the
 * tint colour (white text) when checked, or outlined with it (tinted text) when not.
 */
public class SegmentedGroup extends RadioGroup {

	private int tintColor = 0xFF0077CC;

	public SegmentedGroup(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		setTintColor(tintColor);
	}

	public void setTintColor(int color) {
		tintColor = color;
		// The outline is the screen density rounded, and never less than 1 px: density 2.75 gives
		// 3 px, and 0.75 gives 1 px.
		int stroke = Math.max(1, Math.round(getResources().getDisplayMetrics().density));
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (!(child instanceof RadioButton))
				continue;
			RadioButton button = (RadioButton) child;
			StateListDrawable background = new StateListDrawable();
			background.addState(new int[] { android.R.attr.state_checked }, segment(color, color, stroke));
			// The empty state set matches every state, and a StateListDrawable uses the first
			// entry that matches. This entry must therefore come after the checked one, or the
			// filled look would never show.
			background.addState(new int[0], segment(Color.TRANSPARENT, color, stroke));
			button.setBackground(background);
			button.setButtonDrawable((Drawable) null);
			button.setGravity(Gravity.CENTER);
			// A ColorStateList also takes the first match, so the empty set {} has to come last as
			// the fallback for unchecked buttons.
			button.setTextColor(new ColorStateList(new int[][] { { android.R.attr.state_checked }, {} },
					new int[] { Color.WHITE, color }));
		}
	}

	private static GradientDrawable segment(int fill, int line, int stroke) {
		GradientDrawable drawable = new GradientDrawable();
		drawable.setColor(fill);
		drawable.setStroke(stroke, line);
		return drawable;
	}
}
