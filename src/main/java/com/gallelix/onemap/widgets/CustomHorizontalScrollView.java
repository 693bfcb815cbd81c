/*
 * Forwards every scroll position change to one optional listener, after the base class has handled
 * it; with no listener set it acts as a plain HorizontalScrollView.
 */
package com.gallelix.onemap.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;

/**
 * A HorizontalScrollView that reports each scroll to its {@link CustomHorizontalScrollViewListener}.
 */
public class CustomHorizontalScrollView extends HorizontalScrollView {

	private CustomHorizontalScrollViewListener scrollViewListener;

	public CustomHorizontalScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Replaces any earlier listener; null stops the callbacks.
	 */
	public void setScrollViewListener(CustomHorizontalScrollViewListener scrollViewListener) {
		this.scrollViewListener = scrollViewListener;
	}

	@Override
	protected void onScrollChanged(int x, int y, int oldx, int oldy) {
		super.onScrollChanged(x, y, oldx, oldy);
		if (scrollViewListener != null)
			scrollViewListener.onScrollChanged(this, x, y, oldx, oldy);
	}
}
