/*
 * Forwards adapter notices to the horizontal list: a change sets its dirty flag under the list's
 * lock, an invalidation resets it, and both then redraw and relayout.
 */
package com.tv.view;

import android.database.DataSetObserver;

class AdapterDataObserver extends DataSetObserver {

	final HorizontialListView listView;

	AdapterDataObserver(HorizontialListView listView) {
		this.listView = listView;
	}

	@Override
    public void onChanged() {
		synchronized (listView) {
			listView.mDataChanged = true;
		}
		listView.invalidate();
		listView.requestLayout();
	}

	@Override
    public void onInvalidated() {
		listView.reset();
		listView.invalidate();
		listView.requestLayout();
	}
}
