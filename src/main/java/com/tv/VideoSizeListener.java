package com.tv;

import android.media.MediaPlayer;
import android.util.Log;

class VideoSizeListener implements MediaPlayer.OnVideoSizeChangedListener {
	final TVVideoView videoView;
	VideoSizeListener(TVVideoView videoView) {
		this.videoView = videoView;
	}

	@Override
	public void onVideoSizeChanged(MediaPlayer mp, int width,
			int height) {
		// Compares the player's own size with the stored one, not the callback arguments, and
		// updates and logs only when it has changed.
		if(videoView.videoWidth != mp.getVideoWidth() || videoView.videoHeight != mp.getVideoHeight()){
			videoView.videoWidth = mp.getVideoWidth();
			videoView.videoHeight = mp.getVideoHeight();
			Log.i(videoView.TAG, "dev onvideosize mVideoWidth = "+videoView.videoWidth +"  mVideoHeight = "+videoView.videoHeight);
			if(videoView.videoWidth > 0  && videoView.videoHeight > 0){
			}
		}
	}

}
