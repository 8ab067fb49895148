/*
 * Watches the page in the activity's hidden web view. The first time loading reaches 100% it marks
 * the JavaScript as ready, deletes the cached temporary page and starts playback from the channel
 * list. JavaScript alerts with text are shown as native yes/no dialogs.
 */
package com.tv;

import android.app.AlertDialog;
import android.util.Log;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import java.io.File;

class TvWebChromeClient extends WebChromeClient {
	final TvActivity activity;
	// the alert's result, answered by the dialog's buttons
	JsResult jsResult;
	TvWebChromeClient(TvActivity tvactivity) {
		this.activity = tvactivity;
	}
	
	@Override
	public void onProgressChanged(WebView view, int newProgress) {
		Log.d("","lyl onProgressChanged:"+newProgress);
		if (newProgress==100){
			// Progress can report 100 more than once, and the flag makes initPlay run only for the
			// first. setVideoPath checks the same flag to route onlinediy URLs through the page.
			if(!activity.isLoadJsComplete)
			{
				activity.isLoadJsComplete = true;
				try{
					File file=new File(activity.getCacheDir()+"/onlineTemp.html");
					if(file.exists()) file.delete();
				}
				catch (Exception e) {}
				activity.initPlay();
			}
		}
		super.onProgressChanged(view, newProgress);
	}


	  @Override
	  public boolean onJsAlert(WebView view, String url, String message, JsResult result){
		  // An empty message returns false, so the WebView's default handling applies. Otherwise
		  // returning true keeps the page's alert pending until a button answers jsResult.
		  if(message.length()!=0) {
			  Log.d("","msg:"+message);
			  jsResult = result;
			  AlertDialog.Builder builder = new AlertDialog.Builder(activity);

			  builder.setMessage(message)
					  .setCancelable(false)

					  .setPositiveButton("Yes", new AlertDialogConfirmListener(this))
					  .setNegativeButton("No", new ConfirmDialogCancelListener(this));
			  AlertDialog dialog = builder.create();
			  dialog.show();
			  return true;
		  }
		  else
			  return false;
	  } 

	@Override
    public boolean onJsTimeout() {
        Log.d("","lyl onJsTimeout");
        return super.onJsTimeout();
    }

}
