/*
 * Holds one channel row's name view, like icon and position for the adapter that made it.
 */
package com.tv.view;

import android.widget.ImageView;
import android.widget.TextView;

public class ChannelViewHolder {
	
	final ChannelListAdapter owner;
	
	public TextView nameView;
	public int pos;
	public ImageView likeIcon;
	
	public ChannelViewHolder(ChannelListAdapter owner) {
		this.owner = owner;
	}
}
