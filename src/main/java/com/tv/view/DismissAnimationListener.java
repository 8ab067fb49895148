/*
 * Dismisses the owning ChannelListDialog when the animation it listens to ends.
 */
package com.tv.view;

import android.view.animation.Animation;

class DismissAnimationListener implements Animation.AnimationListener{
	final ChannelListDialog owner;
	
	DismissAnimationListener(ChannelListDialog owner){this.owner = owner;}
	
	@Override
	public void onAnimationEnd(Animation arg0) {
		// Dismissal waits for the animation to end so the dialog stays visible while it plays.
		owner.dismiss();	
	}
	@Override
	public void onAnimationRepeat(Animation animation) {
	}
	@Override
	public void onAnimationStart(Animation animation) {
	}	
}
