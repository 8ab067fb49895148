/*
 * Base class for app-level Robolectric tests. Before each test it restarts the stub server, turns
 * touch mode off and sets the static state of repositories and singletons back by reflection, so
 * no test sees another's channels or cached instances. The media decoder is faked per source:
 * sources in failing produce no media info, sources in stalling never finish preparing, and all
 * others prepare with a 600000 ms duration. start launches TvActivity, reports a surface and the
 * online page's load, then waits for playback, while run, runUntil and skip move time forward.
 */
package com.tv;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;

import com.tv.db.DBHelper;
import com.tv.model.ChannelRepository;
import com.tv.view.ChannelInfoBar;

import java.lang.reflect.Field;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.HashSet;
import java.util.Set;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/**
 * Runs the app as its start does: the stub server, a chip, a decoder that prepares every source
 * but those in failing, a surface, and time that passes.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h720dp-land-mdpi", shadows = TvStart.TvResources.class)
public abstract class AppTest {

	/** Sources the decoder refuses (the player then reports an error). */
	protected final Set<String> failing = new HashSet<String>();
	/** Sources the decoder never finishes preparing. */
	protected final Set<String> stalling = new HashSet<String>();
	protected TvActivity tv;
	protected ActivityController<TvActivity> controller;

	@Before
	public void setUpHost() throws Exception {
		stub.StubServer.start(Paths.get(System.getProperty("stubs.dir")));
		TvStart.remoteControlOnly();
		// Statics live on between tests in one JVM, so each is reset by name; renaming one of
		// these fields makes every test fail in setup.
		for (String name : new String[] { "currentChannel", "allChannels", "localChannels", "address" }) {
			setStatic(ChannelRepository.class, name, null);
		}
		setStatic(ChannelRepository.class, "currentIndex", 0);
		setStatic(ChannelRepository.class, "selectedCategoryIndex", 0);
		setStatic(ChannelRepository.class, "diyCount", 0);
		ChannelRepository.getCategories().clear();
		setStatic(DBHelper.class, "instance", null);
		setStatic(ChannelInfoBar.class, "instance", null);
		setStatic(Class.forName("com.tv.model.OnlineCacheHelper"), "fetchCount", 0);
		// The provider reads failing and stalling each time a source is prepared, so a test may
		// fill them after setup, before playback reaches those sources.
		ShadowMediaPlayer.setMediaInfoProvider(
				source -> among(failing, source) ? null : new ShadowMediaPlayer.MediaInfo(600000, among(stalling, source) ? -1 : 0));
	}

	static boolean among(Set<String> urls, DataSource source) {
		// Compares as DataSource values, so a URL string in the set matches the source the player
		// was given for it.
		return urls.stream().anyMatch(url -> DataSource.toDataSource(url).equals(source));
	}

	@After
	public void allowExit() {
		// Drops any exit trap a test installed, so later tests and the runner exit normally.
		System.setSecurityManager(null);
	}

	static void setStatic(Class<?> type, String name, Object value) throws Exception {
		Field field = type.getDeclaredField(name);
		field.setAccessible(true);
		field.set(null, value);
	}

	/** Starts TvActivity on the chip and waits until it plays. */
	protected TvActivity start(String chip) {
		return start(chip, new Intent(Intent.ACTION_MAIN));
	}

	protected TvActivity start(String chip, Intent intent) {
		ShadowBuild.setHardware(chip);
		controller = Robolectric.buildActivity(TvActivity.class, intent).setup();
		tv = controller.get();
		TvStart.surface(tv.videoView);
		// Only when isDANHE is false does the activity load the online page; the test waits up to
		// 8 s for a URL, then reports 100 % progress as a finished load would.
		if (!TvActivity.isDANHE()) {
			WebView web = webView();
			runUntil(() -> shadowOf(web).getLastLoadedUrl() != null, 8000);
			shadowOf(web).getWebChromeClient().onProgressChanged(web, 100);
		}
		// Waits up to 8 s for a first path and returns either way, so tests check playing()
		// themselves; the further 100 ms lets posted work run.
		runUntil(() -> tv.videoView.getVideoPath() != null, 8000);
		run(100);
		return tv;
	}

	/** The online page's WebView; the WebView engine is played by calling its chrome client. */
	protected WebView webView() {
		try {
			return TvStart.webView(tv);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	protected String playing() {
		return tv.videoView.getVideoPath();
	}

	/** Lets real and looper time pass together. */
	protected static void run(long millis) {
		// A condition that is never true makes runUntil spend the whole time.
		runUntil(() -> false, millis);
	}

	protected static boolean runUntil(BooleanSupplier done, long millis) {
		// Each 20 ms slice checks the condition, sleeps so background threads progress, then
		// advances the main looper; 8000 ms is 400 slices, and the check after the loop catches a
		// condition met in the last slice.
		for (long t = 0; t < millis; t += 20) {
			if (done.getAsBoolean()) {
				return true;
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
		}
		return done.getAsBoolean();
	}

	/** Lets looper time pass at once. */
	protected static void skip(long millis) {
		// Moves only looper time, with no sleep, so background threads get no time to work.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	/** Key presses, each down and up. */
	protected void press(Activity activity, int... keyCodes) {
		for (int keyCode : keyCodes) {
			TvStart.press(activity, keyCode);
			// 50 ms after each press lets posted work run before the next key.
			run(50);
		}
	}
}
