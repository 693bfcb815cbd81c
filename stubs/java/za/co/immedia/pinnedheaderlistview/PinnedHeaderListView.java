// Stand-in for za.co.immedia.pinnedheaderlistview.PinnedHeaderListView (not served): a sectioned list.
package za.co.immedia.pinnedheaderlistview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * A ListView for a {@link SectionedBaseAdapter}, whose header rows scroll with their items.
 */
public class PinnedHeaderListView extends ListView {

	public PinnedHeaderListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** The sectioned adapter behind any header or footer views of the list, or null. */
	static SectionedBaseAdapter sectioned(ListAdapter adapter) {
		if (adapter instanceof HeaderViewListAdapter)
			adapter = ((HeaderViewListAdapter) adapter).getWrappedAdapter();
		return adapter instanceof SectionedBaseAdapter ? (SectionedBaseAdapter) adapter : null;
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
