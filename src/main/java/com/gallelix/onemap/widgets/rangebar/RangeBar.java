package com.gallelix.onemap.widgets.rangebar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.gallelix.onemap.widgets.Component;

/**
 * A bar of ticks with one or two thumbs that sit on tick indices. Dragging a thumb snaps it to the
 * nearest tick; on release, a change is reported. With one thumb only the left one shows, and its
 * index is the one reported as the left index.
 */
public class RangeBar extends View {

	public interface OnRangeBarChangeListener {
		void onIndexChangeListener(RangeBar rangeBar, int leftThumbIndex, int rightThumbIndex);
	}

	/** Ticks for the years 2000 to 2015: index 0 is 2000. */
	private static final int TICK_COUNT = 16;
	/** Colours by {@link Component} ordinal. */
	private static final int[] COLORS = { 0xFFCCCCCC, 0xFF33B5E5, 0xFF33B5E5, 0xFF0099CC };

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final float radius = 12 * getResources().getDisplayMetrics().density;
	private int thumbs = 2, left, right = TICK_COUNT - 1;
	/** The dragged thumb: 0 left, 1 right, -1 none. */
	private int pressed = -1, pressedLeft, pressedRight;
	private OnRangeBarChangeListener listener;

	public RangeBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnRangeBarChangeListener(OnRangeBarChangeListener listener) {
		this.listener = listener;
	}

	/** 1 or 2 thumbs. */
	public void setNoOfThumbs(int thumbs) {
		this.thumbs = thumbs;
		invalidate();
	}

	/** Puts the thumbs on these ticks and reports them. */
	public void setThumbIndices(int left, int right) {
		this.left = left;
		this.right = right;
		invalidate();
		notifyListener();
	}

	/** The number of ticks (the callers know it by this name). */
	public int getTickHeight() {
		return TICK_COUNT;
	}

	private void notifyListener() {
		if (listener != null)
			listener.onIndexChangeListener(this, left, right);
	}

	private float xOf(int index) {
		float start = getPaddingLeft() + radius, end = getWidth() - getPaddingRight() - radius;
		return start + (end - start) * index / (TICK_COUNT - 1);
	}

	private int indexAt(float x) {
		float start = getPaddingLeft() + radius, end = getWidth() - getPaddingRight() - radius;
		int index = Math.round((x - start) / (end - start) * (TICK_COUNT - 1));
		return Math.max(0, Math.min(TICK_COUNT - 1, index));
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!isEnabled())
			return false;
		int index = indexAt(event.getX());
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			// The nearer thumb is taken, ties to the left; with one thumb always the left.
			pressed = thumbs == 2 && (index > right || index - left > right - index) ? 1 : 0;
			pressedLeft = left;
			pressedRight = right;
			if (getParent() != null)
				getParent().requestDisallowInterceptTouchEvent(true);
			// fall through: a tap moves the thumb too
		case MotionEvent.ACTION_MOVE:
			if (pressed == 0)
				left = thumbs == 2 ? Math.min(index, right) : index;
			else if (pressed == 1)
				right = Math.max(index, left);
			break;
		case MotionEvent.ACTION_UP:
			if (pressed >= 0 && (left != pressedLeft || right != pressedRight))
				notifyListener();
			// fall through
		case MotionEvent.ACTION_CANCEL:
			pressed = -1;
			break;
		}
		invalidate();
		return true;
	}

	@Override
	protected void onMeasure(int widthSpec, int heightSpec) {
		int height = (int) (radius * 3) + getPaddingTop() + getPaddingBottom();
		setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthSpec), resolveSize(height, heightSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float y = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
		paint.setStrokeWidth(radius / 3);
		paint.setColor(COLORS[Component.BAR_COLOR.ordinal()]);
		canvas.drawLine(xOf(0), y, xOf(TICK_COUNT - 1), y, paint);
		for (int i = 0; i < TICK_COUNT; i++)
			canvas.drawLine(xOf(i), y - radius / 2, xOf(i), y + radius / 2, paint);
		paint.setColor(COLORS[Component.CONNECTING_LINE_COLOR.ordinal()]);
		canvas.drawLine(xOf(thumbs == 2 ? left : 0), y, xOf(thumbs == 2 ? right : left), y, paint);
		for (int thumb = 0; thumb < thumbs; thumb++) {
			Component part = thumb == pressed ? Component.THUMB_COLOR_PRESSED : Component.THUMB_COLOR_NORMAL;
			paint.setColor(COLORS[part.ordinal()]);
			canvas.drawCircle(xOf(thumb == 0 ? left : right), y, radius, paint);
		}
	}
}
