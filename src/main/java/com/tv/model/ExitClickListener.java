package com.tv.model;

import android.app.Activity;
import android.content.DialogInterface;

class ExitClickListener implements DialogInterface.OnClickListener {
	final DownloadCompleteRunnable host;

	ExitClickListener(DownloadCompleteRunnable host) {
		this.host = host;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// Releases the updater before finishing. updater.context must be an Activity.
		host.updater.release();
		((Activity) host.updater.context).finish();
	}
}
