/*
 * A SeekBar that sets its two tint colours once, in the constructor, from app colour resources.
 */
package com.tv.epg;

import android.content.Context;
import android.content.res.ColorStateList;
import android.util.AttributeSet;
import android.widget.SeekBar;

import com.noname.livetv.R;

/**
 * The play controller's seek bar: the played part in yellow, the buffered part in white.
 */
public class ColoredSeekBar extends SeekBar {

	/**
	 * Only the two-argument constructor exists, the one layout inflation uses; the tint list
	 * setters need API 21 or later.
	 */
	public ColoredSeekBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		setProgressTintList(ColorStateList.valueOf(context.getResources().getColor(R.color.vod_yellow)));
		setSecondaryProgressTintList(ColorStateList.valueOf(context.getResources().getColor(R.color.white)));
	}
}
