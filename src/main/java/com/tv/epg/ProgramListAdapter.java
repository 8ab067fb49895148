/*
 * Shows prepared strings as single-line text rows, and provides newRow, the row style the guide's
 * other adapters also use.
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
 * The guide's program rows ("HH:MM   title"), or the one loading or empty notice.
 */
public class ProgramListAdapter extends BaseAdapter {
	private final Context context;
	/**
	 * Rows show these strings as given; any formatting happens before they reach the adapter.
	 */
	private final List<String> items;

	public ProgramListAdapter(Context context, List<String> items) {
		this.context = context;
		this.items = items;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TextView row = convertView != null ? (TextView) convertView : newRow(context);
		row.setText(items.get(position));
		return row;
	}

	/**
	 * White text of size 22 in scaled pixels, with 10 by 6 pixel padding.
	 */
	static TextView newRow(Context context) {
		TextView row = new TextView(context);
		row.setTextSize(22);
		row.setTextColor(context.getResources().getColor(R.color.white));
		row.setPadding(10, 6, 10, 6);
		row.setSingleLine(true);
		return row;
	}
}
