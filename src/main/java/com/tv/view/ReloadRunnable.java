package com.tv.view;

/**
 * Posted task that reapplies the gradient style to owner.bufferContent.
 */
class ReloadRunnable implements Runnable {

	final SettingListDialog owner;

	ReloadRunnable(SettingListDialog paramTVOnlineChannelList) {
		this.owner = paramTVOnlineChannelList;
	}

	@Override
	public void run() {
		TextViewStyler.applyGradient(owner.bufferContent);
	}
}
