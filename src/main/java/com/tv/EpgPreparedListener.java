/*
 * Once an EPG stream is prepared, applies the full-screen scale, starts playback and hides the
 * loading bar. It then sizes the total-time label and seek bar in seconds.
 */
package com.tv;

import android.media.MediaPlayer;
import android.view.View;

class EpgPreparedListener implements MediaPlayer.OnPreparedListener
{
	final EpgActivity activity;
	
	EpgPreparedListener(EpgActivity activity)
	{
		this.activity = activity;
	}
	
	public void onPrepared(MediaPlayer mp)
    {
		activity.videoView.setVideoScale(activity.isFullScreen);
		activity.videoView.start();
		activity.loadingBar.setVisibility(View.GONE);
		// Duration is in milliseconds and divided down to seconds; a non-positive duration shows
		// zeros.
		if (activity.videoView.getDuration()>0)
			activity.totalTimeText.setText(activity.formatTime(activity.videoView.getDuration()/1000));
		else
			activity.totalTimeText.setText("00:00:00");
		activity.seekBar.setMax(activity.videoView.getDuration()/1000);
		activity.programListView.requestFocus();
    }
}
