/*
 * Drives TvActivity end to end under Robolectric. Each test picks a hardware string and starts the
 * activity through the shared start helper. It then feeds key presses, player callbacks and
 * handler messages, and reads what is playing, what the info bar shows and what is written to the
 * tvOnline preferences. Time is advanced with run, skip and runUntil, so the delays asserted here
 * are measured in scheduler time: 300 ms before a channel change plays, the 3 s bar timeout, the
 * 10 s start timeout and the 18 s buffering limit. The network helper rewrites the connectivity
 * service's Wi-Fi and mobile entries to model losing and regaining the connection.
 */
package com.tv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.noname.livetv.R;
import com.tv.model.ChannelRepository;
import com.tv.model.OnlineCacheHelper;
import com.tv.view.SettingListDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

public class TvActivityTest extends AppTest {

	/**
	 * Three sources of the first channel, in the order the source indicator counts them as 1/3,
	 * 2/3 and 3/3.
	 */
	static final String CCTV1 = "http://live.tvonline.example/cctv1/1.m3u8";
	static final String CCTV1_2 = "http://live2.tvonline.example/cctv1/2.m3u8";
	static final String CCTV1_3 = "http://live3.tvonline.example/cctv1/3.m3u8";

	@Test
	public void singleCoreStartPlaysFirstChannelWithInfoBar() {
		start("Hi3716C");
		assertEquals(CCTV1, playing());
		assertEquals(View.VISIBLE, tv.ch_bar.getVisibility());
		assertEquals(View.GONE, tv.mLoadingbar.getVisibility());
		assertTrue(new File(tv.cache, "tvlist.dat").exists());
		assertEquals("0001", text(R.id.channalNum));
		assertEquals("上一频道：无分类频道", text(R.id.beforeChannel));
		assertEquals("下一频道：CCTV-2 财经", text(R.id.nextChannel));
		assertEquals("当前源：1/3（左右可切换播放源）", text(R.id.urlSource));
		// 3500 ms passes the 3 s hide delay with some margin for the handler's scheduling.
		run(3500);
		assertEquals("the bar hides after 3 s", View.GONE, tv.ch_bar.getVisibility());
	}

	@Test
	public void dualCoreLoadsOnlinePageFirstAndPlaysWhenItReports100() {
		ShadowBuild.setHardware("Hi3798M");
		// Built by hand rather than through start, so the test can watch the web page load before
		// anything plays.
		tv = Robolectric.buildActivity(TvActivity.class).setup().get();
		TvStart.surface(tv.videoView);
		WebView web = webView();
		// Loading goes through onlineTemp.html in the cache folder, and .online1.html must also
		// exist by the time it is loaded.
		assertTrue(runUntil(() -> ("file://" + tv.getCacheDir() + "/onlineTemp.html").equals(shadowOf(web).getLastLoadedUrl()), 5000));
		assertTrue(new File(tv.getCacheDir(), ".online1.html").exists());
		run(500);
		// Half a second without a progress report is not enough: playback waits for the page to
		// report 100.
		assertEquals("no list before the page is complete", null, playing());
		// Progress 100 is delivered by hand through the chrome client; that is what lets the first
		// channel play and the temp page be removed.
		shadowOf(web).getWebChromeClient().onProgressChanged(web, 100);
		assertTrue(runUntil(() -> CCTV1.equals(playing()), 5000));
		assertFalse("the temp page is removed", new File(tv.getCacheDir(), "onlineTemp.html").exists());
	}

	@Test
	public void returnFromHomeBuildsTheOnlinePageAgain() {
		start("Hi3798M");
		// A full pause, stop, restart cycle models leaving to the home screen and coming back; the
		// same WebView must survive it and load the temp page again.
		controller.pause().stop().restart().start().resume();
		WebView web = webView();
		assertFalse(shadowOf(web).wasDestroyCalled());
		assertTrue(runUntil(() -> ("file://" + tv.getCacheDir() + "/onlineTemp.html").equals(shadowOf(web).getLastLoadedUrl()), 5000));
		tv.setVideoPath("onlinediy://mgtv|http://mgtv.source.example/live/hunan");
		assertEquals("javascript:getRequestUrl('onlinediy://mgtv|http://mgtv.source.example/live/hunan')", shadowOf(web).getLastLoadedUrl());
	}

	@Test
	public void onlinePageRetryFromTheLoaderThreadWaitsForTheNetwork() throws Exception {
		start("Hi3798M");
		File page = new File(tv.getCacheDir(), ".online1.html");
		// Removing the page forces fetchOnline to fetch it again.
		assertTrue(page.delete());
		network(false);
		AtomicReference<Throwable> thrown = new AtomicReference<Throwable>();
		// fetchOnline runs off the main thread here, so a retry it schedules while the network is
		// down must not throw on that thread.
		Thread loader = new Thread(() -> {
			try {
				OnlineCacheHelper.fetchOnline(tv, tv.mHandler);
			} catch (Throwable e) {
				thrown.set(e);
			}
		});
		loader.start();
		loader.join();
		assertNull(thrown.get());
		network(true);
		// Once connectivity returns, the pending retry writes the page again.
		assertTrue("fetched once the network is back", runUntil(page::exists, 5000));
	}

	@Test
	public void badListIsFetchedAgainUntilFourResults() throws Exception {
		start("Hi3716C");
		File backup = new File(tv.cache, "tvlistbak.dat");
		// A list whose status is not ok and that has no channels; written as the backup copy, it
		// makes message 1 reject it and download again.
		byte[] bad = "<list><status>error</status><tvlist></tvlist></list>".getBytes();
		Files.write(backup.toPath(), bad);
		// Starting from 0, rejecting the bad backup and fetching a good one leaves the count at 2.
		tv.mdowntvlistCount = 0;
		tv.mHandler.sendEmptyMessage(1);
		assertTrue("the good copy replaces the list", runUntil(() -> !backup.exists(), 5000));
		assertEquals(2, tv.mdowntvlistCount);
		Files.write(backup.toPath(), bad);
		// At 3 one more try is allowed, reaching 4, after which the bad backup is left where it
		// is.
		tv.mdowntvlistCount = 3;
		tv.mHandler.sendEmptyMessage(1);
		run(1000);
		assertEquals(4, tv.mdowntvlistCount);
		assertTrue("no fifth try", backup.exists());
	}

	@Test
	public void timedOutDownloadStartsAgainAndCountsThere() {
		start("Hi3716C");
		tv.mdowntvlistCount = 0;
		// Message 2 restarts the download, and the counter is raised on that path too, with no
		// tvlistbak.dat left behind.
		tv.mHandler.sendEmptyMessage(2);
		assertTrue(runUntil(() -> tv.mdowntvlistCount == 1, 5000));
		assertFalse(new File(tv.cache, "tvlistbak.dat").exists());
	}

	@Test
	public void lastCategoryAndChannelPlayAgain() {
		// The saved category 2 and channel zhejiang are read back at start and select both.
		prefs().edit().putString("lastCatograyId", "2").putString("lastChannelId", "zhejiang").commit();
		start("Hi3716C");
		assertEquals("浙江卫视", ChannelRepository.getCurrentChannel().getChannelName());
		assertEquals("卫视频道", ChannelRepository.getCategories().get(ChannelRepository.getSelectedCategoryIndex()).getName());
	}

	@Test
	public void channelUpAndDownWrapAndPlay300msAfterKeyUp() {
		start("Hi3716C");
		// DPAD_UP moves to the next channel number; the info bar changes at once, but the player
		// keeps the old URL until the delay after key-up has passed.
		press(tv, KeyEvent.KEYCODE_DPAD_UP);
		assertEquals("0002", text(R.id.channalNum));
		assertEquals("上一频道：CCTV-1 综合", text(R.id.beforeChannel));
		assertEquals(CCTV1, playing());
		run(400);
		assertEquals("http://live.tvonline.example/cctv2/1.m3u8", playing());
		// Two downs from 0002 go past 0001 and wrap to the last channel, 0015.
		press(tv, KeyEvent.KEYCODE_DPAD_DOWN, KeyEvent.KEYCODE_DPAD_DOWN);
		run(400);
		assertEquals("0015", text(R.id.channalNum));
		assertEquals("http://live.tvonline.example/nocate/1.m3u8", playing());
		// One up from 0015 wraps back to 0001.
		press(tv, KeyEvent.KEYCODE_DPAD_UP);
		run(400);
		assertEquals(CCTV1, playing());
	}

	@Test
	public void digitKeysPickChannelNumber() {
		start("Hi3716C");
		// Digits collect in str_number and show in digitalPlayView; 1300 ms without another digit
		// plays channel 12.
		press(tv, KeyEvent.KEYCODE_1, KeyEvent.KEYCODE_2);
		assertEquals("12", tv.digitalPlayView.getText().toString());
		assertEquals(View.VISIBLE, tv.digitalPlayView.getVisibility());
		run(1300);
		assertEquals("http://live.tvonline.example/mv1/1.m3u8", playing());
		assertEquals(View.GONE, tv.digitalPlayView.getVisibility());
		// ENTER plays the typed number without waiting for the timeout.
		press(tv, KeyEvent.KEYCODE_1, KeyEvent.KEYCODE_3, KeyEvent.KEYCODE_ENTER);
		assertEquals("OK plays at once", "http://live.tvonline.example/mv2/1.m3u8", playing());
		// 99 is past the 15 channels, so nothing changes and the typed digits are cleared.
		press(tv, KeyEvent.KEYCODE_9, KeyEvent.KEYCODE_9);
		run(1300);
		assertEquals("no channel 99", "http://live.tvonline.example/mv2/1.m3u8", playing());
		assertEquals("", tv.str_number);
		// At most four digits are kept: the fifth key, 2, starts a new number instead of making
		// 10002.
		press(tv, KeyEvent.KEYCODE_1, KeyEvent.KEYCODE_0, KeyEvent.KEYCODE_0, KeyEvent.KEYCODE_0, KeyEvent.KEYCODE_2);
		assertEquals("a fifth digit starts again", "2", tv.str_number);
	}

	@Test
	public void switchedSourceIsSavedAndChosenNextTime() {
		start("Hi3716C");
		// RIGHT moves to the next source of the same channel; the indicator changes at once and
		// the player follows after the delay.
		press(tv, KeyEvent.KEYCODE_DPAD_RIGHT);
		assertEquals("当前源：2/3（左右可切换播放源）", text(R.id.urlSource));
		run(400);
		assertEquals(CCTV1_2, playing());
		// From 2/3, two lefts go to 1/3 and then wrap to 3/3.
		press(tv, KeyEvent.KEYCODE_DPAD_LEFT, KeyEvent.KEYCODE_DPAD_LEFT);
		assertEquals("left wraps", "当前源：3/3（左右可切换播放源）", text(R.id.urlSource));
		run(400);
		assertEquals(CCTV1_3, playing());
		// After finishing, a fresh start must pick source 3 again, so the chosen source survives a
		// restart.
		tv.finish();
		start("Hi3716C");
		assertEquals(CCTV1_3, playing());
		assertEquals("当前源：3/3（左右可切换播放源）", text(R.id.urlSource));
	}

	@Test
	public void failedSourceSwitchesToNextUntilAllFailed() {
		// URLs in failing make the player report an error; the first source fails at start, so the
		// notice names source 2.
		failing.add(CCTV1);
		start("Hi3716C");
		assertEquals("正在智能切换到源：2", text(R.id.info));
		run(1300);
		assertEquals(CCTV1_2, playing());
		assertEquals("the notice clears after a start", View.GONE, tv.findViewById(R.id.info).getVisibility());
		// With all three sources failing, playback cycles 3, 1, 2 in 1300 ms steps; after that
		// third failure it stays on source 2 and shows the unavailable notice instead of switching
		// again.
		failing.add(CCTV1_2);
		failing.add(CCTV1_3);
		press(tv, KeyEvent.KEYCODE_DPAD_RIGHT);
		run(400);
		assertEquals(CCTV1_3, playing());
		run(1300);
		assertEquals(CCTV1, playing());
		run(1300);
		assertEquals(CCTV1_2, playing());
		assertEquals("all three failed", "该频道暂时不可观看", text(R.id.info));
		run(1300);
		assertEquals(CCTV1_2, playing());
	}

	@Test
	public void sourceThatDoesNotStartIn10sIsLeft() {
		// A stalling URL never reports a start, so only the 10 s start timeout can trigger the
		// switch.
		stalling.add(CCTV1);
		start("Hi3716C");
		assertEquals(View.VISIBLE, tv.mLoadingbar.getVisibility());
		skip(10000);
		assertEquals("正在智能切换到源：2", text(R.id.info));
		run(1300);
		assertEquals(CCTV1_2, playing());
	}

	@Test
	public void externalChannelPlaysFromAllChannels() {
		prefs().edit().putString("lastCatograyId", "2").putString("lastChannelId", "zhejiang").commit();
		// externalChanelId from the intent takes priority over the saved channel, and the channel
		// is played from the category with id 9999.
		start("Hi3716C", new Intent(Intent.ACTION_MAIN).putExtra("externalChanelId", "cctv2"));
		assertEquals("http://live.tvonline.example/cctv2/1.m3u8", playing());
		assertEquals("9999", ChannelRepository.getCategories().get(ChannelRepository.getSelectedCategoryIndex()).getId());
	}

	@Test
	public void menuTogglesFullScreenOnOtherChips() {
		// With Hi3719C, MENU opens no dialog; it flips fullScreen in the preferences and the scale
		// text, and shows the bar each time.
		start("Hi3719C");
		press(tv, KeyEvent.KEYCODE_MENU);
		assertFalse(prefs().getBoolean("fullScreen", true));
		assertEquals("原始比例（菜单键可切换播放比例）", text(R.id.scaretext));
		assertEquals(View.VISIBLE, tv.ch_bar.getVisibility());
		press(tv, KeyEvent.KEYCODE_MENU);
		assertTrue(prefs().getBoolean("fullScreen", false));
		assertEquals("全屏显示（菜单键可切换播放比例）", text(R.id.scaretext));
		assertEquals(null, ShadowDialog.getLatestDialog());
	}

	@Test
	public void settingsDialogOnHi3798SavesBufferAndScreenMode() {
		// With Hi3798M, MENU opens SettingListDialog instead, and the following keys go to the
		// dialog while it shows.
		start("Hi3798M");
		press(tv, KeyEvent.KEYCODE_MENU);
		SettingListDialog dialog = (SettingListDialog) ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		assertEquals("小缓存", ((TextView) dialog.findViewById(R.id.buffer_content)).getText().toString());
		// LEFT on the buffer row steps from small to large buffer and saves bufferSize 2 at once.
		press(tv, KeyEvent.KEYCODE_DPAD_LEFT);
		assertEquals("大缓存", ((TextView) dialog.findViewById(R.id.buffer_content)).getText().toString());
		assertEquals(2, prefs().getInt("bufferSize", 0));
		// DOWN moves to the scale row; RIGHT there switches to original ratio, which is saved both
		// in the preferences and in the static TvActivity.isFullScreen.
		press(tv, KeyEvent.KEYCODE_DPAD_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT);
		assertEquals("原始比例", ((TextView) dialog.findViewById(R.id.video_scare_content)).getText().toString());
		assertFalse(prefs().getBoolean("fullScreen", true));
		assertFalse(TvActivity.isFullScreen);
		assertEquals("原始比例（菜单键可切换播放比例）", text(R.id.scaretext));
		press(tv, KeyEvent.KEYCODE_BACK);
		assertFalse(dialog.isShowing());
		tv.finish();
		start("Hi3798M");
		press(tv, KeyEvent.KEYCODE_MENU);
		dialog = (SettingListDialog) ShadowDialog.getLatestDialog();
		// After a restart the dialog reads the saved buffer size back.
		assertEquals("saved sizes come back", "大缓存", ((TextView) dialog.findViewById(R.id.buffer_content)).getText().toString());
	}

	@Test
	public void backTwiceSavesAndExits() {
		start("Hi3716C");
		// One channel up first, so the exit has to save cctv2 under the 9999 category.
		press(tv, KeyEvent.KEYCODE_DPAD_UP);
		// The first BACK shows the hint for 3 s; a BACK after it has gone only shows it again, so
		// exiting needs two presses while the hint is visible.
		press(tv, KeyEvent.KEYCODE_BACK);
		assertEquals(View.VISIBLE, tv.backView.getVisibility());
		run(3000);
		assertEquals("the hint goes", View.GONE, tv.backView.getVisibility());
		press(tv, KeyEvent.KEYCODE_BACK);
		// From here on, an exit arrives as a SecurityException whose message carries the status,
		// which lets the test see exit code 0.
		TvStart.catchExit();
		try {
			press(tv, KeyEvent.KEYCODE_BACK);
			fail("no exit");
		} catch (SecurityException e) {
			assertEquals("exit 0", e.getMessage());
		}
		assertEquals("cctv2", prefs().getString("lastChannelId", ""));
		assertEquals("9999", prefs().getString("lastCatograyId", ""));
	}

	@Test
	public void pauseSavesLastChannel() {
		ShadowBuild.setHardware("Hi3716C");
		// Built by hand to keep the controller, because pause alone, without BACK, must save the
		// channel.
		ActivityController<TvActivity> controller = Robolectric.buildActivity(TvActivity.class).setup();
		tv = controller.get();
		TvStart.surface(tv.videoView);
		runUntil(() -> playing() != null, 8000);
		// DOWN from 0001 wraps to 0015, whose id is nocate.
		press(tv, KeyEvent.KEYCODE_DPAD_DOWN);
		controller.pause();
		assertEquals("nocate", prefs().getString("lastChannelId", ""));
	}

	@Test
	public void completionPlaysNextInMvCategoryAndReplaysElsewhere() {
		// Category 3 holds CCTV-5 and the two MV channels, and a completion in it moves to the
		// next channel.
		prefs().edit().putString("lastCatograyId", "3").putString("lastChannelId", "mv2").commit();
		start("Hi3716C");
		assertEquals("http://live.tvonline.example/mv2/1.m3u8", playing());
		complete();
		run(400);
		// Completing the category's last channel wraps to its first, whose URL carries an appended
		// query, so only the prefix is compared.
		assertTrue("wraps to the category's first", playing().startsWith("http://backup.pptv.example/live/5/30/300151.m3u8?"));
		// Typing 0, 2 and ENTER leaves the MV category for channel 0002; a completion there
		// replays the same URL in a new MediaPlayer.
		press(tv, KeyEvent.KEYCODE_0, KeyEvent.KEYCODE_2, KeyEvent.KEYCODE_ENTER);
		MediaPlayer before = tv.videoView.mediaPlayer;
		complete();
		run(100);
		assertEquals("http://live.tvonline.example/cctv2/1.m3u8", playing());
		assertNotSame("replayed", before, tv.videoView.mediaPlayer);
	}

	@Test
	public void bufferingStallReplaysAfter18sUnlessItEnds() {
		start("Hi3716C");
		MediaPlayer before = tv.videoView.mediaPlayer;
		// 701 and 702 are MediaPlayer's buffering start and end info codes; the end cancels the
		// replay, so 19 s later the same player is still there.
		shadowOf(before).invokeInfoListener(701, 0);
		shadowOf(before).invokeInfoListener(702, 0);
		skip(19000);
		assertSame(before, tv.videoView.mediaPlayer);
		// A buffering start with no end replays only after 18 s: 17 s keeps the player, 18.5 s
		// replaces it and plays the same channel again.
		shadowOf(before).invokeInfoListener(701, 0);
		skip(17000);
		assertSame(before, tv.videoView.mediaPlayer);
		skip(1500);
		assertNotSame(before, tv.videoView.mediaPlayer);
		assertEquals(CCTV1, playing());
	}

	@Test
	public void noNetworkWaitsAndTellsEvery10Checks() {
		ShadowBuild.setHardware("Hi3716C");
		ActivityController<TvActivity> controller = Robolectric.buildActivity(TvActivity.class);
		tv = controller.get();
		// The network is cut before setup, so the very first check fails.
		network(false);
		controller.setup();
		TvStart.surface(tv.videoView);
		run(500);
		assertEquals(null, playing());
		assertEquals("亲，网络出问题了！", ShadowToast.getTextOfLatestToast());
		// The toast appears at the first failed check and again every ten checks, so skipping 10.5
		// s brings the count to 2.
		assertEquals(1, ShadowToast.shownToastCount());
		skip(10500);
		assertEquals(2, ShadowToast.shownToastCount());
		network(true);
		skip(1000);
		// Checks continue while waiting, so playback starts by itself once the network is back.
		assertTrue(runUntil(() -> CCTV1.equals(playing()), 5000));
	}

	void network(boolean up) {
		// Sets the Wi-Fi and mobile entries the same way, so the activity sees one state whichever
		// type it asks about.
		ShadowConnectivityManager connectivity = shadowOf((ConnectivityManager) tv.getSystemService(Context.CONNECTIVITY_SERVICE));
		for (int type : new int[] { ConnectivityManager.TYPE_WIFI, ConnectivityManager.TYPE_MOBILE }) {
			connectivity.setNetworkInfo(type, ShadowNetworkInfo.newInstance(up ? NetworkInfo.DetailedState.CONNECTED
					: NetworkInfo.DetailedState.DISCONNECTED, type, 0, up, up ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED));
		}
	}

	void complete() {
		// Fires the completion callback on the current player, as if the stream had ended.
		shadowOf(tv.videoView.mediaPlayer).invokeCompletionListener();
	}

	SharedPreferences prefs() {
		// The tvOnline preferences file in private mode, the same one the activity saves to.
		return RuntimeEnvironment.getApplication().getSharedPreferences("tvOnline", 0);
	}

	String text(int id) {
		return ((TextView) tv.findViewById(id)).getText().toString();
	}
}
