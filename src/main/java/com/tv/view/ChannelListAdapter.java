/*
 * Adapts a list of Channel objects to recycled list rows that show the channel number and name,
 * plus a like icon for channels that ChannelDbHelper reports as stored. getView inflates a row
 * only when no recycled view is given. It keeps that row's views in a ChannelViewHolder tagged on
 * the row, and on every call it rebinds text, position and icon.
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

public class ChannelListAdapter extends BaseAdapter {

    private Context mContext;

    private List<Channel> channels;

    public ChannelListAdapter(Context context, List<Channel> channels) {
        this.mContext = context;
        this.channels = channels;
    }

    /**
     * Only the reference is swapped. No change notification is sent from here, so shown rows keep
     * their old data until the list redraws.
     */
    public void setChannels(List<Channel> channels) {
        this.channels = channels;

    }

    @Override
    public int getCount() {
        return channels.size();
    }

    @Override
    public Object getItem(int position) {
        return channels.get(position);
    }

    @Override
    public long getItemId(int position) {

        // The id is the row position, so ids follow list order rather than channel identity.
        return position;
    }

    @Override
    public View getView(int pos, View root, ViewGroup parent) {
        ChannelViewHolder viewHolder;

        if (root == null) {
            viewHolder = new ChannelViewHolder(this);
            root = LayoutInflater.from(mContext).inflate(R.layout.tvonline_new_channel_chnanellist_item, parent, false);

            viewHolder.nameView = root.findViewById(R.id.channel_name);
            viewHolder.likeIcon = root.findViewById(R.id.like);
            // The holder is stored under the layout id as key, and recycled rows read it back with
            // the same key in the else branch.
            root.setTag(R.layout.tvonline_new_channel_chnanellist_item, viewHolder);
            root.setFocusable(false);
        } else {
            viewHolder = (ChannelViewHolder) root.getTag(R.layout.tvonline_new_channel_chnanellist_item);
        }

        // The number and name are joined by two spaces: channel 5 named "News" shows "5  News".
        viewHolder.nameView.setText(channels.get(pos).getChannelNum() + "  " + channels.get(pos).getChannelName());
        viewHolder.pos = pos;
        // The database is queried on every bind. A stored channel shows the icon and gets a
        // minimum width of 8 ems; any other channel hides the icon (GONE, taking no space) and
        // gets 1 em.
        if (ChannelDbHelper.hasChannel(mContext, channels.get(pos).getChannelId())) {
            viewHolder.likeIcon.setVisibility(View.VISIBLE);
            viewHolder.nameView.setMinEms(8);
        } else {
            viewHolder.likeIcon.setVisibility(View.GONE);
            viewHolder.nameView.setMinEms(1);
        }
        return root;
    }

}
