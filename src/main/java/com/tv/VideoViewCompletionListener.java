/*
 * On completion, sets both the current and target state to 5 and hides any media controller. It
 * then forwards the event to the view's own completion listener with the view's player.
 */
package com.tv;

import android.media.MediaPlayer;

class VideoViewCompletionListener implements MediaPlayer.OnCompletionListener
{
	final TVVideoView videoView;
	
	VideoViewCompletionListener(TVVideoView videoView)
	{
		this.videoView = videoView;
	}
	
	@Override
	public void onCompletion(MediaPlayer mp)
	{
        videoView.mCurrentState = 5;
        videoView.targetState = 5;
        if (videoView.mediaController != null) videoView.mediaController.hide();
        if (videoView.completionListener != null)
        	videoView.completionListener.onCompletion(videoView.mediaPlayer);
	}
}
