/*
 * Watches player info events for live TV. Buffering start schedules a replay message on the
 * activity handler, buffering end cancels it, and several other codes are only logged. It always
 * returns false, so no event is reported as handled.
 */
package com.tv;

import android.media.MediaPlayer;
import android.util.Log;

class OnlineTvInfoListener implements MediaPlayer.OnInfoListener
{
	final TvActivity activity;
	
	OnlineTvInfoListener(TvActivity activity)
	{
		this.activity = activity;
	}
	
	public boolean onInfo(MediaPlayer mp, int what, int extra)
    {
		Log.d("TV_ONLINE","onInfo(what="+what+", extra="+extra+")");
		// Buffering started: arm one replay message 8 after 20*30*30 = 18000 ms; removing first keeps
		// only one pending.
		if (what==MediaPlayer.MEDIA_INFO_BUFFERING_START) //缓冲区开始为空
    	{
    		activity.mHandler.removeMessages(8);
    		activity.mHandler.sendEmptyMessageDelayed(8,20*30*30);
    	}
    	else if (what == MediaPlayer.MEDIA_INFO_BUFFERING_END)
    	{
    		// Buffering ended before the delay ran out, so the pending replay is dropped.
    		activity.mHandler.removeMessages(8);
    	}
    	else if (what==705)
    	{
    	}
    	else if (what==1002 && extra==0)
    	{
    		Log.d("TV_ONLINE","schedule to finish because network is down");
    	}
    	else if (what==1002 && extra==4)
    	{
    		Log.d("TV_ONLINE","cancel schedule to finish");
    	}
    	else if (what==1005)
    	{
    		Log.e("TV_ONLINE","buffer empty");
    	}
    	else if (what==1006)
    	{
    		Log.e("TV_ONLINE","buffer start");
    	}
    	
        return false;
    }
}
