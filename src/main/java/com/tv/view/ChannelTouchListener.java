/*
 * On touch down, clears the category list's focus, gives the channel list focus, hides both
 * selector images and leaves iconsHidden set, so later selections skip the visual updates.
 */
package com.tv.view;

import android.view.MotionEvent;
import android.view.View;

import com.noname.livetv.R;
import com.tv.TvActivity;

/**
 * Same as CategoryTouchListener, but hands focus to the channel list. It resets the name through
 * selectedChannelHolder.
 */
class ChannelTouchListener implements View.OnTouchListener {
    final ChannelListDialog owner;

    ChannelTouchListener(final ChannelListDialog listDialog) {
        this.owner = listDialog;
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            // Set before the focus calls, so focus listeners that check iconsHidden, like
            // CategoryFocusListener, skip their work during them.
            owner.iconsHidden = true;
            owner.categoryList.clearFocus();
            // Focusable is set before the requests because requestFocus fails on a non-focusable
            // view; requestFocusFromTouch also exits touch mode.
            owner.channelList.setFocusable(true);
            owner.channelList.requestFocus();
            owner.channelList.requestFocusFromTouch();
            owner.selectCategoryImage.setVisibility(View.GONE);
            owner.selectChannelImage.setVisibility(View.GONE);
            // When no channel holder is stored yet, nothing is recoloured.
            if (owner.selectedChannelHolder != null) {
                if (TvActivity.isDANHE()) {
                    owner.selectedChannelHolder.nameView.setTextColor(owner.mContext.getResources()
                            .getColor(R.color.white));
                } else {
                    TextViewStyler.applyTextColor(owner.selectedChannelHolder.nameView, "#FFFFFF");
                }
            }
        }
        // Returning false lets the touch continue to normal handling, so item clicks still fire.
        return false;
    }
}
