/*
 * Checks a server for a newer version of an installed package and, with the user's consent,
 * downloads and installs it. checkUpdate starts PostRequestThread when an active network exists.
 * requestUpdateInfo posts device and version details as JSON and sends either the reply or a
 * delayed retry to UpdateHandler. The handler fills this object's fields and calls
 * showUpdateDialog, and confirming starts ApkDownloadThread, which writes the APK and calls
 * onDownloadComplete. The package-private fields are the state shared among these classes, written
 * by worker threads and the handler alike.
 */
package com.tv.model;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.io.File;
import java.io.IOException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

public class UpdateManager {

    /**
     * The package whose installed version is compared; the reply's apk_name must match it ignoring
     * case, or the reply is dropped.
     */
    String packageName="";
    
    Context context=null;
    
    /**
     * Set from the reply's "action" key. A value of 2 shows a non-cancellable dialog with only an
     * update button, 1 shows update and postpone buttons, and any other value shows nothing.
     */
    int updateAction = 0;
    int remoteVersionCode = 0;
    String remoteVersionName = "";
    /**
     * Created by DownloadConfirmListener before the download starts, updated on what 1, and
     * cleared on what 2.
     */
    ProgressDialog progressDialog = null;
    String updateUrl = "";
    String apkUrl = "";
    /**
     * A name relative to the external storage root, used both where the APK is written and where
     * the installer is pointed.
     */
    String apkFileName = "";
    /**
     * Left empty or blank, it makes ApkDownloadThread skip the MD5 check.
     */
    String apkMd5 = "";
    private String extraParam = "";
    Handler mHandler = null;
    String releaseNotes = "";
    private String extraText = "";
    /**
     * Written by the download thread while it copies; reset to zero at the start of each download.
     */
    long downloadedBytes = 0;
    Dialog dialog = null;
    
    //0->first try; 1->retry
    int retryMode=0;
    
    public UpdateManager(Context context, String packageName, String checkUpdateUrl, String fileName, String param) {

        this.packageName = packageName;
        this.context = context;
        this.updateUrl=checkUpdateUrl;
        apkFileName=fileName;
        extraParam=param;
        // The handler binds to the looper of the constructing thread, so this object must be built
        // on a thread that has one, such as the main thread; dialogs shown from handler messages
        // run there too.
        mHandler = new UpdateHandler(this);
    }

    /**
     * Returns -1 when the package cannot be found, which makes any non-negative remote code count
     * as newer in UpdateHandler.
     */
    final int getVersionCode() {
        int versionCode = -1;
        try {
            versionCode = context.getPackageManager().getPackageInfo(packageName, 0).versionCode;
        } catch (Exception e) {
            Log.e("TVUpdateUtils", e.getMessage());
        }
        return versionCode;
    }

    private String getVersionName() {
        String versionName = "";
        try {
            versionName = context.getPackageManager().getPackageInfo(packageName, 0).versionName;
        } catch (Exception e) {
            Log.e("TVUpdateUtils", e.getMessage());
        }
        return versionName;
    }
    
    
    
    /**
     * Looks only at the active network, unlike ConnectionDetector, which scans every network. Any
     * exception counts as unavailable.
     */
    private boolean isNetworkAvailable() {
        boolean available = false;
        try {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo ni = cm.getActiveNetworkInfo();

            if (ni != null && ni.isAvailable()) {
                available = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        
        return available;
    }
    
    /**
     * Returns 0 on failure rather than -1, so the request reports version 0 for a package that
     * cannot be looked up.
     */
    private int getCurrentVersionCode() {
        int code = 0;
        
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(packageName, 0); 
            code = info.versionCode;
        } catch(Exception e) {
            
        }
        
        return code;
    }

    /**
     * Both branches build the same text from the installed version name, the reply's version name
     * and its release notes. Only the optional branch adds a question and a postpone button; other
     * updateAction values show nothing.
     */
    final void showUpdateDialog() {
        if (updateAction == 2) {
            StringBuffer sb = new StringBuffer();
            sb.append("当前版本:");
            sb.append(getVersionName());
            sb.append("\n");
            sb.append("发现新版本:");
            sb.append(remoteVersionName);
            sb.append("\n");
            sb.append(releaseNotes);
            sb.append("\n");

            Dialog dialog = new AlertDialog.Builder(context).setTitle("软件更新").setMessage(sb.toString())
                    // 设置内容
                    .setPositiveButton("更新",// 设置确定按钮
                            new StartDownloadClickListener(this)).create();// 创建
            // 不能手动取消
            dialog.setCancelable(false);

            // 显示对话框
            dialog.show();
        } else if (updateAction == 1) {
            StringBuffer sb = new StringBuffer();
            sb.append("当前版本:");
            sb.append(getVersionName());
            sb.append("\n");
            sb.append("发现新版本:");
            sb.append(remoteVersionName);
            sb.append("\n");
            sb.append(releaseNotes);
            sb.append("\n");
            sb.append("是否更新");

            new AlertDialog.Builder(context).setTitle("软件更新").setMessage(sb.toString())
                    // 设置内容
                    // 设置确定按钮
                    .setPositiveButton("更新", new DownloadConfirmListener(this)).setNegativeButton("暂不更新",
                            new DismissClickListener(this)).create().show();
        }
    }
    
    /**
     * Blocks until the POST completes. A 200 reply with a body that lacks "<html>" is sent as what
     * 0 for UpdateHandler to parse. A 404, a missing entity or any exception schedules what 3 two
     * seconds later on the first try, or what 4 in retry mode. Other non-200 statuses send
     * nothing.
     */
    final void requestUpdateInfo(String url) {

        HttpClient client = new DefaultHttpClient();
        
        try {
            HttpPost post = new HttpPost(url);

            JSONObject jsonObj = new JSONObject();

            // The request body carries the package name, installed version code and the DeviceInfo
            // values, including the MAC address.
            jsonObj.put("apk_name", packageName);
            jsonObj.put("apk_code", getCurrentVersionCode());
            jsonObj.put("pid", DeviceInfo.getPid());
            jsonObj.put("version", DeviceInfo.getAllVersionNumber());
            jsonObj.put("chipset", DeviceInfo.getChipsetType());
            jsonObj.put("os_name", DeviceInfo.getOsType());
            jsonObj.put("mac", DeviceInfo.getMac());

            System.out.println(jsonObj.toString());
            System.out.println(jsonObj.toString());
            System.out.println(jsonObj.toString());

            StringEntity stringEntity = new StringEntity(jsonObj.toString());

            post.setEntity(stringEntity);
            HttpResponse response = client.execute(post);
            
            int responseCode = response.getStatusLine().getStatusCode();
            if (responseCode != HttpStatus.SC_OK) {
                if (responseCode == HttpStatus.SC_NOT_FOUND) {
                    // server not found, retry after 2 secs
                    Log.d("TVUpdateUtils", "   Error: http post return: HttpStatus.SC_NOT_FOUND, retry now !!!");

                    if (retryMode==0) {
                        Message msg=mHandler.obtainMessage();
                        msg.what=3;
                        msg.obj=responseCode;
                        mHandler.sendMessageDelayed(msg, 2000);

                    } else {
                        Message msg=mHandler.obtainMessage();
                        msg.what=4;
                        msg.obj=responseCode;
                        mHandler.sendMessageDelayed(msg, 2000);

                    }

                }

            } else {
                HttpEntity entity = response.getEntity();

                if (entity == null) {
                    Log.d("TVUpdateUtils", "   Error: response.getEntity is null, retry now !!!");

                    if (retryMode==0) {
                        Message msg=mHandler.obtainMessage();
                        msg.what=3;
                        msg.obj=null;
                        mHandler.sendMessageDelayed(msg, 2000);

                    } else {
                        Message msg=mHandler.obtainMessage();
                        msg.what=4;
                        msg.obj=null;
                        mHandler.sendMessageDelayed(msg, 2000);

                    }
                }
                else {
                    String ret = EntityUtils.toString(entity);
                    // A body containing "<html>" is treated as not being the JSON reply. It
                    // switches to retry mode without sending a message, so no retry is scheduled
                    // and no dialog appears.
                    if(ret.indexOf("<html>")!=-1) {
                        retryMode=1;
                    } else {
                        Message msg = mHandler.obtainMessage();
                        msg.what = 0;
                        msg.obj = ret;
                        mHandler.sendMessage(msg);
                    }
                }

            }

        } catch (ClientProtocolException e) {
            Log.d("TVUpdateUtils", "   Error: http post return: HttpStatus.SC_NOT_FOUND, retry now !!!");

            if (retryMode==0) {
                Message msg=mHandler.obtainMessage();
                msg.what=3;
                msg.obj="ClientProtocolException";
                mHandler.sendMessageDelayed(msg, 2000);
            } else {
                Message msg=mHandler.obtainMessage();
                msg.what=4;
                msg.obj="ClientProtocolException";
                mHandler.sendMessageDelayed(msg, 2000);
            }

        } catch (IOException e) {
            Log.d("TVUpdateUtils", "   Error: IOException, retry now !!!");

            if (retryMode==0) {
                Message msg=mHandler.obtainMessage();
                msg.what=3;
                msg.obj="IOException";
                mHandler.sendMessageDelayed(msg, 2000);
            } else {
                Message msg=mHandler.obtainMessage();
                msg.what=4;
                msg.obj="IOException";
                mHandler.sendMessageDelayed(msg, 2000);
            }

        } catch (Exception e) {
            Log.d("TVUpdateUtils", "   Error: Exception, retry now !!!");

            if (retryMode==0) {
                Message msg=mHandler.obtainMessage();
                msg.what=3;
                msg.obj="Exception";
                mHandler.sendMessageDelayed(msg, 2000);
            } else {
                Message msg=mHandler.obtainMessage();
                msg.what=4;
                msg.obj="Exception";
                mHandler.sendMessageDelayed(msg, 2000);
            }

        }

    }

    protected void onDownloadComplete() {
        // Called on the download thread; posting moves the completion step onto the handler's
        // looper thread.
        mHandler.post(new DownloadCompleteRunnable(this));
    }

    protected void installApk() {
      // FLAG_ACTIVITY_NEW_TASK lets a non-Activity context start the installer. The file URI
      // points at the same external storage path that ApkDownloadThread wrote.
      Intent i = new Intent(Intent.ACTION_VIEW);
      i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
      Uri fileUri = Uri.fromFile(new File(Environment.getExternalStorageDirectory(), apkFileName));
      i.setDataAndType(fileUri,  "application/vnd.android.package-archive");

      context.startActivity(i);

    }
    
    /**
     * After the user confirms the install: the downloaded APK goes to the installer and the dialog
     * closes.
     */
    void release() {
        installApk();
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    public void checkUpdate() {
        
        // Without an active network this returns silently, and nothing schedules another check.
        if(isNetworkAvailable()){
            startUpdateRequest(updateUrl);
        }
        
    }

    protected void startDownload(String url) {
        // progressDialog must already exist, as DownloadConfirmListener creates it first. It is
        // shown before the thread starts so progress messages always find a dialog.
        progressDialog.show();
        new ApkDownloadThread(this, url).start();
    }

    protected void startUpdateRequest(String url) {

        // Runs requestUpdateInfo on a new thread; its result arrives later on mHandler.
        new PostRequestThread(this, url).start();

    }
}
