/*
 * Callback receiving a CustomHorizontalScrollView with its new and previous scroll offsets.
 */
package com.gallelix.onemap.widgets;

public interface CustomHorizontalScrollViewListener {

	void onScrollChanged(CustomHorizontalScrollView scrollView,
			int x, int y, int oldx, int oldy);
	
}
