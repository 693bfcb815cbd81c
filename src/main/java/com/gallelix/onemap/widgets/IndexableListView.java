package com.gallelix.onemap.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ListAdapter;
import android.widget.SectionIndexer;

import za.co.immedia.pinnedheaderlistview.PinnedHeaderListView;

/**
 * A sectioned list that, once fast scroll is enabled and its adapter is a SectionIndexer, draws the
 * sections down its right edge; touching or dragging along that bar jumps to the section under the
 * finger. Other adapters get no bar.
 */
public class IndexableListView extends PinnedHeaderListView {

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final float barWidth = 20 * getResources().getDisplayMetrics().density;
	private boolean indexEnabled, indexing;

	public IndexableListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** Shows the index bar instead of the platform's fast scroller. */
	@Override
	public void setFastScrollEnabled(boolean enabled) {
		indexEnabled = enabled;
		invalidate();
	}

	private Object[] sections() {
		ListAdapter adapter = getAdapter();
		Object[] sections = indexEnabled && adapter instanceof SectionIndexer ? ((SectionIndexer) adapter).getSections() : null;
		return sections == null ? new Object[0] : sections;
	}

	private boolean downOnBar(MotionEvent event) {
		return event.getActionMasked() == MotionEvent.ACTION_DOWN && event.getX() >= getWidth() - barWidth
				&& sections().length > 0;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		return downOnBar(event) || super.onInterceptTouchEvent(event);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getActionMasked() == MotionEvent.ACTION_DOWN)
			indexing = downOnBar(event);
		if (!indexing)
			return super.onTouchEvent(event);
		Object[] sections = sections();
		if (sections.length > 0) {
			float top = getPaddingTop(), height = getHeight() - top - getPaddingBottom();
			int section = (int) ((event.getY() - top) * sections.length / height);
			section = Math.max(0, Math.min(sections.length - 1, section));
			setSelection(((SectionIndexer) getAdapter()).getPositionForSection(section));
		}
		int action = event.getActionMasked();
		if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL)
			indexing = false;
		return true;
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		Object[] sections = sections();
		if (sections.length == 0)
			return;
		float top = getPaddingTop(), bottom = getHeight() - getPaddingBottom();
		float step = (bottom - top) / sections.length, x = getWidth() - barWidth;
		paint.setColor(0x40000000);
		canvas.drawRect(x, top, getWidth(), bottom, paint);
		paint.setColor(Color.WHITE);
		paint.setTextAlign(Paint.Align.CENTER);
		paint.setTextSize(Math.min(step * 0.8f, barWidth * 0.6f));
		for (int i = 0; i < sections.length; i++)
			canvas.drawText(String.valueOf(sections[i]), x + barWidth / 2, top + step * i + step / 2 + paint.getTextSize() / 3, paint);
	}
}
