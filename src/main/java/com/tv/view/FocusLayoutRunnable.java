/*
 * Sizes the dialog's selectChannelImage from the channel list's selected row: that row's width
 * plus 30 units wide, 110 units tall, with a 260-unit left margin, where one unit is the dip1
 * dimension.
 */
package com.tv.view;

import android.widget.RelativeLayout;

import com.noname.livetv.R;

class FocusLayoutRunnable implements Runnable {
	
	final ChannelListDialog channelList;

	FocusLayoutRunnable(ChannelListDialog channelList) {
		this.channelList = channelList;
	}

	@Override
	public void run() {
		float density = channelList.mContext.getResources().getDimension(R.dimen.dip1);
		RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(channelList.channelList.getSelectedView().getWidth() + (int) (30.0f * density), (int) (110.0f * density));
		param.leftMargin = (int) (260.0f * density);
		channelList.selectChannelImage.setLayoutParams(param);
	}
}
