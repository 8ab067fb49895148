/*
 * Ties the video view to its drawing surface. Creation stores the holder and opens the video. A
 * size change can resume playback, and destruction clears the holder, hides the controller and
 * releases the player.
 */
package com.tv;

import android.view.SurfaceHolder;

class VideoViewSurfaceCallback implements SurfaceHolder.Callback
{
	final TVVideoView videoView;
	
	VideoViewSurfaceCallback(TVVideoView videoView)
	{
		this.videoView = videoView;
	}
	
	public void surfaceChanged(SurfaceHolder holder, int format, int w, int h) 
	{
        // Resumes only when playback was requested (target playing) and the new surface matches the
        // video size. A pending seek is applied before start.
        boolean isValidState = (videoView.targetState == TVVideoView.STATE_PLAYING);
        boolean hasValidSize = (videoView.videoWidth == w && videoView.videoHeight == h);
        if (videoView.mediaPlayer != null && isValidState && hasValidSize)
        {
            if (videoView.seekWhenPrepared != 0)
                videoView.seekTo(videoView.seekWhenPrepared);
            videoView.start();
            if (videoView.mediaController != null)
            {
                // Hiding a showing controller before show() restarts its display.
                if (videoView.mediaController.isShowing())
                    videoView.mediaController.hide();
                videoView.mediaController.show();
            }
        }
    }

	@Override
	public void surfaceCreated(SurfaceHolder holder)
	{
		videoView.surfaceHolder = holder;
        videoView.openVideo();
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder)
	{
		// The holder is cleared before release(true), so the view no longer refers to the
		// destroyed surface.
		videoView.surfaceHolder = null;
        if (videoView.mediaController != null) videoView.mediaController.hide();
        videoView.release(true);
	}
}
