/*
 * Sizes, places and animates the channel highlight image of the dialog that belongs to the given
 * ChannelLoadTask, around the channel list's selected row.
 */
package com.tv.view;

import android.widget.RelativeLayout;

import com.noname.livetv.R;

class SelectedLayoutTask implements Runnable {
    final ChannelLoadTask owner;

    SelectedLayoutTask(final ChannelLoadTask channelLoadTask) {
        this.owner = channelLoadTask;
    }

    @Override
    public void run() {
        float dip1 = owner.dialog.mContext.getResources().getDimension(R.dimen.dip1);

        // The image gets the row width plus 30 dip by 110 dip, placed 260 dip from the left. With
        // dip1 = 2 px and a 200 px row, that is 260 x 220 px at left margin 520. With no selected
        // row the old layout is kept, but animateExpand still runs.
        if (owner.dialog.channelList.getSelectedView() != null) {
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(owner.dialog.channelList.getSelectedView().getWidth() + (int) (30 * dip1), (int) (110 * dip1));
            layoutParams.leftMargin = (int) (260 * dip1);
            layoutParams.topMargin = 0;
            owner.dialog.selectChannelImage.setLayoutParams(layoutParams);
        }

        owner.dialog.focusAnimator.animateExpand(owner.dialog.channelList.getSelectedView(), owner.dialog.channelList.getSelectedView()
                , owner.dialog.selectChannelImage, owner.dialog.channelListParent);

    }
}
