/*
 * Runs once an update download ends: it cancels the UpdateManager's progress dialog, then installs
 * at once when updateAction is 2, or otherwise shows a confirm dialog whose buttons receive this
 * runnable.
 */
package com.tv.model;

import android.app.AlertDialog;

class DownloadCompleteRunnable implements Runnable  {

	final UpdateManager updater;

	DownloadCompleteRunnable(UpdateManager updater) {
		this.updater = updater;
	}
	
	@Override
	public void run() {
		updater.progressDialog.cancel();
		// action 2 installs without asking
		if(updater.updateAction == 2) {
			updater.installApk();
		} else {	
			updater.dialog = new AlertDialog.Builder(updater.context).setTitle(
					"下载完成").setMessage("是否安装新的应用").setPositiveButton("确定",new ExitClickListener(this))
					.setNegativeButton("取消",new CancelClickListener(this)).create();
			updater.dialog.show();
		}
	}
}
