/*
 * Forwards player info events to the video view's info listener with the view's own player, and
 * returns false when none is set.
 */
package com.tv;

import android.media.MediaPlayer;

class VideoViewInfoListener implements MediaPlayer.OnInfoListener
{
	final TVVideoView videoView;
	
	VideoViewInfoListener(TVVideoView videoView)
	{
		this.videoView = videoView;
	}
	
	@Override
	public boolean onInfo(MediaPlayer mp, int what, int extra) {
		if (videoView.onInfoListener != null)
			return videoView.onInfoListener.onInfo(videoView.mediaPlayer, what, extra);
		else
			return false;
	}
}
