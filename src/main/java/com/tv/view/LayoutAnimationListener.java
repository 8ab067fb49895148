/*
 * Animation listener that sets the ChannelListDialog's keyEnabled flag to true when its animation
 * ends; start and repeat events are ignored.
 */
package com.tv.view;

import android.view.animation.Animation;

class LayoutAnimationListener implements Animation.AnimationListener {
	
	final ChannelListDialog channelList;

	LayoutAnimationListener(ChannelListDialog channelList) {
		this.channelList = channelList;
	}

	@Override
	public void onAnimationEnd(Animation animation) {
		channelList.keyEnabled = true;
	}

	@Override
	public void onAnimationRepeat(Animation animation) {

	}

	@Override
	public void onAnimationStart(Animation animation) {

	}
}
