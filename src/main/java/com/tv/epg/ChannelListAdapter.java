/*
 * Supplies one text row per guide channel, reusing a recycled row or making one in
 * ProgramListAdapter's row style, and colours the row that matches selectedPosition.
 */
package com.tv.epg;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.noname.livetv.R;

import java.util.List;

/**
 * The guide's channel list; the selected channel shows in yellow. With numbered, each row starts
 * with its number.
 */
public class ChannelListAdapter extends BaseAdapter {
	private final Context context;
	private final List<EpgChannel> channels;
	private final boolean numbered;
	/**
	 * -1 matches no row, so nothing is highlighted until setSelectedPosition is called.
	 */
	private int selectedPosition = -1;

	public ChannelListAdapter(Context context, List<EpgChannel> channels, boolean numbered) {
		this.context = context;
		this.channels = channels;
		this.numbered = numbered;
	}

	/**
	 * Only stores the index; callers must call notifyDataSetChanged for rows to repaint.
	 */
	public void setSelectedPosition(int position) {
		selectedPosition = position;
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
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// convertView is cast to TextView, which holds because this adapter only ever creates
		// TextView rows.
		TextView row = convertView != null ? (TextView) convertView : ProgramListAdapter.newRow(context);
		// Example: with numbered, position 0 of a channel shown as "News" reads "1  News"; the
		// number is one-based.
		row.setText((numbered ? (position + 1) + "  " : "") + channels.get(position).getDisplayName());
		row.setTextColor(context.getResources().getColor(
				position == selectedPosition ? R.color.vod_yellow : R.color.white));
		return row;
	}
}
