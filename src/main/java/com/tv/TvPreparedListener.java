/*
 * Starts playback once a stream is prepared. It applies the shared screen mode and cancels message
 * 10, which setVideoPath armed, so that message only arrives for streams that never prepare.
 */
package com.tv;

import android.media.MediaPlayer;

import com.tv.model.ChannelDbHelper;
import com.tv.model.ChannelRepository;

class TvPreparedListener implements MediaPlayer.OnPreparedListener {
	final TvActivity activity;
	TvPreparedListener(TvActivity tvactivity) {
		this.activity = tvactivity;
	}
	public void onPrepared(MediaPlayer mp) {
		if(TvActivity.isFullScreen)
		{
			activity.videoView.setVideoScale(true);
		}
		else
		{
			activity.videoView.setVideoScale(false);
		}

		activity.mHandler.removeMessages(10);

		activity.videoView.start();

		// The left and right keys set isSwitchUrl. Clearing it first means only the first prepare
		// after a switch saves the URL, which getUrlSetIndex later picks for that channel.
		if(activity.isSwitchUrl) {
			activity.isSwitchUrl = false;
			String currentChannelId = ChannelRepository.getChannels(ChannelRepository.getSelectedCategoryIndex(), activity).get(ChannelRepository.getCurrentIndex()).getChannelId();
			ChannelDbHelper.saveChannelUrl(activity, currentChannelId, activity.switchUrl);
		}
		activity.mHandler.post(new LoadingBarHider(this));
	}
	
	
}
