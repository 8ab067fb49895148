package com.tv.view;

import android.widget.ImageView;
import android.widget.TextView;

import com.tv.view.whell.MarqueeTextView;

/**
 * Holds the views of one ChannelListAdapter2 row, plus the row position in pos.
 */
public class ItemHolder {
    public ImageView likeIcon;
    public TextView nameView;
    public MarqueeTextView marqueeText;
    public int pos;

    final ChannelListAdapter2 owner;

    public ItemHolder(ChannelListAdapter2 channelListAdapter2) {
        this.owner = channelListAdapter2;
    }
}
