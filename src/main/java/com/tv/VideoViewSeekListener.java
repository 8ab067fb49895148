/*
 * Forwards seek-complete events to the video view's seek listener, if one is set, passing the
 * view's own player.
 */
package com.tv;

import android.media.MediaPlayer;

class VideoViewSeekListener implements MediaPlayer.OnSeekCompleteListener
{
	final TVVideoView videoView;
	
	VideoViewSeekListener(TVVideoView videoView)
	{
		this.videoView = videoView;
	}
	
	@Override
	public void onSeekComplete(MediaPlayer mp) 
	{
		if (videoView.seekCompleteListener != null)
			videoView.seekCompleteListener.onSeekComplete(videoView.mediaPlayer);
	}
}
