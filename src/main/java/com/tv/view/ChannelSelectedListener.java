package com.tv.view;

import android.util.Log;
import android.view.View;
import android.widget.AdapterView;

import com.noname.livetv.R;
import com.tv.TvActivity;

/**
 * Moves the category highlight to the newly selected row.
 */
class ChannelSelectedListener implements AdapterView.OnItemSelectedListener {
	
	final ChannelListDialog channelList;

	ChannelSelectedListener(ChannelListDialog channelList) {
		this.channelList = channelList;
	}

	@Override
	public void onItemSelected(AdapterView<?> adapter, View view, int position, long id) {
		Log.d("NewChannelList", "onItemSelected:"+position);
		channelList.categoryIndex = position;
		
		// The previous category holder and view shift into the channel fields before being
		// replaced. That way the channel fields always hold the last selection.
		channelList.channelItemHandler = channelList.categoryItemHandler;
		// CategoryListAdapter.getView stores the holder under this layout id. A view without that
		// tag gives null, and the log below throws.
		channelList.categoryItemHandler = (CategoryViewHolder) view.getTag(R.layout.tvonline_new_channel_catolist_item);
		
		channelList.channelFocusView = channelList.categoryFocusView;
		channelList.categoryFocusView = view;

		Log.d("NewChannelList", "onItemSelected:"+channelList.categoryItemHandler.pos);
		
		// While icons are hidden, only the indices and references update. Nothing is recoloured
		// and nothing is moved.
		if (channelList.iconsHidden)
			return;

		if (TvActivity.isDANHE()) {
			if (channelList.channelItemHandler!=null)
				channelList.channelItemHandler.nameView.setTextColor(channelList.mContext.getResources().getColor(R.color.white));
			channelList.categoryItemHandler.nameView.setTextColor(channelList.mContext.getResources().getColor(R.color.vod_yellow));
		}
		else
		{
			if (channelList.channelItemHandler!=null) TextViewStyler.applyTextColor(channelList.channelItemHandler.nameView, "#FFFFFF");
			TextViewStyler.applyGradient(channelList.categoryItemHandler.nameView);
		}
		
		// channelFocusView is null on the first selection, so nothing moves then.
		if (channelList.channelFocusView != null && channelList.selectCategoryImage.getVisibility() == View.VISIBLE) {
			channelList.focusAnimator.animateExpand(channelList.channelFocusView, channelList.categoryFocusView, channelList.selectCategoryImage, channelList.categoryListParent);
		}
	}

	@Override
	public void onNothingSelected(AdapterView<?> adapter) {

	}
}
