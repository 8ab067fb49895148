/*
 * On any media player error, logs the codes, hides the loading bar and steps the info bar to the
 * next source automatically.
 */
package com.tv;

import android.media.MediaPlayer;
import android.util.Log;
import android.view.View;

class TvErrorListener implements MediaPlayer.OnErrorListener {
	final TvActivity activity;
	TvErrorListener(TvActivity tvactivity) {
		this.activity = tvactivity;
	}
public boolean onError(MediaPlayer mp, int what, int extra) {
    Log.i("TV_ONLINE", "OnErrorListener----------------"+
            "what:" + what +
            " extra:" + extra +
            " mediaplayer:" + mp);

    activity.mLoadingbar.setVisibility(View.GONE);				
    activity.ch_bar.switchSource(1, true);
    // Returning false also makes MediaPlayer call the completion listener after this error.
    return false;
}
}
