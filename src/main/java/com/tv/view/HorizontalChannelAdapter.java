/*
 * Binds a list of channels to row views for a horizontal list, caching each row's child views in
 * an ItemHolder stored on the row's tag so recycled rows skip the lookups. Every bind sets the
 * name, asks the favourites database whether the channel is saved to show or hide the icon, and
 * then hides both number and icon when the channel has no number. The adapter reads the caller's
 * list directly, so counts and rows always follow its current contents.
 */
package com.tv.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.noname.livetv.R;
import com.tv.model.Channel;
import com.tv.model.ChannelDbHelper;

import java.util.List;

/**
 * Adapter for the horizontal channel list. Each row shows the channel number, a scrolling name and
 * a favourite icon.
 */
public class HorizontalChannelAdapter extends BaseAdapter {
	private Context mContext;
	
    private List<Channel> channels;

	public HorizontalChannelAdapter(Context context, List<Channel> channels) {
		this.mContext = context;
		// The list is kept by reference, not copied, so getCount and getView always see later
		// changes to it.
		this.channels = channels;
	}
    
	 public int getCount() {
	        return channels.size();
	    }

	    public Object getItem(int position) {
	        return channels.get(position);
	    }

	    public long getItemId(int position) {
	        // The row id is the position, so ids change whenever the list is reordered.
	        return position;
	    }
	    
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ItemHolder item = null;
		// A null convertView means there is no row to recycle: one is inflated with parent
		// supplying layout params but not attached, since the list attaches rows itself.
		if (convertView == null) {
			item = new ItemHolder(this);
			convertView = LayoutInflater.from(mContext).inflate(R.layout.tvonline_horizontial_list_item, parent, false);
			item.numberView = convertView.findViewById(R.id.channel_num);
			item.marqueeText = convertView.findViewById(R.id.channel_name);
			item.likeIcon = convertView.findViewById(R.id.favor);
			
			// Rows are made focusable so key navigation can land on each one.
			convertView.setFocusable(true);
		    // The holder is stored under the layout id as the tag key, and the recycled branch
		    // must read it back with the same key.
		    convertView.setTag(R.layout.tvonline_horizontial_list_item, item);
		} else {
			item = (ItemHolder) convertView.getTag(R.layout.tvonline_horizontial_list_item);
		}

		// Every field is set on every bind because a recycled row still shows the values of the
		// channel it held before.
		item.marqueeText.setText(channels.get(position).getChannelName());

		// pos records which position this recycled row now shows.
		item.pos = position;
		// The favourite lookup runs on every bind, so a change in the database shows up on the
		// next redraw.
		if (ChannelDbHelper.hasChannel(mContext, channels.get(position).getChannelId()))
			item.likeIcon.setVisibility(View.VISIBLE);
		else
			item.likeIcon.setVisibility(View.INVISIBLE);
		
		// 频道号为空时，隐藏频道号和收藏图标
		if (channels.get(position).getChannelNum() == null
				|| channels.get(position).getChannelNum().equals("")) {
			item.numberView.setVisibility(View.GONE);
			// This runs after the favourite check on purpose, so GONE here overrides whatever
			// visibility was set above.
			item.likeIcon.setVisibility(View.GONE);
		} else {
			// VISIBLE must be set again, since a recycled row may have been hidden by an earlier
			// channel that had no number.
			item.numberView.setVisibility(View.VISIBLE);
			item.numberView.setText(channels.get(position).getChannelNum());
		}

		return convertView;
	}

}
