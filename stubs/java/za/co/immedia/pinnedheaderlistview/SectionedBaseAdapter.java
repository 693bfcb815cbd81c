// Stand-in for za.co.immedia.pinnedheaderlistview.SectionedBaseAdapter (not served): rows of section headers and items.
package za.co.immedia.pinnedheaderlistview;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

/**
 * Lays out each section as one header row followed by its items, so a flat position p maps to a
 * section and to -1 (its header) or an index inside it. Headers and items are separate view types.
 */
public abstract class SectionedBaseAdapter extends BaseAdapter {

	private static final int HEADER_TYPE = 0, ITEM_TYPE = 1;

	public abstract Object getItem(int section, int position);

	public abstract long getItemId(int section, int position);

	public abstract int getSectionCount();

	public abstract int getCountForSection(int section);

	public abstract View getItemView(int section, int position, View convertView, ViewGroup parent);

	public abstract View getSectionHeaderView(int section, View convertView, ViewGroup parent);

	@Override
	public int getCount() {
		int count = 0;
		for (int section = 0; section < getSectionCount(); section++)
			count += getCountForSection(section) + 1;
		return count;
	}

	/** The item at a flat position, or null for a header. */
	@Override
	public Object getItem(int position) {
		int[] at = locate(position);
		return at[1] < 0 ? null : getItem(at[0], at[1]);
	}

	/** The item's id at a flat position, or -1 for a header. */
	@Override
	public long getItemId(int position) {
		int[] at = locate(position);
		return at[1] < 0 ? -1 : getItemId(at[0], at[1]);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		int[] at = locate(position);
		return at[1] < 0 ? getSectionHeaderView(at[0], convertView, parent)
				: getItemView(at[0], at[1], convertView, parent);
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}

	@Override
	public int getItemViewType(int position) {
		return isSectionHeader(position) ? HEADER_TYPE : ITEM_TYPE;
	}

	public boolean isSectionHeader(int position) {
		return locate(position)[1] < 0;
	}

	public int getSectionForPosition(int position) {
		return locate(position)[0];
	}

	/** The index inside its section of the item at a flat position; -1 for a header. */
	public int getPositionInSectionForPosition(int position) {
		return locate(position)[1];
	}

	/** {section, index in section or -1 for the header}; past the end, the last section. */
	private int[] locate(int position) {
		int start = 0, sections = getSectionCount();
		for (int section = 0; section < sections; section++) {
			int next = start + getCountForSection(section) + 1;
			if (position < next)
				return new int[] { section, position - start - 1 };
			start = next;
		}
		return new int[] { sections - 1, -1 };
	}
}
