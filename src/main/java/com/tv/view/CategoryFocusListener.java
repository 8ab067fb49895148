/*
 * Shows the category selector image while the category list has focus and hides it when focus
 * leaves, through ChannelListDialog's shared fields.
 */
package com.tv.view;

import android.view.View;

class CategoryFocusListener implements View.OnFocusChangeListener{
	
	final ChannelListDialog channelList;
	
	CategoryFocusListener(ChannelListDialog channelList){
		this.channelList=channelList;
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		// The category highlight follows focus only while icons are shown. With icons hidden, its
		// visibility is left as it is.
		if (channelList.iconsHidden){
		}else{	
			// The view argument is ignored; only hasFocus decides.
			if(hasFocus){
				channelList.selectCategoryImage.setVisibility(View.VISIBLE);
			}else{
				channelList.selectCategoryImage.setVisibility(View.GONE);
			}
		}
	}
}
