package com.tv;

import android.view.View;

class LoadingBarHider implements Runnable {
	final TvPreparedListener host;
	LoadingBarHider(TvPreparedListener listener) {
		host = listener;
	}

	@Override
	public void run() {
		// Both views are reached through the listener's activity, which must be set before this
		// runs.
		host.activity.mLoadingbar.setVisibility(View.GONE);
		host.activity.ch_bar.refresh();
	}

}
