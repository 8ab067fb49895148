/*
 * Animation callback for a ChannelInfoBar. When the hide animation ends, it sets both the bar
 * layout and the static ChannelInfoBar instance to GONE. Start and repeat events are ignored.
 */
package com.tv.view;

import android.view.View;
import android.view.animation.Animation;

class HideAnimationListener implements Animation.AnimationListener {
    final ChannelInfoBar infoBar;

    HideAnimationListener(final ChannelInfoBar infoBar) {
        this.infoBar = infoBar;
    }

    @Override
    public void onAnimationStart(Animation animation) { }

    @Override
    public void onAnimationEnd(Animation animation) {
        infoBar.barLayout.setVisibility(View.GONE);
        ChannelInfoBar.instance.setVisibility(View.GONE);
    }

    @Override
    public void onAnimationRepeat(Animation animation){ }
}
