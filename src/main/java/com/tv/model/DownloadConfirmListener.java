/*
 * Click handler for the optional-update dialog's confirm button. It creates a horizontal
 * ProgressDialog on the updater and then starts the APK download, which shows that dialog and
 * feeds it progress.
 */
package com.tv.model;

import android.app.ProgressDialog;
import android.content.DialogInterface;

@SuppressWarnings("deprecation")
class DownloadConfirmListener implements DialogInterface.OnClickListener {

    final UpdateManager updater;

    DownloadConfirmListener(UpdateManager updater) {
        this.updater = updater;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // This must be assigned before startDownload, which calls show() on it; UpdateHandler
        // later updates this field and sets it back to null.
        updater.progressDialog = new ProgressDialog(updater.context);
        updater.progressDialog.setTitle("正在下载");
        updater.progressDialog.setMessage("请稍后...");
        updater.progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        // The bar reads 100 until the first progress message from the download thread replaces it.
        updater.progressDialog.setProgress(100);
        
        updater.startDownload(updater.apkUrl);
    }
}
