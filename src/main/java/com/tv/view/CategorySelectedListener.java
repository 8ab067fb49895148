/*
 * Tracks the selected category row in ChannelListDialog's shared fields and, unless icons are
 * hidden, recolours the old and new names and slides the selector image between them. The
 * colouring depends on TvActivity.isDANHE: plain resource colours, or TextViewStyler's white and
 * gradient.
 */
package com.tv.view;

import android.util.Log;
import android.view.View;
import android.widget.AdapterView;

import com.noname.livetv.R;
import com.tv.TvActivity;

/**
 * Moves the category highlight to the newly selected row.
 */
class CategorySelectedListener implements AdapterView.OnItemSelectedListener {
	
	final ChannelListDialog channelList;

	CategorySelectedListener(ChannelListDialog channelList) {
		this.channelList = channelList;
	}

	@Override
	public void onItemSelected(AdapterView<?> adapter, View view, int position, long id) {
		Log.d("NewChannelList", "onItemSelected:"+position);
		// Stored first, so categoryIndex follows the selection even while icons are hidden.
		channelList.categoryIndex = position;
		
		// The selected category holder and view shift into the previous fields before being
		// replaced. That way the previous fields always hold the last selection.
		channelList.previousCategoryHolder = channelList.selectedCategoryHolder;
		// CategoryListAdapter.getView stores the holder under this layout id. A view without that
		// tag gives null, and the log below throws.
		channelList.selectedCategoryHolder = (CategoryViewHolder) view.getTag(R.layout.tvonline_new_channel_catolist_item);
		
		channelList.previousCategoryView = channelList.selectedCategoryView;
		channelList.selectedCategoryView = view;

		Log.d("NewChannelList", "onItemSelected:"+channelList.selectedCategoryHolder.pos);
		
		// While icons are hidden, only the indices and references update. Nothing is recoloured
		// and nothing is moved.
		if (channelList.iconsHidden)
			return;

		// The first selection has no previous holder, so only the new name is coloured.
		if (TvActivity.isDANHE()) {
			if (channelList.previousCategoryHolder!=null)
				channelList.previousCategoryHolder.nameView.setTextColor(channelList.mContext.getResources().getColor(R.color.white));
			// Reselecting the same row makes previous equal selected; it turns white, then this
			// later call colours it again.
			channelList.selectedCategoryHolder.nameView.setTextColor(channelList.mContext.getResources().getColor(R.color.vod_yellow));
		}
		else
		{
			if (channelList.previousCategoryHolder!=null) TextViewStyler.applyTextColor(channelList.previousCategoryHolder.nameView, "#FFFFFF");
			TextViewStyler.applyGradient(channelList.selectedCategoryHolder.nameView);
		}
		
		// previousCategoryView is null on the first selection, so nothing moves then.
		if (channelList.previousCategoryView != null && channelList.selectCategoryImage.getVisibility() == View.VISIBLE) {
			// Runs only while the selector image is visible, which CategoryFocusListener ties to
			// the category list holding focus.
			channelList.focusAnimator.animateExpand(channelList.previousCategoryView, channelList.selectedCategoryView, channelList.selectCategoryImage, channelList.categoryListParent);
		}
	}

	/**
	 * Nothing is cleared when selection is lost, so the selected fields keep the last row.
	 */
	@Override
	public void onNothingSelected(AdapterView<?> adapter) {

	}
}
