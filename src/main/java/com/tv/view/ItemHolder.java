package com.tv.view;

import android.widget.ImageView;
import android.widget.TextView;

import com.tv.view.whell.MarqueeTextView;

/**
 * Holds the views of one HorizontalChannelAdapter row, plus the row position in pos.
 */
public class ItemHolder {
    public ImageView likeIcon;
    public TextView numberView;
    public MarqueeTextView marqueeText;
    public int pos;

    final HorizontalChannelAdapter owner;

    public ItemHolder(HorizontalChannelAdapter owner) {
        this.owner = owner;
    }
}
