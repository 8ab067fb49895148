/*
 * Forwards a channel list click to ChannelListDialog.handleChannelClick with the clicked position.
 * On touch, ChannelTouchListener gives the list focus at touch down, before the click arrives.
 */
package com.tv.view;

import android.view.View;
import android.widget.AdapterView;

class ChannelClickListener implements AdapterView.OnItemClickListener {
    final ChannelListDialog owner;

    ChannelClickListener(final ChannelListDialog listDialog) {
        this.owner = listDialog;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {

        // Clicks are ignored unless the channel list holds focus, e.g. when focus is still on the
        // category list.
        if (owner.channelList.hasFocus()) {

            // 设置选中频道
            owner.handleChannelClick(position);
        }
    }
}
