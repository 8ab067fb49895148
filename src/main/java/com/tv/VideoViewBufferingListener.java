/*
 * Copies each buffering update's percentage, 0 to 100, into the video view's bufferPercentage
 * field.
 */
package com.tv;

import android.media.MediaPlayer;

class VideoViewBufferingListener implements MediaPlayer.OnBufferingUpdateListener
{
	final TVVideoView videoView;
	
	VideoViewBufferingListener(TVVideoView videoView)
	{
		this.videoView = videoView;
	}
	
	@Override
	public void onBufferingUpdate(MediaPlayer mp, int percent)
	{
		videoView.bufferPercentage = percent;
	}
}
