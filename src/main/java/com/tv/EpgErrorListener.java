/*
 * Handles EPG playback errors by retrying on a second host. A URL on the first host is rebuilt
 * from the channel name and the selected program's first URL, then played.
 */
package com.tv;

import android.media.MediaPlayer;
import android.util.Log;

import com.tv.epg.EpgProgramParser;

class EpgErrorListener implements MediaPlayer.OnErrorListener
{
	final EpgActivity activity;
	
	EpgErrorListener(EpgActivity activity)
	{
		this.activity = activity;
	}
	
	public boolean onError(MediaPlayer mp, int what, int extra)
    {
    	Log.i("", "dbg Epg play error mEpgPlayAddress ="+activity.playUrl);
		boolean process = false;
		// The rebuilt URL is on the other host, so a further error returns false and nothing is
		// retried.
		if(activity.playUrl.contains("http://api.tvguide.example"))
		{
			activity.playUrl = String.format("http://api2.epg-service.example/live/m3u/c/%s/t/%s",
					EpgProgramParser.getChannelName(),activity.programs.get(activity.selectedProgramIndex).getUrl(0));
			activity.videoView.setVideoPath(activity.playUrl);
			process = true;
		}
    	return process;
    }
}
