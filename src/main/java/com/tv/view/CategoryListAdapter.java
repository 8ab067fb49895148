/*
 * Adapter that shows each Category from the given list as one row. It inflates a new row only when
 * no recycled view is passed in, and otherwise reuses the CategoryViewHolder stored in the row's
 * tag. The reserved names lookback, favorlist and localProgram are shown as fixed Chinese labels,
 * and each bind records the row's position in its holder.
 */
package com.tv.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.noname.livetv.R;
import com.tv.model.Category;

import java.util.List;

public class CategoryListAdapter extends BaseAdapter {
	
	private List<Category> items;
	private Context mContext;
	
	public CategoryListAdapter(Context context, List<Category> categorys){
		this.mContext=context;
		this.items=categorys;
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
			
			CategoryViewHolder subHolder;
			if (convertView == null) {
				subHolder = new CategoryViewHolder(this);
				convertView = LayoutInflater.from(mContext).inflate(R.layout.tvonline_new_channel_catolist_item, parent, false);
				subHolder.nameView = convertView.findViewById(R.id.cato_name);
				// The holder is keyed by the layout id so CategorySelectedListener can read it back
				// with the same key.
				convertView.setTag(R.layout.tvonline_new_channel_catolist_item, subHolder);
				convertView.setFocusable(false);
			} else {
				subHolder = (CategoryViewHolder) convertView.getTag(R.layout.tvonline_new_channel_catolist_item);
			}
			
			// getName must not return null, since equals is called on it; any other name is shown
			// unchanged.
			String name = items.get(position).getName();
			if (name.equals("lookback")) {
				name = "电视回看";
			} else if (name.equals("favorlist")) {
				name = "喜爱频道";
			} else if (name.equals("localProgram")) {
				name = "本地频道";
			}
			subHolder.nameView.setText(name);
			// pos is rewritten on every bind, so a reused row's holder always names the position
			// it now shows.
			subHolder.pos = position;

			return convertView;
	}

}
