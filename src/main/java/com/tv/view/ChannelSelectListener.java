/*
 * Keeps the owning ChannelListDialog's selection state current and moves its highlight as the
 * channel list's selection changes. On each selection, the old selected row view and holder become
 * the previous ones and the new row takes their place. It then recolors the old and new channel
 * names and sizes the highlight image to the new row. When a previous row exists and the highlight
 * is shown, it asks the owner's FocusAnimator to move the highlight from the old row to the new
 * one. The row view must carry a ChannelViewHolder tagged under the item layout id.
 */
package com.tv.view;

import android.view.View;
import android.widget.AdapterView;
import android.widget.RelativeLayout;

import com.noname.livetv.R;
import com.tv.TvActivity;

class ChannelSelectListener implements AdapterView.OnItemSelectedListener{
	final ChannelListDialog owner;
	
	ChannelSelectListener(ChannelListDialog owner){this.owner = owner;}
		
		@Override
		public void onItemSelected(AdapterView<?> parent, View view, int position,
				long id) {
			// A null row view leaves every owner field as it was, so the previous and selected
			// pairs stay in step.
			if(view ==null)
				return;	
			// The order matters. The selected holder and view become the previous ones before the
			// selected fields take the new row.
			owner.previousChannelHolder = owner.selectedChannelHolder;
			// The cast throws if the tag under this layout id is missing or is not a
			// ChannelViewHolder, and the name recoloring below would then fail.
			owner.selectedChannelHolder = (ChannelViewHolder)view.getTag(R.layout.tvonline_new_channel_chnanellist_item);
			owner.previousChannelView = owner.selectedChannelView;
			owner.selectedChannelView = view;
			// With icons hidden only the selection fields change, with no recoloring, resizing or
			// animation.
			if(!owner.iconsHidden){
				// In both branches the new row is highlighted only while the list itself has
				// focus; otherwise it is set white like the old row.
				if(TvActivity.isDANHE()){
					//set previously selected item back to white
					if(owner.previousChannelHolder!=null) owner.previousChannelHolder.nameView.setTextColor(owner.mContext.getResources().getColor(R.color.white));			
					//set focused item's color yellow
					if(owner.channelList.hasFocus())
						owner.selectedChannelHolder.nameView.setTextColor(owner.mContext.getResources().getColor(R.color.vod_yellow));
					else
						owner.selectedChannelHolder.nameView.setTextColor(owner.mContext.getResources().getColor(R.color.white));
				}else{
					//set previously selected item back to white
					if(owner.previousChannelHolder!=null)
						TextViewStyler.applyTextColor(owner.previousChannelHolder.nameView, "#FFFFFF");
					//highlight the focused item
					if(owner.channelList.hasFocus())
						TextViewStyler.applyGradient(owner.selectedChannelHolder.nameView);
					else
						TextViewStyler.applyTextColor(owner.selectedChannelHolder.nameView, "#FFFFFF");
				}
				
				// Sizes are multiples of dip1, so they scale with the screen. For example, with
				// dip1 = 2 px and a 400 px row, the image is 460 x 220 with a 520 px left margin.
				float dip1 = owner.mContext.getResources().getDimension(R.dimen.dip1);	
				int width = owner.selectedChannelView.getWidth() + ((int)(30*dip1));		
				int height = (int) (110 * dip1);	
				RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(width, height);
				//set left margin
				layoutParams.leftMargin =( int) (260*dip1);			
				owner.selectChannelImage.setLayoutParams(layoutParams);
				
				// The first selection has no previous row, so it only resizes the image and runs
				// no move animation.
				if(owner.previousChannelView!=null) {
					if(owner.selectChannelImage.getVisibility()==View.VISIBLE)
					owner.focusAnimator.animateExpand(owner.previousChannelView, owner.selectedChannelView, owner.selectChannelImage, owner.channelListParent);
				}
			}
		}
		
		@Override
		public void onNothingSelected(AdapterView<?> parent) {
		}	
	}
