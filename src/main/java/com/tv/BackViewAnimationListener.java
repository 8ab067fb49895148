/*
 * Listens to an animation and hides the activity's back view once it ends.
 */
package com.tv;

import android.view.View;
import android.view.animation.Animation;

class BackViewAnimationListener implements Animation.AnimationListener
{
	final TvActivity activity;
	
	BackViewAnimationListener(TvActivity activity)
	{
		this.activity = activity;
	}
	
	public void onAnimationStart(Animation pAnimation)
	{
		
	}
	
	public void onAnimationRepeat(Animation pAnimation)
	{
		
	}
	
	public void onAnimationEnd(Animation pAnimation)
	{
		// GONE, unlike INVISIBLE, also frees the space the view held in the layout.
		activity.backView.setVisibility(View.GONE);
	}
}
