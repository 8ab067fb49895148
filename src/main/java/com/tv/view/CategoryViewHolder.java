/*
 * Per-row holder for CategoryListAdapter: the row's name view and the list position it shows.
 */
package com.tv.view;

import android.widget.TextView;

public class CategoryViewHolder {
	final CategoryListAdapter adapter;
	
	public CategoryViewHolder(CategoryListAdapter adapter){
		this.adapter=adapter;
	}
	public TextView nameView;
	public int pos;
}
