/*
 * Waits on the calling thread for the channel list to lay out rows, then posts SelectedLayoutTask;
 * awaitRows is shared with CategoryLoadTask.
 */
package com.tv.view;

import android.widget.ListView;

/**
 * Started by ChannelListDialog after it loads a category's channels: once the channel list has
 * laid out its rows, posts SelectedLayoutTask to the dialog's handler, which moves the selector
 * frame to the selected channel.
 */
class ChannelLoadTask implements Runnable {
	final ChannelListDialog dialog;

	ChannelLoadTask(ChannelListDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public void run() {
		awaitRows(dialog.channelList);
		dialog.mHandler.post(new SelectedLayoutTask(this));
	}

	/**
	 * Waits, up to two seconds, until the list shows rows.
	 */
	static void awaitRows(ListView list) {
		// Polls every 20 ms at most 100 times; after that, or on interrupt, it returns without
		// signalling that no rows appeared.
		for (int i = 0; i < 100 && list.getChildCount() == 0; i++) {
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				return;
			}
		}
	}
}
