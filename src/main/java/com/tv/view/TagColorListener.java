/*
 * When a focus animation ends, it recolours the name of the row whose holder is stored on tagView
 * under the channel item layout id. TvActivity.isDANHE() selects a yellow color resource;
 * otherwise TextViewStyler applies its gradient. Cancel, repeat and start do nothing.
 */
package com.tv.view;

import android.animation.Animator;
import android.view.View;

import com.noname.livetv.R;
import com.tv.TvActivity;

class TagColorListener implements Animator.AnimatorListener {

	
	final FocusAnimator owner;

	final View tagView;

	TagColorListener(FocusAnimator owner, View tagView) {
		this.owner = owner;
		this.tagView = tagView;
	}

	@Override
	public void onAnimationCancel(Animator arg0) {

	}

	@Override
	public void onAnimationEnd(Animator arg0) {
		ChannelViewHolder holder = (ChannelViewHolder) tagView
				.getTag(R.layout.tvonline_new_channel_chnanellist_item);
		// A view without a holder in that tag is left unchanged.
		if (holder != null) {
			if(TvActivity.isDANHE()){
				holder.nameView.setTextColor(owner.mContext.getResources().getColor(R.color.vod_yellow));
			}
			else TextViewStyler.applyGradient(holder.nameView);
		}
	}

	@Override
	public void onAnimationRepeat(Animator arg0) {

	}

	@Override
	public void onAnimationStart(Animator arg0) {

	}

}
