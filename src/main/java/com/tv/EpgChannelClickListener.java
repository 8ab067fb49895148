/*
 * Handles a click in the guide's channel list by updating EpgActivity's selected channel,
 * repainting the channel adapter and reloading programs.
 */
package com.tv;

import android.view.View;
import android.widget.AdapterView;

class EpgChannelClickListener implements AdapterView.OnItemClickListener
{
	final EpgActivity activity;
	
	EpgChannelClickListener(EpgActivity activity)
	{
		this.activity = activity;
	}
	
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) 
	{
		// Clicking the already selected channel does nothing. A new one drops cached EPG files and
		// loads programs for date position 0.
		if(activity.selectedChannelIndex != position)
		{
			activity.selectedChannelIndex = position;
			// The adapter must learn the new position and be notified, or the yellow highlight
			// stays on the old row.
			activity.channelAdapter.setSelectedPosition(activity.selectedChannelIndex);
			activity.channelAdapter.notifyDataSetChanged();
			activity.deleteCachedEpg();
			activity.loadPrograms(activity.selectedChannelIndex,0);
		}
	}
}
