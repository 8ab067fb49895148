/*
 * Shows the guide's dates as two-line centred cells, pairing each date with the weekday at the
 * same index.
 */
package com.tv.epg;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

/**
 * The guide's seven dates: each cell shows its weekday over its "MM-DD".
 */
public class DateListAdapter extends BaseAdapter {
	private final Context context;
	/**
	 * dates and weekDays are parallel lists; weekDays must be at least as long as dates, or
	 * getView throws.
	 */
	private final List<String> dates;
	private final List<String> weekDays;

	public DateListAdapter(Context context, List<String> dates, List<String> weekDays) {
		this.context = context;
		this.dates = dates;
		this.weekDays = weekDays;
	}

	@Override
	public int getCount() {
		return dates.size();
	}

	@Override
	public Object getItem(int position) {
		return dates.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Rows from ProgramListAdapter.newRow are single-line, so the line limit is lifted here
		// for the two-line text.
		TextView cell = convertView != null ? (TextView) convertView : ProgramListAdapter.newRow(context);
		cell.setSingleLine(false);
		cell.setGravity(Gravity.CENTER);
		cell.setText(weekDays.get(position) + "\n" + dates.get(position));
		return cell;
	}
}
