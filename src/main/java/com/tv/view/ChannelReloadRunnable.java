/*
 * Reads categoryIndex when run, not when created, so a queued reload uses whichever category is
 * current by then.
 */
package com.tv.view;

/**
 * When run, reloads channels for the owner's current categoryIndex, passing true.
 */
class ChannelReloadRunnable implements Runnable{
	final ChannelListDialog owner;
	
	ChannelReloadRunnable(ChannelListDialog owner){this.owner = owner;}
	
	@Override
	public void run() {
		//load channels
		owner.loadChannels(owner.categoryIndex, true); 
	}
}
