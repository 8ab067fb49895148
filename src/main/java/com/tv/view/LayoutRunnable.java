/*
 * Requests a fresh layout of the horizontal list each time it runs.
 */
package com.tv.view;

class LayoutRunnable implements Runnable {

	final HorizontialListView listView;

	LayoutRunnable(HorizontialListView listView) {
		this.listView = listView;
	}

	@Override
    public void run() {
		listView.requestLayout();
	}
};
