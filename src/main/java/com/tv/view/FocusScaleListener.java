/*
 * Only the start callback acts, setting translation Z to 1; the end and repeat callbacks do
 * nothing.
 */
package com.tv.view;

import android.view.View;
import android.view.animation.Animation;

/**
 * Listens to FocusAnimator.scaleIn: the growing view is lifted above its neighbours, so the
 * enlarged item is drawn over them, without changing the order of its parent's children.
 */
class FocusScaleListener implements Animation.AnimationListener {
	final FocusAnimator owner;
	final View view;

	FocusScaleListener(FocusAnimator owner, View view) {
		this.owner = owner;
		this.view = view;
	}

	@Override
	public void onAnimationStart(Animation animation) {
		// setTranslationZ needs API 21 or later; a Z of 1 pixel draws the view over siblings with
		// a lower Z.
		view.setTranslationZ(1);
	}

	@Override
	public void onAnimationEnd(Animation animation) {
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
	}
}
