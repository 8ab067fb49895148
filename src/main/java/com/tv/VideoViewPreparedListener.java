/*
 * Finishes preparation for the video view. It marks the view prepared with pause and seeks
 * allowed, then notifies the outer prepared listener. It tunes buffering on some chips, records
 * the video size, applies any pending seek, and starts playback if it was requested.
 */
package com.tv;

import android.media.MediaPlayer;
import android.util.Log;

class VideoViewPreparedListener implements MediaPlayer.OnPreparedListener
{
	final TVVideoView videoView;
	
	VideoViewPreparedListener(TVVideoView videoView)
	{
		this.videoView = videoView;
	}
	
	@Override
	public void onPrepared(MediaPlayer mp)
	{
        videoView.mCurrentState = 2;
        videoView.canPause = videoView.canSeekBackward = videoView.canSeekForward = true;
	
        // The outer listener runs before the size is recorded and before the seek and start below.
        if (videoView.mOnPreparedListener != null) videoView.mOnPreparedListener.onPrepared(videoView.mediaPlayer);

        if (videoView.mediaController != null) videoView.mediaController.setEnabled(true);

		// Buffer setup, clearing and stats logging run only when the chip name contains Hi3798C or
		// Hi3798M; a null chip type skips them.
		String chipType = TvActivity.getChipType();
		if (chipType !=null && (
				chipType.contains("Hi3798C") || chipType.contains("Hi3798M")
			)) {
			videoView.setBufferConfig();
			videoView.clearBuffer();
			videoView.logBufferStats(videoView.mediaPlayer);
		}
	
        videoView.videoWidth = mp.getVideoWidth();
        videoView.videoHeight = mp.getVideoHeight();
        Log.i(videoView.TAG,"dbg prepared mVideoWidth = "+videoView.videoWidth+"  mVideoHeight = "+videoView.videoHeight);

        // seekWhenPrepared holds a position asked for before preparation; 0 means there is none.
        int seekToPosition = videoView.seekWhenPrepared;
        if (seekToPosition != 0)
            videoView.seekTo(seekToPosition);

        if (videoView.videoWidth > 0 && videoView.videoHeight > 0)
        {
            // Fixes the surface to the video size. surfaceChanged resumes only for a surface that
            // matches this size.
            videoView.getHolder().setFixedSize(videoView.videoWidth, videoView.videoHeight);

            if (videoView.targetState == TVVideoView.STATE_PLAYING)
            {
                videoView.start();
                if (videoView.mediaController != null)
                {
                    videoView.mediaController.show();
                }
            }
            else if (!videoView.isPlaying() &&  (seekToPosition != 0 || videoView.getCurrentPosition() > 0))
            {
                if (videoView.mediaController != null)
                {
                    videoView.mediaController.show(0);
                }
            }
        }
        else if (videoView.targetState == TVVideoView.STATE_PLAYING) {
            videoView.start();
        }
	}
}
