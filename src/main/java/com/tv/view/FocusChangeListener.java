/*
 * Moves the selection highlight of a ChannelListDialog between its category and channel lists when
 * the watched view gains or loses focus. It does nothing while the dialog's iconsHidden flag is
 * set. On gaining focus it shows the channel highlight image and expands it through the dialog's
 * focusAnimator. On losing focus it hides that image, collapses back toward the category list and
 * resets the selected channel name to white.
 */
package com.tv.view;

import android.view.View;

import com.noname.livetv.R;
import com.tv.TvActivity;

class FocusChangeListener implements View.OnFocusChangeListener {
    final ChannelListDialog owner;

    FocusChangeListener(final ChannelListDialog listDialog) {
        this.owner = listDialog;
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        if (owner.iconsHidden) {
            return;
        }
        if (hasFocus) {

            owner.selectChannelImage.setVisibility(View.VISIBLE);
            owner.focusAnimator.animateExpandWithEnd(owner.categoryList.getSelectedView(), owner.channelList.getSelectedView()
                    , owner.selectChannelImage, owner.channelListParent);
        } else {
            owner.selectChannelImage.setVisibility(View.GONE);
            owner.focusAnimator.animateCollapse(owner.channelList.getSelectedView(), owner.categoryList.getSelectedView(),
                    owner.selectCategoryImage, owner.channelListParent, owner.categoryListParent);
            if (owner.selectedChannelHolder != null) {
                // The white comes from the colour resource when TvActivity.isDANHE() is true.
                // Otherwise it is set through TextViewStyler, which also clears any gradient
                // shader.
                if (TvActivity.isDANHE()) {
                    owner.selectedChannelHolder.nameView.setTextColor(owner.mContext.getResources()
                            .getColor(R.color.white));
                } else {
                    TextViewStyler.applyTextColor(owner.selectedChannelHolder.nameView, "#FFFFFF");
                }
            }
        }
    }

}
