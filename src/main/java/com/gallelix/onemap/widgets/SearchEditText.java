package com.gallelix.onemap.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * The search box of the search screens. It is focusable in touch mode and takes the focus when it is
 * shown, so the screen's current focus is the box the keyboard types into.
 */
public class SearchEditText extends EditText {

	public SearchEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		setFocusable(true);
		setFocusableInTouchMode(true);
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		requestFocus();
	}
}
