/*
 * A runnable that shows the channel info bar through its shared instance, unless the bar is
 * already visible.
 */
package com.tv;

import android.view.View;

import com.tv.view.ChannelInfoBar;

class ChannelBarShowTask implements Runnable
{
	final TvHandler handler;
	
	ChannelBarShowTask(TvHandler handler)
	{
		this.handler = handler;
	}
	
	public void run()
	{
		if (handler.activity.ch_bar.getVisibility() != View.VISIBLE)
		{
			ChannelInfoBar.requireInstance().show(true);
		}
	}
}
