/*
 * Loads the channels of a clicked category into ChannelListDialog, making the same loadChannels
 * call with true that ChannelReloadRunnable makes for the current index.
 */
package com.tv.view;

import android.view.View;
import android.widget.AdapterView;

class CategoryClickListener implements AdapterView.OnItemClickListener {
    final ChannelListDialog owner;

    CategoryClickListener(final ChannelListDialog listDialog) {
        this.owner = listDialog;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // categoryIndex is set before loadChannels, so it already names the clicked category.
        owner.categoryIndex = position;
        owner.loadChannels(position, true);

    }
}
