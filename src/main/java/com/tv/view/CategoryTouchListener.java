/*
 * Reacts only to ACTION_DOWN, moving focus from the channel list to the category list and clearing
 * the selector visuals held in ChannelListDialog's shared state.
 */
package com.tv.view;

import android.view.MotionEvent;
import android.view.View;

import com.noname.livetv.R;
import com.tv.TvActivity;

/**
 * On touch down, hands focus to the category list and hides both selector images. iconsHidden
 * stays set afterwards, which stops FocusChangeListener from redrawing them.
 */
class CategoryTouchListener implements View.OnTouchListener {
    final ChannelListDialog owner;

    CategoryTouchListener(final ChannelListDialog listDialog) {
        this.owner = listDialog;
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            owner.iconsHidden = true;
            owner.channelList.clearFocus();
            // setFocusable comes first because requestFocus fails on a view that isn't focusable;
            // requestFocusFromTouch leaves touch mode so focus can still land there.
            owner.categoryList.setFocusable(true);
            owner.categoryList.requestFocus();
            owner.categoryList.requestFocusFromTouch();
            owner.selectCategoryImage.setVisibility(View.GONE);
            owner.selectChannelImage.setVisibility(View.GONE);
            // The selected name goes back to plain white, undoing CategorySelectedListener's
            // highlight in the same style branch it used.
            if (owner.selectedCategoryHolder != null) {
                if (TvActivity.isDANHE()) {
                    owner.selectedCategoryHolder.nameView.setTextColor(owner.mContext.getResources()
                            .getColor(R.color.white));
                } else {
                    TextViewStyler.applyTextColor(owner.selectedCategoryHolder.nameView, "#FFFFFF");

                }
            }

        }
        // Returning false leaves the touch to normal handling, so list clicks still arrive.
        return false;
    }
}
