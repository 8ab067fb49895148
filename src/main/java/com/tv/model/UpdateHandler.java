/*
 * Drives UpdateManager's update flow from messages. A what 0 message carries the JSON reply from
 * requestUpdateInfo; its fields are copied into the updater, and the update dialog is shown if the
 * remote version code is higher than the installed one. A what 1 message sets the download
 * percent, what 2 closes and clears the progress dialog, and what 3 repeats the update request in
 * retry mode. Other codes, including the 4 that requestUpdateInfo sends in retry mode, are
 * ignored.
 */
package com.tv.model;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings("deprecation")
class UpdateHandler extends Handler {

    final UpdateManager updater;

    UpdateHandler(UpdateManager updater) {
        this.updater = updater;
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);

        switch (msg.what) {
        case 0: {
            try {
                JSONObject json = null;
                try {
                    // If parsing fails, json stays null and keys() throws a NullPointerException.
                    // The outer catch absorbs it, and the version comparison below still runs with
                    // the updater's existing fields.
                    json = new JSONObject((String) msg.obj);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Keys are handled in the order the JSON object iterates them. A "status" other
                // than "ok", or an apk_name for another package, returns early and skips the
                // version check, but fields read before it stay stored on the updater.
                Iterator<String> keys = json.keys();
                while (keys.hasNext()) {
                    try {
                        String key = keys.next();
                        if (key.equalsIgnoreCase("status")) {
                            String status = json.getString(key);
                            if (status.equalsIgnoreCase("ok")) {
                                //Bingo, continue this AO
                            } else {
                                // ERROR return, ignore this response
                                return;
                            }
                        } else if (key.equalsIgnoreCase("action")) {
                            updater.updateAction = json.getInt(key);
                        } else if (key.equalsIgnoreCase("apk_name")) {
                            String name = json.getString(key);
                            if (name.equalsIgnoreCase(updater.packageName)) {
                                //Bingo, continue this AO
                            } else {
                                // not our Apk, ignore this response
                                return;
                            }
                        } else if (key.equalsIgnoreCase("apk_code")) {
                            String code = json.getString(key);
                            // A non-numeric apk_code throws NumberFormatException, which only the
                            // outer catch handles, so the remaining keys are not read.
                            updater.remoteVersionCode=Integer.parseInt(code);
                        } else if (key.equalsIgnoreCase("apk_md5")) {
                            updater.apkMd5 = json.getString(key);
                        } else if (key.equalsIgnoreCase("apk_url")) {
                            updater.apkUrl = json.getString(key);
                        } else if (key.equalsIgnoreCase("apk_log")) {
                            updater.releaseNotes = json.getString(key);
                        } else if (key.equalsIgnoreCase("apk_vername")) {
                            updater.remoteVersionName = json.getString(key);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            } catch (Exception e) {

            }
            
            // getVersionCode returns -1 when the package lookup fails, so any remote code of 0 or
            // more shows the dialog. For example, remote 12 against installed 11 shows it, and 11
            // against 11 does not.
            int currentCode = updater.getVersionCode();
            if(updater.remoteVersionCode>currentCode)
                updater.showUpdateDialog();
            break;
        }
        case 1: {
            // The percent comes from the "percent" bundle key that ApkDownloadThread fills.
            int downedPercent=msg.getData().getInt("percent");
            updater.progressDialog.setProgress(downedPercent);
            break;
        }

        case 2:
            Log.i("TVUpdateUtils", "dialog ="  + updater.progressDialog + " pBar");
            if (updater.progressDialog != null) {
                // The dialog is closed and then set to null, so later what 2 messages do nothing.
                updater.progressDialog.cancel();
                updater.progressDialog.dismiss();
                updater.progressDialog = null;
            }

            break;

        case 3:
            // With retryMode set to 1, any further failure in requestUpdateInfo sends what 4,
            // which this switch ignores, so only one retry ever happens. The request runs
            // synchronously on this handler's thread.
            updater.retryMode=1;
            updater.requestUpdateInfo(updater.updateUrl);
            break;

        default:
            break;
        }

    }
}
