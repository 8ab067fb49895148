package com.tv.view;

/**
 * When run, reloads channels for the owner's current categoryIndex, passing true.
 */
class DelayedDismissRunnable implements Runnable{
	final ChannelListDialog owner;
	
	DelayedDismissRunnable(ChannelListDialog paramChannelListDialog){owner = paramChannelListDialog;}
	
	@Override
	public void run() {
		//load channels
		owner.loadChannels(owner.categoryIndex, true); 
	}
}
