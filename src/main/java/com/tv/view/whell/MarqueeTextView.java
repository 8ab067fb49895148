/*
 * Turns a TextView into a single-line marquee that repeats without end (limit -1) and is marked
 * selected, and reports itself as focused at all times, so the text keeps scrolling whichever view
 * holds real focus.
 */
package com.tv.view.whell;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A one-line TextView whose text, when too long, keeps scrolling sideways, with or without focus.
 */
public class MarqueeTextView extends TextView {

	public MarqueeTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setSingleLine(true);
		setEllipsize(TextUtils.TruncateAt.MARQUEE);
		setMarqueeRepeatLimit(-1);
		setSelected(true);
	}

	@Override
	public boolean isFocused() {
		// Answering true here keeps the marquee running when key focus is on another view.
		return true;
	}
}
