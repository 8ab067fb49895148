/*
 * Tests how TvActivity turns channel source strings into player URLs. On the chip the test names
 * single-core, each onlinediy source kind is resolved in the app against stub sources, some
 * through a local play service or a local proxy. On the dual-core chip most kinds are passed to
 * the online page's JavaScript, whose empty answer moves playback on to the channel's next source.
 * Other tests check how the local proxy rewrites playlists and relays segments to clients that
 * connect together, the methods the page can call, and the page's alert dialog.
 */
package com.tv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Environment;
import android.util.Base64;
import android.webkit.JsResult;
import android.webkit.WebView;

import com.forcetech.android.ForceTV;
import com.tv.model.StreamUrlBuilder;

import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.Socket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import net.elnerex.v2.deximpl.UrlParse;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class StreamUrlTest extends AppTest {

	/**
	 * Expected prefix only: the ts value at the end is the current time in seconds from
	 * getUrlSuffix, so the full URL changes from run to run.
	 */
	static final String PPTV = "http://backup.pptv.example/live/5/30/300151.m3u8?pre=ikan&o=m.pptv.com&playback=0&type=mpptv&ts=";

	String resolve(String source) {
		// Setting about:blank first lets a change be seen even when the new URL equals the old;
		// resolution may run on another thread, so the test waits up to 5 s and returns
		// about:blank if nothing arrived.
		tv.videoView.setVideoPath("about:blank");
		tv.setVideoPath(source);
		runUntil(() -> !"about:blank".equals(playing()), 5000);
		return playing();
	}

	@Test
	public void singleCoreResolvesEverySourceType() {
		start("Hi3716C");
		// Pairs of source string and the URL the player should get; in the last one the page names
		// no stream, so the result is "".
		String[][] cases = {
				{ "onlinediy://mgtv|http://mgtv.source.example/live/hunan", "http://stream.source.example/mgtv/hunan.m3u8?auth=mg" },
				{ "onlinediy://cntv|http://cntv.source.example/api/zhejiang", "http://stream.source.example/cntv/zhejiang.m3u8" },
				{ "onlinediy://fjtv|http://fjtv.source.example/live/dongnan", "http://stream.source.example/fjtv/dongnan.m3u8?t=1" },
				{ "onlinediy://brtn|http://brtn.source.example/live/beijing", "http://stream.source.example/brtn/beijing.m3u8" },
				{ "onlinediy://myletv|http://letv.source.example/live/sports", "http://stream.source.example/letv/sports.m3u8" },
				{ "onlinediy://vsletv|http://vsletv.source.example/channel/movie", "http://stream.source.example/vsletv/movie.m3u8" },
				{ "onlinediy://mgtv|http://tv.tvonline.example/nothing", "" } };
		for (String[] c : cases) {
			assertEquals(c[0], c[1], resolve(c[0]));
		}
		assertTrue(resolve("onlinediy://pptv|300151").startsWith(PPTV));
		// A plain http source is played unchanged.
		assertEquals("http://plain.example/a.m3u8", resolve("http://plain.example/a.m3u8"));
	}

	@Test
	public void letvProbesThroughLinkLibraryAndItsLocalPlayService() throws Exception {
		start("Hi3716C");
		String played = resolve("onlinediy://letv|lesports_1080p");
		// The player gets a URL on a local play service, with the real link base64-encoded in its
		// query; StreamUrlBuilder.lastUrl keeps that encoded link.
		assertTrue(played, played.startsWith("http://127.0.0.1:16991/play?enc=base64&mediatype=m3u8&url="));
		String link = new String(Base64.decode(StreamUrlBuilder.lastUrl, Base64.DEFAULT));
		assertTrue(link, link.startsWith("http://gslb.live.video123456.com/gslb?") && link.contains("stream_id=lesports_1080p&"));
		// Fetching the local URL must return a playlist naming the stub segment, which shows the
		// local service actually answers.
		assertTrue(StreamUrlBuilder.getParserurl(played, "UTF-8").contains("http://play.letv.example/live/lesports_1080p/seg1.ts"));
	}

	@Test
	public void letvLinkGoesThroughLocalProxy() {
		start("Hi3716C");
		// A link with buss=1 goes through the local proxy, whose address is put in front of the
		// full link.
		StreamUrlBuilder.startPlayer("onlinediy://letv|http://play.letv.example/live/desc.m3u8?buss=1", tv.videoView, tv);
		assertTrue(runUntil(() -> "http://127.0.0.1:48899/http://play.letv.example/live/desc.m3u8?buss=1".equals(playing()), 5000));
	}

	@Test
	public void dualCoreAsksTheOnlinePageExceptForPptvAndLetv() {
		start("Hi3798M");
		WebView web = webView();
		// The quote in the source is escaped as \' so the javascript: call still holds one valid
		// string literal.
		resolve("onlinediy://mgtv|http://mgtv.source.example/live/it's");
		assertEquals("javascript:getRequestUrl('onlinediy://mgtv|http://mgtv.source.example/live/it\\'s')", shadowOf(web).getLastLoadedUrl());
		// Sources of these two kinds bypass the page and resolve in the app on this chip too.
		assertTrue(resolve("onlinediy://pptv|300151").startsWith(PPTV));
		assertEquals("http://stream.source.example/vsletv/movie.m3u8", resolve("onlinediy://vsletv|http://vsletv.source.example/channel/movie"));
		// startPlayUrl carries the page's answer; a non-empty URL is played at once.
		tv.startPlayUrl("http://page.example/found.m3u8");
		run(100);
		assertEquals("the page hands its URL back", "http://page.example/found.m3u8", playing());
		// An empty answer makes the activity move to the channel's next source within 1.3 s.
		tv.startPlayUrl("");
		run(1300);
		assertEquals("an empty answer tries the next source", "http://live2.tvonline.example/cctv1/2.m3u8", playing());
	}

	@Test
	public void localProxyRewritesBussPlaylistsAndRelaysSegments() throws Exception {
		start("Hi3716C");
		String playlist = fetch("http://127.0.0.1:48899/http://play.letv.example/live/desc.m3u8?buss=1");
		// Segment lines in the playlist are rewritten to pass through the same proxy, so the
		// player fetches each segment via it.
		assertTrue(playlist, playlist.contains("\nhttp://127.0.0.1:48899/http://play.letv.example/live/seg2.ts?key=9\n"));
		// The rewritten segment URL is relayed to the stub, whose body names the requested path.
		assertEquals("segment /live/seg2.ts", fetch("http://127.0.0.1:48899/http://play.letv.example/live/seg2.ts?key=9"));
	}

	@Test
	public void proxyServesClientsThatConnectTogetherAndClosesWhenUpstreamFails() throws Exception {
		start("Hi3716C");
		String[] urls = { "http://play.letv.example/live/seg1.ts?key=9", "http://play.letv.example/live/seg2.ts?key=9",
				"http://gone.example/live/seg3.ts?key=9" };
		String[] answers = new String[urls.length];
		List<Socket> clients = new ArrayList<Socket>();
		// All three raw clients connect and send their requests before any is read, so the proxy
		// must take them together; the third asks a host whose fetch fails.
		for (String url : urls) {
			Socket client = new Socket("127.0.0.1", 48899);
			client.setSoTimeout(3000);
			client.getOutputStream().write(("GET /" + url + " HTTP/1.1\r\n\r\n").getBytes(StandardCharsets.UTF_8));
			clients.add(client);
		}
		Thread.sleep(300); // all accepted before the main thread hands them on
		// Each client is read to end of stream on its own thread, so one slow answer cannot hold
		// up the others; an answer is the raw response, headers included.
		for (int i = 0; i < urls.length; i++) {
			int n = i;
			new Thread(() -> {
				try (Socket client = clients.get(n)) {
					answers[n] = new String(client.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
				} catch (Exception e) {
					answers[n] = e.toString();
				}
			}).start();
		}
		// The main looper keeps moving for up to 5 s while the answers arrive.
		assertTrue(runUntil(() -> answers[0] != null && answers[1] != null && answers[2] != null, 5000));
		assertTrue(answers[0], answers[0].endsWith("segment /live/seg1.ts"));
		assertTrue(answers[1], answers[1].endsWith("segment /live/seg2.ts"));
		// The failed upstream gives a connection closed with no bytes at all, not an error
		// response.
		assertEquals("an upstream failure closes the client", "", answers[2]);
	}

	/** A request from another thread, while the app's main thread goes on. */
	String fetch(String url) throws Exception {
		// The request runs on a new thread while runUntil keeps the main looper moving; the result
		// is the status code, a space and the body, or the exception text.
		AtomicReference<String> body = new AtomicReference<String>();
		new Thread(() -> {
			try {
				HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
				try (InputStream in = connection.getInputStream()) {
					body.set(connection.getResponseCode() + " " + new String(in.readAllBytes(), StandardCharsets.UTF_8));
				}
			} catch (Exception e) {
				body.set(e.toString());
			}
		}).start();
		assertTrue(runUntil(() -> body.get() != null, 5000));
		// 200 and 206 are both accepted; substring(4) drops the three-digit code and its space, so
		// "200 body" becomes "body".
		assertTrue(body.get(), body.get().startsWith("200 ") || body.get().startsWith("206 "));
		return body.get().substring(4);
	}

	@Test
	public void javascriptObjectMethods() throws Exception {
		start("Hi3716C");
		// getMac gives either "" or six lowercase hex pairs joined by dashes.
		assertTrue(tv.getMac(), tv.getMac().isEmpty() || tv.getMac().matches("([0-9a-f]{2}-){5}[0-9a-f]{2}"));
		// The page's token call follows the UrlParse format: ts=100 and the md5 of "300151"
		// followed by "100".
		assertEquals("ts=100&token=" + TvActivity.md5("300151100"), tv.get_GGwlPlayerUrlToken("300151", 100));
		assertEquals("900150983cd24fb0d6963f7d28e17f72", TvActivity.md5("abc"));
		assertEquals("http://stream.source.example/vsletv/movie.m3u8", tv.getParserLetvurl("http://vsletv.source.example/channel/movie"));
		// The stub refuses token 0, and getParserurl turns that failed request into "".
		assertEquals("a bad token is refused", "", UrlParse.getParserurl("http://vsletv.source.example/channel/movie?ts=1&token=0", "UTF-8", "{}"));
		assertTrue(tv.getParserurl("http://cntv.source.example/api/x", "UTF-8").contains("\"hls_url\":\"http://stream.source.example/cntv/x.m3u8\""));
		assertTrue(tv.getParserurl("http://mgtv.source.example/live/y", "UTF-8", "{\"User-Agent\":\"Box\"}").contains("\"name\":\"y\""));
		assertEquals("直播 tv", tv.base64decode(tv.base64encode("直播 tv")));
		// The file is written and read under external storage; the later calls check that a path
		// in the cache dir is refused for both.
		File file = new File(Environment.getExternalStorageDirectory(), "js.txt");
		assertFalse(tv.fileExists(file.getPath()));
		tv.writeFileToSdCard("频道", file.getPath());
		assertTrue(tv.fileExists(file.getPath()));
		assertEquals("频道", tv.readFile(file.getPath(), "UTF-8"));
		File outside = new File(tv.getCacheDir(), "js.txt");
		tv.writeFileToSdCard("频道", outside.getPath());
		assertFalse("only files on the SD card are written", outside.exists());
		assertEquals("or read", "", tv.readFile(new File(tv.cache, "tvlist.dat").getPath(), "UTF-8"));
		// startP2P opens a listening port on localhost; once stopP2P has run, a new connection
		// must be refused.
		tv.startP2P(9906);
		new Socket("127.0.0.1", 9906).close();
		tv.stopP2P();
		try {
			new Socket("127.0.0.1", 9906).close();
			throw new AssertionError("P2P port still open");
		} catch (java.net.ConnectException expected) {
		}
	}

	@Test
	public void pageAlertAsksYesOrNo() {
		start("Hi3716C");
		tv.initContentWebView();
		WebView web = webView();
		List<JsResult> results = new ArrayList<JsResult>();
		// Two alerts are raised and answered No, then Yes, each with its own JsResult so the test
		// can check how it was ended.
		for (int button : new int[] { DialogInterface.BUTTON_NEGATIVE, DialogInterface.BUTTON_POSITIVE }) {
			// The receiver passed in does nothing; how the alert ended is read back from the
			// result.
			results.add(new JsResult(result -> { }));
			assertTrue(shadowOf(web).getWebChromeClient().onJsAlert(web, "file:///", "更新频道?", results.get(results.size() - 1)));
			AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
			assertTrue(dialog.isShowing());
			assertEquals("Yes", dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
			dialog.getButton(button).performClick();
			run(50);
			assertFalse(dialog.isShowing());
		}
		assertTrue("No cancels the page's alert", shadowOf(results.get(0)).wasCancelled());
		assertTrue("Yes confirms it", results.get(1).getResult());
		// An empty message returns false, which leaves the WebView to handle the alert as it would
		// by default.
		assertFalse("an empty alert is the page's own", shadowOf(web).getWebChromeClient().onJsAlert(web, "file:///", "", null));
	}
}
