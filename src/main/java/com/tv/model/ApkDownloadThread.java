/*
 * Downloads the update APK on a background thread into external storage under the updater's
 * apkFileName, computing an MD5 digest of the bytes as they are written. Results go back through
 * the updater's mHandler. A what 1 message with a "percent" bundle reports progress, and what 2
 * reports any failure. On success the thread calls onDownloadComplete. Connecting and opening the
 * input stream each get one retry before the thread gives up. The updater's downloadedBytes,
 * apkMd5 and apkFileName are shared with code running on the handler's thread.
 */
package com.tv.model;

import android.os.Bundle;
import android.os.Environment;
import android.os.Message;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import org.apache.http.client.ClientProtocolException;

class ApkDownloadThread extends Thread {

    /**
     * Owner whose handler receives progress and failure messages, and whose apkFileName, apkMd5
     * and downloadedBytes this thread reads or writes.
     */
    final UpdateManager updater;
    final String url;

    ApkDownloadThread(UpdateManager updater, String url) {
        this.updater = updater;
        this.url = url;
    }

    @Override
    public void run() {
        URL nurl = null;
        int percentage = 0;
        int contentLength = 0;
        URLConnection connection = null;
        InputStream is = null;
        FileOutputStream fos = null;
        try {
            nurl = new URL(url);
            connection = nurl.openConnection();
            connection.setConnectTimeout(3500);
            connection.setDoInput(true);
            connection.connect();

            // The server may not send a length, in which case this is -1; the percentage formula
            // below then always yields 0.
            contentLength = connection.getContentLength();

        } catch (Exception e) {
            Log.i("TVUpdateUtils", "catch err ");
            e.printStackTrace();

            // A second attempt on a fresh connection with the same 3.5-second connect timeout. If
            // this also fails, what 2 closes the progress dialog and the thread ends without
            // writing a file.
            try {
                nurl = new URL(url);
                connection = nurl.openConnection();
                connection.setConnectTimeout(3500);
                connection.setDoInput(true);
                connection.connect();
                contentLength = connection.getContentLength();
            } catch (Exception e2) {
                //download fail!!! cancel the download
                Log.i("TVUpdateUtils", "catch retry connect error  -----down_file-----");
                e2.printStackTrace();

                Message msg = updater.mHandler.obtainMessage();
                msg.what = 2;
                updater.mHandler.sendMessage(msg);
                return;
            }

        }

        // Opening the stream gets the same single retry, and the retry rebuilds the whole
        // connection rather than reusing the one that failed.
        try {
            is = connection.getInputStream();

        } catch (Exception e) {
            Log.i("TVUpdateUtils", "catch get inputstream error -----down_file-----");
            e.printStackTrace();
            Log.e("TVUpdateUtils", "error: " + e.getMessage(), e);
            if (is != null) {
                try {
                    is.close();
                } catch (Exception e1) {
                    Log.e("tag", "error: " + e1.getMessage(), e1);
                    e1.printStackTrace();
                }
            }

            try {
                nurl = new URL(url);
                connection = nurl.openConnection();
                connection.setConnectTimeout(3500);
                connection.setDoInput(true);
                connection.connect();
                contentLength = connection.getContentLength();

                is = connection.getInputStream();

            } catch (Exception e2) {
                //download fail!!! cancel the download
                Log.i("TVUpdateUtils", "catch get inputstream error -----down_file-----");
                e2.printStackTrace();
                Log.e("TVUpdateUtils", "error: " + e2.getMessage(), e2);

                Message msg = updater.mHandler.obtainMessage();
                msg.what = 2;
                updater.mHandler.sendMessage(msg);
                return;
            }
        }

        try {
            // This is the same external-storage path that installApk later hands to the installer,
            // so both must keep using apkFileName.
            File file = new File(Environment.getExternalStorageDirectory(), updater.apkFileName);
            fos = new FileOutputStream(file);
            MessageDigest digest = MessageDigest.getInstance("MD5");
            byte[] buffer = new byte[1024];

            int oldpercentage = -1;
            int ch = -1;
            // Reset here so a repeated download counts from zero and not from a previous run's
            // total.
            updater.downloadedBytes = 0;
            while ((ch = is.read(buffer)) > 0) {
                fos.write(buffer, 0, ch);
                digest.update(buffer, 0, ch);
                updater.downloadedBytes += ch;
                // downloadedBytes is a long, so multiplying by 100 cannot overflow int arithmetic.
                // For example, 512000 of 1024000 bytes gives 51.
                percentage = contentLength > 0 ? (int) ((updater.downloadedBytes * 100) / contentLength) : 0;

                // A message is sent only when the whole percent changes and is at least 2. At most
                // about 99 messages are posted whatever the file size, and 0 and 1 are never
                // reported.
                if (percentage > 1 && percentage != oldpercentage) {

                    Message msg = updater.mHandler.obtainMessage();
                    msg.what = 1;

                    Bundle data = new Bundle();
                    data.putInt("percent", percentage);
                    msg.setData(data);

                    updater.mHandler.sendMessage(msg);

                    Log.i("TVUpdateUtils", "ch =" + ch + " writeSize=" + updater.downloadedBytes
                            + " percent=" + percentage);

                    oldpercentage = percentage;
                }
            }
            is.close();
            fos.close();

            // A null, empty or blank expected MD5 skips verification. Otherwise the lowercase hex
            // digest is compared ignoring case, and a mismatch deletes the file and reports
            // failure instead of finishing.
            String expectedMd5 = updater.apkMd5;
            if (expectedMd5 != null && expectedMd5.trim().length() > 0
                    && !expectedMd5.trim().equalsIgnoreCase(toHex(digest.digest()))) {
                Log.i("TVUpdateUtils", "md5 mismatch, discard downloaded apk");
                file.delete();
                Message msg = updater.mHandler.obtainMessage();
                msg.what = 2;
                updater.mHandler.sendMessage(msg);
                return;
            }
            // Reached only after both streams are closed and the digest matched or was not
            // required.
            updater.onDownloadComplete();

        } catch (ClientProtocolException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
            try {
                is.close();
                if (fos != null) fos.close();
            } catch (IOException e1) {
                e1.printStackTrace();
            }
            updater.mHandler.sendEmptyMessage(2);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
    }

    /**
     * Each byte becomes exactly two lowercase hex digits. Masking with 0xff stops negative bytes
     * from sign-extending, so -1 becomes "ff" and not "ffffffff".
     */
    private static String toHex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }
}
