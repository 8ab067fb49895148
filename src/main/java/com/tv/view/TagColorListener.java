package com.tv.view;

import android.animation.Animator;
import android.view.View;

import com.noname.livetv.R;
import com.tv.TvActivity;

class TagColorListener implements Animator.AnimatorListener {

	
	final FocusAnimator owner;

	final View tagView;

	TagColorListener(FocusAnimator paramFocusAnimator, View paramView) {
		this.owner = paramFocusAnimator;
		tagView = paramView;
	}

	@Override
	public void onAnimationCancel(Animator arg0) {

	}

	/**
	 * When the focus animation ends, the row's name is recoloured: yellow resource under isDANHE,
	 * otherwise the gradient. Views without the holder tag keyed by the item layout are skipped.
	 */
	@Override
	public void onAnimationEnd(Animator arg0) {
		ChannelViewHolder handler = (ChannelViewHolder) tagView
				.getTag(R.layout.tvonline_new_channel_chnanellist_item);
		if (handler != null) {
			if(TvActivity.isDANHE()){
				handler.nameView.setTextColor(owner.mContext.getResources().getColor(R.color.vod_yellow));
			}
			else TextViewStyler.applyGradient(handler.nameView);
		}
	}

	@Override
	public void onAnimationRepeat(Animator arg0) {

	}

	@Override
	public void onAnimationStart(Animator arg0) {

	}

}
