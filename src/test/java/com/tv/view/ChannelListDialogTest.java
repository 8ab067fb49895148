/*
 * Opens ChannelListDialog from a started TvActivity with ENTER and steers it with key presses sent
 * to the activity. It checks the category and channel lists, wrap-around, playing a channel, the
 * lookback row, favourites kept through ChannelDbHelper and the local category for the located
 * region. Keys are accepted only once keyEnabled turns true after the slide-in, so every test
 * waits for that inside open before pressing anything.
 */
package com.tv.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.noname.livetv.R;
import com.tv.AppTest;
import com.tv.model.Channel;
import com.tv.model.ChannelDbHelper;
import com.tv.model.ChannelRepository;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class ChannelListDialogTest extends AppTest {

	ChannelListDialog open() {
		start("Hi3716C");
		press(tv, KeyEvent.KEYCODE_ENTER);
		ChannelListDialog dialog = (ChannelListDialog) ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		assertTrue("keys work once the list has slid in", runUntil(() -> dialog.keyEnabled, 2000));
		return dialog;
	}

	@Test
	public void listsCategoriesAndChannelsAndWrapsAround() {
		ChannelListDialog dialog = open();
		// Seven categories with 全部频道 first and 喜爱频道 at index 5; the channel list starts with focus
		// and row 0 selected.
		assertEquals(7, dialog.categoryList.getCount());
		assertEquals("全部频道", name(dialog.categoryList, 0));
		assertEquals("喜爱频道", name(dialog.categoryList, 5));
		assertEquals(15, dialog.channelList.getCount());
		assertTrue(dialog.channelList.hasFocus());
		assertEquals(0, dialog.channelList.getSelectedItemPosition());
		// Up from row 0 wraps to 14 and down from 14 wraps back to 0; the category list wraps the
		// same way.
		press(tv, KeyEvent.KEYCODE_DPAD_UP);
		assertEquals(14, dialog.channelList.getSelectedItemPosition());
		press(tv, KeyEvent.KEYCODE_DPAD_DOWN);
		assertEquals(0, dialog.channelList.getSelectedItemPosition());
		press(tv, KeyEvent.KEYCODE_DPAD_LEFT);
		assertTrue(dialog.categoryList.hasFocus());
		press(tv, KeyEvent.KEYCODE_DPAD_UP);
		assertEquals(6, dialog.categoryList.getSelectedItemPosition());
		// From 6, two downs wrap to 0 and then move to 1.
		press(tv, KeyEvent.KEYCODE_DPAD_DOWN, KeyEvent.KEYCODE_DPAD_DOWN);
		assertEquals("央视频道", name(dialog.categoryList, dialog.categoryList.getSelectedItemPosition()));
		// The channel list is refilled after a short delay, so the looper runs 100 ms before the
		// count is read.
		run(100);
		assertEquals("the category's channels", 3, dialog.channelList.getCount());
		// ENTER on a category moves focus to its channels.
		press(tv, KeyEvent.KEYCODE_ENTER);
		assertTrue(dialog.channelList.hasFocus());
	}

	@Test
	public void clickPlaysChannelAndClosesList() {
		ChannelListDialog dialog = open();
		// Two downs select row 2, CCTV-5, whose URL carries an appended query, so only the prefix
		// is compared after the click.
		press(tv, KeyEvent.KEYCODE_DPAD_DOWN, KeyEvent.KEYCODE_DPAD_DOWN);
		click(dialog, 2);
		assertFalse(dialog.isShowing());
		run(200);
		assertTrue(playing().startsWith("http://backup.pptv.example/live/5/30/300151.m3u8?"));
		assertEquals("CCTV-5 体育", ChannelRepository.getCurrentChannel().getChannelName());
	}

	@Test
	public void touchOpensListWithoutSelectors() {
		start("Hi3716C");
		long now = SystemClock.uptimeMillis();
		// A touch opens the list with selectChannelImage hidden.
		tv.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
		ChannelListDialog dialog = (ChannelListDialog) ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		assertEquals(View.GONE, dialog.selectChannelImage.getVisibility());
	}

	@Test
	public void lookBackRowOpensEpgWithPlayingUrl() {
		ChannelListDialog dialog = open();
		// Row 13 is the 进入回看 entry; clicking it starts the com.tv.activity.epg action with the URL
		// now playing and closes the list.
		int lookBack = 13;
		assertEquals("进入回看", ((Channel) dialog.channelList.getItemAtPosition(lookBack)).getChannelName());
		click(dialog, lookBack);
		Intent started = shadowOf(tv).getNextStartedActivity();
		assertEquals("com.tv.activity.epg", started.getAction());
		assertEquals("http://live.tvonline.example/cctv1/1.m3u8", started.getStringExtra("url"));
		assertFalse(dialog.isShowing());
	}

	@Test
	public void menuTogglesFavouriteAndFavorlistShowsAndRemovesIt() {
		ChannelListDialog dialog = open();
		// MENU on a channel row toggles it in the favourites table and shows its like mark.
		press(tv, KeyEvent.KEYCODE_DPAD_DOWN, KeyEvent.KEYCODE_MENU);
		assertTrue(ChannelDbHelper.hasChannel(tv, "cctv2"));
		assertEquals(View.VISIBLE, dialog.channelList.getSelectedView().findViewById(R.id.like).getVisibility());
		// hunan, two rows further down, is added next; then cctv2 is removed by a second MENU on
		// its row and added again, so hunan is older and lists first.
		press(tv, KeyEvent.KEYCODE_DPAD_DOWN, KeyEvent.KEYCODE_DPAD_DOWN, KeyEvent.KEYCODE_MENU);
		press(tv, KeyEvent.KEYCODE_DPAD_UP, KeyEvent.KEYCODE_DPAD_UP, KeyEvent.KEYCODE_MENU);
		assertFalse("a second MENU removes it", ChannelDbHelper.hasChannel(tv, "cctv2"));
		press(tv, KeyEvent.KEYCODE_MENU);
		press(tv, KeyEvent.KEYCODE_DPAD_LEFT);
		// Five downs from 全部频道 at index 0 reach 喜爱频道 at index 5.
		for (int i = 0; i < 5; i++) {
			press(tv, KeyEvent.KEYCODE_DPAD_DOWN);
		}
		run(100);
		assertEquals("喜爱频道", name(dialog.categoryList, dialog.categoryList.getSelectedItemPosition()));
		assertEquals("in the order added", "湖南卫视", channel(dialog, 0));
		assertEquals("CCTV-2 财经", channel(dialog, 1));
		// RIGHT returns to the channels; MENU on the first row removes hunan, and after the
		// refresh one row is left.
		press(tv, KeyEvent.KEYCODE_DPAD_RIGHT, KeyEvent.KEYCODE_MENU);
		run(100);
		assertFalse(ChannelDbHelper.hasChannel(tv, "hunan"));
		assertEquals(1, dialog.channelList.getCount());
		assertEquals("CCTV-2 财经", channel(dialog, 0));
	}

	@Test
	public void localCategoryListsChannelsOfTheLocatedRegion() {
		ChannelListDialog dialog = open();
		// The region code is stored under address once the location lookup ends, and only after
		// that does the local category have channels.
		assertTrue(runUntil(() -> "0571".equals(tv.getSharedPreferences("tvOnline", 0).getString("address", "")), 3000));
		// LEFT, then UP from 全部频道, wraps to the last category, 本地频道.
		press(tv, KeyEvent.KEYCODE_DPAD_LEFT, KeyEvent.KEYCODE_DPAD_UP);
		run(100);
		assertEquals("本地频道", name(dialog.categoryList, dialog.categoryList.getSelectedItemPosition()));
		assertEquals(2, dialog.channelList.getCount());
		assertEquals("杭州综合", channel(dialog, 0));
		assertEquals("杭州明珠", channel(dialog, 1));
	}

	void click(ChannelListDialog dialog, int position) {
		// Selecting first and letting the looper run keeps the selected row in step with the
		// clicked position before performItemClick.
		dialog.channelList.setSelection(position);
		run(50);
		dialog.channelList.performItemClick(null, position, position);
		run(50);
	}

	static String channel(ChannelListDialog dialog, int position) {
		return ((Channel) dialog.channelList.getItemAtPosition(position)).getChannelName();
	}

	static String name(ListView list, int position) {
		// Builds a fresh row from the adapter, so names can be read even for positions that are
		// not on screen.
		View row = list.getAdapter().getView(position, null, list);
		return ((android.widget.TextView) row.findViewById(R.id.cato_name)).getText().toString();
	}
}
