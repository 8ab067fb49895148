/*
 * Blocks in awaitRows for at most about two seconds, then posts; the wait ends early without error
 * when interrupted, and the post happens either way.
 */
package com.tv.view;

/**
 * Started by ChannelListDialog after it loads its categories: once the category list has laid out
 * its rows, posts EmptyRunnable to the dialog's handler.
 */
class CategoryLoadTask implements Runnable {
	final ChannelListDialog dialog;

	CategoryLoadTask(ChannelListDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public void run() {
		ChannelLoadTask.awaitRows(dialog.categoryList);
		dialog.mHandler.post(new EmptyRunnable(this));
	}
}
