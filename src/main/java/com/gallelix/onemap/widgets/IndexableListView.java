package com.gallelix.onemap.widgets;

import android.content.Context;
import android.util.AttributeSet;

import za.co.immedia.pinnedheaderlistview.PinnedHeaderListView;

/**
 * A sectioned list. With fast scroll enabled, the platform's fast scroller shows the sections of a
 * SectionIndexer adapter; other adapters get a plain scroller.
 */
public class IndexableListView extends PinnedHeaderListView {

	public IndexableListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
