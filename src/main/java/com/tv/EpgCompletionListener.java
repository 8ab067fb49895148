/*
 * When EPG playback finishes, clears the stored play URL and brings back the channel list unless
 * the data layout is already visible.
 */
package com.tv;

import android.media.MediaPlayer;
import android.view.View;

class EpgCompletionListener implements MediaPlayer.OnCompletionListener
{
	final EpgActivity activity;
	
	EpgCompletionListener(EpgActivity activity)
	{
		this.activity = activity;
	}
	
	public void onCompletion(MediaPlayer mp) 
    {
    	activity.playUrl = "";
		if (activity.dataLayout.getVisibility() != View.VISIBLE)
		{
			activity.showChannelList();
		}
    }
}
