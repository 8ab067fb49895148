/*
 * Drives the whole app under Robolectric as one JUnit test: it starts the stub server, sets the
 * hardware name, turns touch mode off, lets every media source prepare, traps System.exit and
 * launches TvActivity with an optional channel extra. It then replays key presses from a system
 * property and saves a screenshot. Time advances in 20 ms steps of real sleep plus main-looper
 * idling, and each step also reports page loads for the activity's WebView and follows any
 * activity the app starts. top always holds the activity being driven, so run, pass and screenshot
 * act on whichever activity was started last.
 */
package com.tv;

import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.reflector.Reflector.reflector;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Build;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.View;
import android.webkit.WebView;

import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.file.Paths;
import java.security.Permission;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowResources;
import org.robolectric.shadows.ShadowWindowManagerGlobal;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

/**
 * The start: Robolectric is the host, and this plays the device around the app. Properties:
 * start.chip (Build.HARDWARE, default Hi3798M), start.channel (the extra externalChanelId),
 * start.keys (comma-separated: key names of KeyEvent without KEYCODE_, e.g. DPAD_DOWN, ENTER, MENU,
 * BACK, 5, and wait:ms), start.png (where the screen is saved, default target/start.png).
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h720dp-land-mdpi", shadows = TvStart.TvResources.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TvStart {

	/**
	 * The activity currently driven; pass replaces it when the app starts another activity.
	 */
	Activity top;
	/**
	 * Last WebView URL already reported as loaded, so each new page gets one progress callback and
	 * no more.
	 */
	String loadedPage;

	@Test
	public void start() throws Exception {
		stub.StubServer.start(Paths.get(System.getProperty("stubs.dir", "stubs")));
		ShadowBuild.setHardware(System.getProperty("start.chip", "Hi3798M"));
		remoteControlOnly();
		// the media decoder: any data source prepares
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(600000, 0));
		catchExit();
		Intent intent = new Intent(Intent.ACTION_MAIN);
		intent.putExtra("externalChanelId", System.getProperty("start.channel"));
		top = Robolectric.buildActivity(TvActivity.class, intent).setup().get();
		// The video view only receives a surface when one is reported, so this must follow setup
		// for playback to begin.
		surface(((TvActivity) top).videoView);
		// Waits at most 10 s, in 100 ms slices, for the player to be given a first path, and goes
		// on even if none arrives.
		for (int t = 0; t < 10000 && ((TvActivity) top).videoView.getVideoPath() == null; t += 100) {
			pass(100);
		}
		run("start", 1000);
		String keys = System.getProperty("start.keys", "");
		try {
			// An empty property gives no keys at all, since splitting "" would yield one empty
			// key.
			for (String key : keys.isEmpty() ? new String[0] : keys.split(",")) {
				if (key.startsWith("wait:")) {
					// For example, wait:1500 lets 1500 ms pass without pressing a key.
					run(key, Integer.parseInt(key.substring(5)));
				} else {
					// Names are prefixed to match KeyEvent constants, so DPAD_DOWN is looked up as
					// KEYCODE_DPAD_DOWN; each press is followed by 400 ms.
					press(top, KeyEvent.keyCodeFromString("KEYCODE_" + key));
					run(key, 400);
				}
			}
		} catch (SecurityException e) {
			System.out.println("START the app exited: " + e.getMessage());
		} finally {
			// Removed in finally so the JVM can exit normally whatever happened above.
			System.setSecurityManager(null);
		}
		screenshot();
	}

	/** The system: System.exit throws, so that the app's exit can be seen and the host goes on. */
	static void catchExit() {
		// checkPermission is overridden to allow everything, so the manager changes only what exit
		// does.
		System.setSecurityManager(new SecurityManager() {
			@Override
			public void checkPermission(Permission perm) {
			}

			@Override
			public void checkExit(int status) {
				throw new SecurityException("exit " + status);
			}
		});
	}

	/** The display surface: the video view's holder reports a created surface. */
	static void surface(TVVideoView video) {
		// Calls surfaceCreated on each callback registered so far, since Robolectric creates no
		// real surface; callbacks added later are not notified.
		for (SurfaceHolder.Callback callback : shadowOf(video).getFakeSurfaceHolder().getCallbacks()) {
			callback.surfaceCreated(video.getHolder());
		}
	}

	/** The remote control: a key goes down and up, to the dialog that shows, else to the activity. */
	static void press(Activity activity, int keyCode) {
		// The dialog is fetched once, but isShowing is checked per event, so if the down event
		// dismisses it the up event goes to the activity.
		Dialog dialog = ShadowDialog.getLatestDialog();
		for (int action : new int[] { KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP }) {
			KeyEvent event = new KeyEvent(action, keyCode);
			if (dialog != null && dialog.isShowing()) {
				dialog.dispatchKeyEvent(event);
			} else {
				activity.dispatchKeyEvent(event);
			}
		}
	}

	/** TvActivity's WebView for the online page. */
	static WebView webView(TvActivity activity) throws ReflectiveOperationException {
		// Read by reflection because the field is not accessible from here; renaming
		// contentWebView makes this throw NoSuchFieldException.
		Field field = TvActivity.class.getDeclaredField("contentWebView");
		field.setAccessible(true);
		return (WebView) field.get(activity);
	}

	/** Lets time pass, then prints the URL the player was last given. */
	void run(String step, int millis) throws Exception {
		pass(millis);
		// The view is looked up from top each time, since pass may have switched to another
		// activity.
		TVVideoView video = (TVVideoView) top.findViewById(com.noname.livetv.R.id.videoView);
		System.out.println("START " + step + ": player URL " + video.getVideoPath());
	}

	/** Lets time pass, playing the WebView engine and the system as it goes. */
	void pass(int millis) throws Exception {
		for (int t = 0; t < millis; t += 20) {
			// Real sleep gives background threads time to work while looper idling advances
			// scheduled main-thread work by the same 20 ms.
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			webView();
			// Takes the next started intent off the queue; an intent that resolves to no activity
			// is dropped.
			Intent started = shadowOf(top).getNextStartedActivity();
			ResolveInfo target = started == null ? null : top.getPackageManager().resolveActivity(started, 0);
			if (target != null) {
				// The started activity becomes top and gets its own surface; nothing here finishes
				// the previous one.
				top = Robolectric.buildActivity(Class.forName(target.activityInfo.name).asSubclass(Activity.class), started).setup().get();
				surface((TVVideoView) top.findViewById(com.noname.livetv.R.id.videoView));
			}
		}
	}

	/** The WebView engine: a page that was loaded reports 100 %. */
	void webView() throws Exception {
		// Only TvActivity has the online WebView to report on.
		if (!(top instanceof TvActivity)) {
			return;
		}
		WebView web = webView((TvActivity) top);
		String page = web == null ? null : shadowOf(web).getLastLoadedUrl();
		// Reporting only when the URL changes avoids a progress call for the same page on every 20
		// ms step.
		if (page != null && !page.equals(loadedPage)) {
			loadedPage = page;
			shadowOf(web).getWebChromeClient().onProgressChanged(web, 100);
		}
	}

	void screenshot() throws Exception {
		View root = top.getWindow().getDecorView();
		// The bitmap takes the decor view's laid-out size; the dialog, which has its own window,
		// is drawn over the same canvas afterwards.
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		root.draw(canvas);
		Dialog dialog = ShadowDialog.getLatestDialog();
		if (dialog != null && dialog.isShowing()) {
			dialog.getWindow().getDecorView().draw(canvas);
		}
		String png = System.getProperty("start.png", "target/start.png");
		try (FileOutputStream out = new FileOutputStream(png)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("START screen saved to " + png + " (" + Build.HARDWARE + ")");
	}

	/** A TV is driven by its remote control: its windows are never in touch mode. */
	static void remoteControlOnly() throws Exception {
		// The shadow's setInTouchMode is reached by reflection, and invoked with a null receiver
		// because it is static.
		Method touchMode = ShadowWindowManagerGlobal.class.getDeclaredMethod("setInTouchMode", boolean.class);
		touchMode.setAccessible(true);
		touchMode.invoke(null, false);
	}

	/** A TV's configuration: views start outside touch mode. */
	@Implements(Resources.class)
	public static class TvResources extends ShadowResources {
		/**
		 * Robolectric injects the Resources instance this shadow belongs to.
		 */
		@RealObject
		Resources real;

		/**
		 * config_defaultInTouchMode always reads false; the && short-circuits, so the real lookup
		 * runs only for other ids.
		 */
		@Implementation
		protected boolean getBoolean(int id) {
			return id != com.android.internal.R.bool.config_defaultInTouchMode
					&& reflector(ResourcesReflector.class, real).getBoolean(id);
		}

		@ForType(Resources.class)
		interface ResourcesReflector {
			@Direct
			boolean getBoolean(int id);
		}
	}

}
