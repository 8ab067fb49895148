/*
 * Marks the video view as errored in both current and target state and hides the controller. The
 * error codes then go to the view's registered error listener.
 */
package com.tv;

import android.media.MediaPlayer;
import android.util.Log;

class VideoViewErrorListener implements MediaPlayer.OnErrorListener
{
	final TVVideoView videoView;
	
	VideoViewErrorListener(TVVideoView videoView)
	{
		this.videoView = videoView;
	}
	
	@Override
	public boolean onError(MediaPlayer mp, int framework_err, int impl_err)
	{
		Log.d(videoView.TAG, "Error: " + framework_err + "," + impl_err);
        videoView.mCurrentState = TVVideoView.STATE_ERROR;
        videoView.targetState = TVVideoView.STATE_ERROR;
        if (videoView.mediaController != null) videoView.mediaController.hide();
        
        if (videoView.mOnErrorListener != null)
        	videoView.mOnErrorListener.onError(videoView.mediaPlayer, framework_err, impl_err);
		// Returns true whatever the forwarded listener does, so the player treats the error as
		// handled and does not call completion.
		return true;
	}
}
