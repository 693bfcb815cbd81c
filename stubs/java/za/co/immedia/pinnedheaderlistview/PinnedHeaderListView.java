// Stand-in for za.co.immedia.pinnedheaderlistview.PinnedHeaderListView (not served): a sectioned list whose current header stays on top.
package za.co.immedia.pinnedheaderlistview;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * A ListView for a {@link SectionedBaseAdapter}. While scrolling, the header of the section at the
 * top is drawn over the first row, pushed up by the next section's header as it arrives.
 */
public class PinnedHeaderListView extends ListView {

	private View pinnedHeader;

	public PinnedHeaderListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** The sectioned adapter behind any header or footer views of the list, or null. */
	static SectionedBaseAdapter sectioned(ListAdapter adapter) {
		if (adapter instanceof HeaderViewListAdapter)
			adapter = ((HeaderViewListAdapter) adapter).getWrappedAdapter();
		return adapter instanceof SectionedBaseAdapter ? (SectionedBaseAdapter) adapter : null;
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		SectionedBaseAdapter adapter = sectioned(getAdapter());
		int first = getFirstVisiblePosition() - getHeaderViewsCount();
		if (adapter == null || first < 0 || first >= adapter.getCount() || getChildCount() == 0)
			return;
		pinnedHeader = adapter.getSectionHeaderView(adapter.getSectionForPosition(first), pinnedHeader, this);
		ViewGroup.LayoutParams lp = pinnedHeader.getLayoutParams();
		int width = getWidth() - getPaddingLeft() - getPaddingRight();
		pinnedHeader.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), lp != null && lp.height > 0
				? MeasureSpec.makeMeasureSpec(lp.height, MeasureSpec.EXACTLY) : MeasureSpec.UNSPECIFIED);
		int height = pinnedHeader.getMeasuredHeight();
		pinnedHeader.layout(0, 0, width, height);
		// The next section's header row pushes the pinned one up as it reaches it.
		float offset = 0;
		if (getChildCount() > 1 && first + 1 < adapter.getCount() && adapter.isSectionHeader(first + 1))
			offset = Math.min(0, getChildAt(1).getTop() - getPaddingTop() - height);
		canvas.save();
		canvas.translate(getPaddingLeft(), getPaddingTop() + offset);
		pinnedHeader.draw(canvas);
		canvas.restore();
	}

	/**
	 * Turns a row click into a click on a section's item or on a section's header. Rows that are
	 * header or footer views of the list itself are not reported.
	 */
	public static abstract class OnItemClickListener implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> adapterView, View view, int rawPosition, long id) {
			SectionedBaseAdapter adapter = sectioned((ListAdapter) adapterView.getAdapter());
			int position = rawPosition
					- (adapterView instanceof ListView ? ((ListView) adapterView).getHeaderViewsCount() : 0);
			if (adapter == null || position < 0 || position >= adapter.getCount())
				return;
			int section = adapter.getSectionForPosition(position);
			if (adapter.isSectionHeader(position))
				onSectionClick(adapterView, view, section, id);
			else
				onItemClick(adapterView, view, section, adapter.getPositionInSectionForPosition(position), id);
		}

		public abstract void onItemClick(AdapterView<?> adapterView, View view, int section, int position, long id);

		public abstract void onSectionClick(AdapterView<?> adapterView, View view, int section, long id);
	}
}
