// Stand-in for com.esri.android.map.Callout of the ArcGIS Runtime SDK for Android 10.x.
package com.esri.android.map;

import android.view.View;
import android.view.View.MeasureSpec;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.esri.core.geometry.Point;

/**
 * The map's one pop-up: a child view of the MapView holding the content, placed with its bottom
 * centre on the anchor's screen point and at most getMaxWidth() x getMaxHeight() pixels.
 */
public class Callout {
	private final MapView map;
	final FrameLayout frame;
	private final float density;
	private Point anchor;
	private int maxWidth, maxHeight;

	Callout(MapView map) {
		this.map = map;
		frame = new FrameLayout(map.getContext());
		frame.setVisibility(View.GONE);
		density = map.getResources().getDisplayMetrics().density;
		maxWidth = Math.round(300 * density);
		maxHeight = Math.round(300 * density);
	}

	/** Replaces the content and shows it at the map point anchor. */
	public void animatedShow(Point anchor, View content) {
		if (content.getParent() != frame) {
			if (content.getParent() != null)
				((ViewGroup) content.getParent()).removeView(content);
			if (content.getLayoutParams() == null)
				content.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT));
			frame.removeAllViews();
			frame.addView(content);
		}
		this.anchor = anchor;
		show();
	}

	public void show() {
		frame.setVisibility(View.VISIBLE);
		refresh();
	}

	public void hide() {
		frame.setVisibility(View.GONE);
	}

	public void animatedHide() {
		hide();
	}

	public boolean isShowing() {
		return frame.getVisibility() == View.VISIBLE;
	}

	/** Places the callout at its anchor for the map's current extent. */
	public void refresh() {
		if (anchor == null || !isShowing())
			return;
		frame.measure(MeasureSpec.makeMeasureSpec(maxWidth, MeasureSpec.AT_MOST), MeasureSpec.makeMeasureSpec(maxHeight, MeasureSpec.AT_MOST));
		Point s = map.toScreenPoint(anchor);
		int w = frame.getMeasuredWidth(), h = frame.getMeasuredHeight();
		int left = (int) Math.round(s.getX()) - w / 2, top = (int) Math.round(s.getY()) - h;
		frame.layout(left, top, left + w, top + h);
		frame.invalidate();
	}

	public int getMaxWidth() {
		return maxWidth;
	}

	public void setMaxWidth(int px) {
		maxWidth = px;
		refresh();
	}

	public int getMaxHeight() {
		return maxHeight;
	}

	public void setMaxHeight(int px) {
		maxHeight = px;
		refresh();
	}

	public void setMaxWidthDp(int dp) {
		setMaxWidth(Math.round(dp * density));
	}

	public void setMaxHeightDp(int dp) {
		setMaxHeight(Math.round(dp * density));
	}
}
