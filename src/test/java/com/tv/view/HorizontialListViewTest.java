/*
 * Checks HorizontialListView filled by HorizontalChannelAdapter inside a Robolectric activity: the
 * rows it lays out, its D-pad handling and its touch handling. show builds the list each test
 * starts from and hooks listeners that append to clicks. key and touch send events straight to the
 * list's dispatch methods. key follows each event with run, while touch does not, so callers add
 * run themselves. The tests then assert on clicks and on the list's mCurrentX and mLeftViewIndex
 * fields.
 */
package com.tv.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.noname.livetv.R;
import com.tv.AppTest;
import com.tv.model.Channel;
import com.tv.model.ChannelDbHelper;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;

public class HorizontialListViewTest extends AppTest {

	/**
	 * Holds taps and long presses in arrival order. JUnit creates a new instance for each test, so
	 * every test starts with this list empty.
	 */
	List<Integer> clicks = new ArrayList<Integer>();
	/**
	 * Set by show and used by key and touch, so each test must call show first.
	 */
	HorizontialListView list;

	HorizontialListView show(int count) {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		List<Channel> channels = new ArrayList<Channel>();
		for (int i = 1; i <= count; i++) {
			Channel channel = new Channel();
			channel.setChannelId("c" + i);
			channel.setChannelName("频道" + i);
			// Channel 2 gets "0002", as the first test checks, and the last channel gets an empty
			// number.
			channel.setChannelNum(i == count ? "" : String.format("%04d", i));
			channels.add(channel);
		}
		// Marks c2 as a favourite, so row 2 shows its favor icon as VISIBLE while row 1 keeps it
		// INVISIBLE.
		ChannelDbHelper.addChannel(activity, "c2");
		list = new HorizontialListView(activity, null);
		list.setAdapter(new HorizontalChannelAdapter(activity, channels));
		// a click records the position its row shows
		list.setOnItemClickListener((parent, view, position, id) -> clicks.add(((ItemHolder) view.getTag(R.layout.tvonline_horizontial_list_item)).pos));
		// Long presses are stored negated so they can be told apart from taps in the same list.
		// Position 0 still records 0.
		list.setOnItemLongClickListener((parent, view, position, id) -> clicks.add(-position));
		activity.addContentView(list, new ViewGroup.LayoutParams(1280, 200));
		run(100);
		return list;
	}

	void key(int keyCode) {
		list.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
		run(50);
	}

	void touch(int action, float x, long downTime) {
		list.dispatchTouchEvent(MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), action, x, 100, 0));
	}

	@Test
	public void rowsShowNumberNameAndFavourite() {
		show(20);
		// Integer division counts the rows that fit whole, and one more row shows in part: rows
		// 200 wide would give 1280 / 200 + 1 = 7 children.
		assertEquals("1280 wide shows the rows that fit", 1280 / list.getChildAt(0).getWidth() + 1, list.getChildCount());
		View second = list.getChildAt(1);
		assertEquals("0002", ((TextView) second.findViewById(R.id.channel_num)).getText().toString());
		assertEquals("频道2", ((TextView) second.findViewById(R.id.channel_name)).getText().toString());
		assertEquals(View.VISIBLE, second.findViewById(R.id.favor).getVisibility());
		assertEquals(View.INVISIBLE, list.getChildAt(0).findViewById(R.id.favor).getVisibility());
	}

	@Test
	public void dpadMovesSelectionScrollsAtTheEdgeAndOkClicks() {
		show(20);
		key(KeyEvent.KEYCODE_DPAD_RIGHT);
		key(KeyEvent.KEYCODE_DPAD_RIGHT);
		key(KeyEvent.KEYCODE_ENTER);
		key(KeyEvent.KEYCODE_DPAD_LEFT);
		key(KeyEvent.KEYCODE_DPAD_CENTER);
		assertEquals("[2, 1]", clicks.toString());
		// The last child is only partly shown, so this is the last whole row. Moving right from it
		// scrolls by exactly one row width.
		View edge = list.getChildAt(list.getChildCount() - 2);
		edge.requestFocus();
		int width = edge.getWidth();
		key(KeyEvent.KEYCODE_DPAD_RIGHT);
		assertEquals(width, list.mCurrentX);
		assertEquals(0, list.mLeftViewIndex);
		key(KeyEvent.KEYCODE_ENTER);
		assertEquals("[2, 1, 2]", clicks.toString());
	}

	@Test
	public void dragScrollsTapClicksAndLongPress() {
		show(20);
		long down = SystemClock.uptimeMillis();
		touch(MotionEvent.ACTION_DOWN, 400, down);
		touch(MotionEvent.ACTION_MOVE, 500, down);
		touch(MotionEvent.ACTION_MOVE, 700, down);
		touch(MotionEvent.ACTION_UP, 700, down);
		run(50);
		// The finger moved right while the list was at its start, so nothing may scroll.
		assertEquals("no drag before the first row", 0, list.getChildAt(0).getLeft());
		down = SystemClock.uptimeMillis();
		touch(MotionEvent.ACTION_DOWN, 600, down);
		touch(MotionEvent.ACTION_MOVE, 500, down);
		touch(MotionEvent.ACTION_MOVE, 400, down);
		touch(MotionEvent.ACTION_UP, 400, down);
		run(50);
		// The finger moved 200 px left. The assert asks only for more than 100 px of scroll.
		assertTrue("dragged " + list.mCurrentX, list.mCurrentX > 100);
		View second = list.getChildAt(1);
		float x = second.getLeft() + second.getWidth() / 2;
		down = SystemClock.uptimeMillis();
		touch(MotionEvent.ACTION_DOWN, x, down);
		touch(MotionEvent.ACTION_UP, x, down);
		run(400);
		assertEquals("a tap clicks the row under it", 1, clicks.size());
		assertEquals(list.mLeftViewIndex + 2, (int) clicks.get(0));
		down = SystemClock.uptimeMillis();
		// Without an ACTION_UP before run(800), the press is held long enough to count as a long
		// press.
		touch(MotionEvent.ACTION_DOWN, x, down);
		run(800);
		touch(MotionEvent.ACTION_UP, x, down);
		assertEquals(-(list.mLeftViewIndex + 2), (int) clicks.get(1));
	}
}
