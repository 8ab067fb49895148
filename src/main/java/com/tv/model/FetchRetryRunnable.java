/*
 * Calls OnlineCacheHelper.fetchOnline again with the same context and handler. fetchOnline posts
 * this runnable one second later while no network is connected, so retries repeat until one
 * appears.
 */
package com.tv.model;

import android.content.Context;
import android.os.Handler;

final class FetchRetryRunnable implements Runnable {

	final Context context;
	final Handler handler;

	FetchRetryRunnable(Context context, Handler handler) {
		this.context = context;
		this.handler = handler;
	}

	@Override
	public void run() {
		OnlineCacheHelper.fetchOnline(context, handler);
	}
}
