/*
 * When a stream ends, a category whose name contains "MV" advances to the next channel, wrapping
 * to the first. Any other category asks the handler to replay the current channel at once.
 */
package com.tv;

import android.media.MediaPlayer;
import android.view.View;

import com.tv.model.Category;
import com.tv.model.Channel;
import com.tv.model.ChannelRepository;

import java.util.List;

class TvCompletionListener implements MediaPlayer.OnCompletionListener
{
	final TvActivity activity;
	
	TvCompletionListener(TvActivity activity)
	{
		this.activity = activity;
	}
	
	public void onCompletion(MediaPlayer mp)
    {
		List<Category> categories = ChannelRepository.getCategories();
		int areaIndex = ChannelRepository.getSelectedCategoryIndex();
		// No categories, or an index past the end, means nothing happens.
		if(categories == null || areaIndex >= categories.size())
            return;
		
		if (categories.get(areaIndex).getName().contains("MV")) 
		{
			int mCurrentIndex = ChannelRepository.getCurrentIndex();
			// For example, at index 4 of 5 channels the next index is 5, which the checks below
			// wrap to 0.
			mCurrentIndex += 1;
			
			List<Channel> channels = ChannelRepository.getChannels(ChannelRepository.getSelectedCategoryIndex(),activity);
			
			if (channels!=null && channels.size()>0) {
				if (mCurrentIndex < 0) {
					mCurrentIndex = channels.size() - 1;
				}
				if (mCurrentIndex > (channels.size() - 1)) {
					mCurrentIndex = 0;
				}
				
				ChannelRepository.setCurrentIndex(mCurrentIndex);
				ChannelRepository.setCurrentChannel(channels.get(mCurrentIndex));

				if (activity.ch_bar.getVisibility() == View.VISIBLE) {
					activity.ch_bar.show(false);
				}else {
					activity.ch_bar.show(true);
				}
				// Message 4 plays the current channel. Removing it first and delaying 300 ms folds
				// rapid completions into one start.
				activity.mHandler.removeMessages(4);
				activity.mHandler.sendEmptyMessageDelayed(4, 300);
			}
			
		} else 
		{
			// Message 8 reloads the current channel's URL; removing it first leaves only one
			// replay queued.
			activity.mHandler.removeMessages(8);
			activity.mHandler.sendEmptyMessage(8);
		}
       
    }
}
