/*
 * Dialog click listener that keeps a DownloadCompleteRunnable but does nothing when its button is
 * clicked.
 */
package com.tv.model;

import android.content.DialogInterface;

class CancelClickListener implements DialogInterface.OnClickListener {
	final DownloadCompleteRunnable host;

	CancelClickListener(DownloadCompleteRunnable host) {
		this.host = host;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {

	}
}
