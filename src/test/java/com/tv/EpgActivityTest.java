/*
 * Tests the guide activity: opening it from the channel list, how programs are listed per date,
 * playing a past program and its retry on a second host, the on-screen seek controller, and time
 * formatting. Tests that need a program list copy the stub tvlist.xml into the app cache as
 * tvlist.dat before opening the guide, then wait until programs is set. The expected counts rest
 * on SCHEDULE holding the stub list's start times for the channel.
 */
package com.tv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;

import com.tv.epg.EpgProgramParser;
import com.tv.view.ChannelListDialog;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Calendar;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

public class EpgActivityTest extends AppTest {

	/**
	 * Start times of the eight stub programs, in order; begunToday compares them with the device
	 * clock.
	 */
	static final String[] SCHEDULE = { "00:30", "06:00", "08:30", "12:00", "14:00", "19:00", "20:00", "22:30" };

	EpgActivity epg;

	/**
	 * Builds a new guide from the intent and reports a surface so its player can start.
	 */
	EpgActivity open(Intent intent) {
		epg = Robolectric.buildActivity(EpgActivity.class, intent).setup().get();
		TvStart.surface(epg.videoView);
		return epg;
	}

	EpgActivity openWithList() throws Exception {
		// Files.copy throws if tvlist.dat already exists, so openWithList can run only once per
		// test.
		Files.copy(Paths.get(System.getProperty("stubs.dir"), "data", "tvlist.xml"),
				new File(RuntimeEnvironment.getApplication().getCacheDir(), "tvlist.dat").toPath());
		open(new Intent("com.tv.activity.epg").putExtra("url", "http://live.tvonline.example/cctv1/1.m3u8"));
		assertTrue(runUntil(() -> epg.programs != null, 5000));
		return epg;
	}

	/** Programs of today that have begun, by the device's clock. */
	static int begunToday() {
		Calendar now = Calendar.getInstance();
		// Minutes since midnight, e.g. 14:05 is 845.
		int minutes = now.get(Calendar.HOUR_OF_DAY) * 60 + now.get(Calendar.MINUTE);
		int begun = 0;
		for (String time : SCHEDULE) {
			// A start counts only when strictly before now: at 14:05 (845) the times through 14:00
			// (840) give 5, while at exactly 14:00 the 14:00 program is not counted.
			begun += Integer.parseInt(time.substring(0, 2)) * 60 + Integer.parseInt(time.substring(3)) < minutes ? 1 : 0;
		}
		return begun;
	}

	@Test
	public void lookBackRowOpensGuideThatPlaysTheUrlInItsWindow() {
		start("Hi3716C");
		press(tv, KeyEvent.KEYCODE_ENTER);
		ChannelListDialog dialog = (ChannelListDialog) ShadowDialog.getLatestDialog();
		// The test waits until the dialog's keyEnabled flag is set before pressing keys in it.
		runUntil(() -> dialog.keyEnabled, 2000);
		// Two UPs then ENTER pick the row that opens the guide; the intent is only recorded, so
		// the test opens the activity itself.
		press(tv, KeyEvent.KEYCODE_DPAD_UP, KeyEvent.KEYCODE_DPAD_UP, KeyEvent.KEYCODE_ENTER);
		Intent started = shadowOf(tv).getNextStartedActivity();
		assertEquals("com.tv.activity.epg", started.getAction());
		assertEquals(EpgActivity.class.getName(), tv.getPackageManager().resolveActivity(started, 0).activityInfo.name);
		open(started);
		assertEquals("http://live.tvonline.example/cctv1/1.m3u8", epg.videoView.getVideoPath());
		assertTrue(runUntil(() -> epg.programs != null, 5000));
		assertEquals("the list's channels that have an epg id", 6, epg.channelAdapter.getCount());
		assertEquals(7, epg.dateAdapter.getCount());
		// 480 * 1 is the window width in pixels at the mdpi density of this configuration.
		assertEquals(480 * 1, epg.videoView.getLayoutParams().width);
		assertEquals(View.VISIBLE, epg.dataLayout.getVisibility());
	}

	@Test
	public void todayListsOnlyProgramsBegunAndOtherDatesAll() throws Exception {
		openWithList();
		int begun = begunToday();
		// Before the first program has begun, today's list still holds one item, hence 1 when
		// begun is 0.
		assertEquals(begun == 0 ? 1 : begun, epg.programItems.size());
		if (begun > 0) {
			assertEquals("00:30   午夜剧场", epg.programItems.get(0));
		}
		// Choosing date index 2 reloads the list, which then holds all eight programs.
		epg.timeGridView.setSelection(2);
		assertTrue(runUntil(() -> epg.programItems.size() == 8, 5000));
		assertEquals("22:30   晚间新闻", epg.programItems.get(7));
		assertEquals("cctv1", EpgProgramParser.getChannelName());
		// Clicking position 3 switches the parser to another channel.
		epg.channelListView.performItemClick(null, 3, 3);
		assertTrue(runUntil(() -> "hunan".equals(EpgProgramParser.getChannelName()), 5000));
	}

	@Test
	public void programPlaysItsLookBackAndTheAlternateHostOnce() throws Exception {
		openWithList();
		epg.timeGridView.setSelection(1);
		assertTrue(runUntil(() -> epg.programItems.size() == 8, 5000));
		// Position 5 is the 19:00 program; its look-back URL is the channel path with the
		// program's time value appended.
		epg.programListView.performItemClick(null, 5, 5);
		String t = epg.programs.get(5).getUrl(0);
		assertEquals("http://api.tvguide.example/live/m3u/c/cctv1/t/" + t, epg.videoView.getVideoPath());
		assertEquals(View.VISIBLE, epg.playHintLayout.getVisibility());
		assertEquals("19:00   新闻联播", epg.currentProgramText.getText().toString());
		assertEquals("CCTV-1 综合", epg.currentChannelText.getText().toString());
		// The first error switches to the second host and returns true as handled; the second
		// returns false, so the retry happens only once.
		assertTrue(epg.errorListener.onError(null, 1, 0));
		assertEquals("http://api2.epg-service.example/live/m3u/c/cctv1/t/" + t, epg.videoView.getVideoPath());
		assertFalse("only once", epg.errorListener.onError(null, 1, 0));
	}

	@Test
	public void controllerSeeksBy30sAndBackReopensGuide() throws Exception {
		openWithList();
		epg.programListView.performItemClick(null, 0, 0);
		run(100);
		assertTrue("pause and seek allowed", epg.videoView.canPause() && epg.videoView.canSeekBackward() && epg.videoView.canSeekForward());
		// MENU first closes the guide and lets the video fill the window (-1 is MATCH_PARENT).
		press(epg, KeyEvent.KEYCODE_MENU);
		assertEquals("the guide closes", View.INVISIBLE, epg.dataLayout.getVisibility());
		assertEquals(-1, epg.videoView.getLayoutParams().width);
		press(epg, KeyEvent.KEYCODE_DPAD_RIGHT);
		assertEquals(View.VISIBLE, epg.controllerLayout.getVisibility());
		// Two 30 s steps bring the position to 60000 ms, allowing 1 s of drift, shown as 00:01:00.
		press(epg, KeyEvent.KEYCODE_DPAD_RIGHT, KeyEvent.KEYCODE_DPAD_RIGHT);
		assertEquals(60000, epg.videoView.getCurrentPosition(), 1000);
		assertEquals("00:01:00", epg.timeText.getText().toString());
		// Three LEFTs from 60 s would reach -30 s, so the position stops at 0.
		press(epg, KeyEvent.KEYCODE_DPAD_LEFT, KeyEvent.KEYCODE_DPAD_LEFT, KeyEvent.KEYCODE_DPAD_LEFT);
		assertEquals("never below 0", 0, epg.currentSeconds);
		press(epg, KeyEvent.KEYCODE_MENU);
		// With the controller showing, MENU toggles the fullScreen preference rather than the
		// guide.
		assertFalse("MENU switches the scale", RuntimeEnvironment.getApplication().getSharedPreferences("tvOnline", 0).getBoolean("fullScreen", true));
		assertEquals("原始比例（菜单键可切换播放比例）", epg.scaleHintText.getText().toString());
		// After about 3 s without keys the controller hides itself.
		run(3100);
		assertEquals(View.GONE, epg.controllerLayout.getVisibility());
		// BACK during playback reopens the guide rather than finishing the activity.
		press(epg, KeyEvent.KEYCODE_BACK);
		assertEquals(View.VISIBLE, epg.dataLayout.getVisibility());
		assertFalse(epg.isFinishing());
		assertTrue(epg.dateTimeText.getText().toString().matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d"));
	}

	@Test
	public void formatTime() {
		// Seconds split into hours, minutes and seconds with two digits each: 3725 is 1 h 2 min 5
		// s, and hours are not capped, so 360009 is 100 h 0 min 9 s.
		assertEquals("01:02:05", new EpgActivity().formatTime(3725));
		assertEquals("100:00:09", new EpgActivity().formatTime(360009));
	}
}
