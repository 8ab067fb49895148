/*
 * Holds static helpers that start player work on new threads and turn sources into playable URLs.
 * Most build methods fetch a page through UrlParse, undo escaped slashes and take the m3u8 address
 * after a key of that source's format. The three public fields are plain static strings shared by
 * every caller.
 */
package com.tv.model;

import android.content.Context;
import android.os.Handler;
import android.util.Base64;

import com.tv.TVVideoView;

import net.elnerex.v2.deximpl.UrlParse;

/**
 * Turns the "onlinediy://type|url" sources into URLs the player can open. defaultUrl is the last
 * URL LinkParseTask resolved; lastUrl and pendingUrl are the base64 link and the local play service
 * URL of the last letv probe.
 */
public class StreamUrlBuilder {

	public static String defaultUrl = "";
	public static String lastUrl = "";
	public static String pendingUrl = "";

	/** The app's own HLS proxy (com.tv.proxy), which takes the full URL as its path. */
	static final String PROXY = "http://127.0.0.1:48899/";

	/** A stream URL in a source's page: http up to ".m3u8" and its query. */
	static final String STREAM_URL = "(http[^\"'<>\\s]+?\\.m3u8[^\"'<>\\s]*)";

	/**
	 * Returns at once; LinkParseTask does its work on the new thread.
	 */
	public static void startPlayer(String link, TVVideoView videoView, Context context) {
		new Thread(new LinkParseTask(link, context, videoView)).start();
	}

	/**
	 * Returns at once; StreamProbeTask runs on its own thread with the handler it is given.
	 */
	public static void startPlayerWithHandler(String streamId, TVVideoView videoView, Handler handler,
			Context context) {
		new Thread(new StreamProbeTask(streamId, handler, videoView)).start();
	}

	public static String buildProxyUrl(String url) {
		return PROXY + url;
	}

	public static String buildMgtvUrl(String url) {
		// Each build method puts its key before STREAM_URL; whitespace around the colon is
		// allowed, the lazy part stops at the first ".m3u8", and the rest takes the query up to a
		// quote, angle bracket or space.
		return findStreamUrl(url, "\"url\"\\s*:\\s*\"" + STREAM_URL);
	}

	public static String buildCntvUrl(String url) {
		return findStreamUrl(url, "\"hls_url\"\\s*:\\s*\"" + STREAM_URL);
	}

	public static String buildPptvUrl(String url) {
		return findStreamUrl(url, "<url>" + STREAM_URL);
	}

	public static String buildFjtvUrl(String url) {
		return findStreamUrl(url, "src=\"" + STREAM_URL);
	}

	public static String buildBrtnUrl(String url) {
		return findStreamUrl(url, "\"m3u8\"\\s*:\\s*\"" + STREAM_URL);
	}

	public static String buildLetvUrl(String url) {
		return findStreamUrl(url, "\"location\"\\s*:\\s*\"" + STREAM_URL);
	}

	/**
	 * Asks the source's page and picks the stream URL that follows the source's own key; "" when
	 * the page names none.
	 */
	static String findStreamUrl(String pageUrl, String regex) {
		// Replacing "\/" with "/" first turns escaped JSON addresses such as http:\/\/a\/x.m3u8
		// into plain ones before matching.
		String url = UrlParse.getMatch(getParserurl(pageUrl, "UTF-8").replace("\\/", "/"), regex);
		return url == null ? "" : url;
	}

	public static String base64encode(String value) {
		// Base64.DEFAULT wraps lines at 76 characters and ends with a newline, which the result
		// keeps.
		return Base64.encodeToString(value.getBytes(), Base64.DEFAULT);
	}

	public static String getParserurl(String url, String encoding) {
		return UrlParse.getParserurl(url, encoding, "{}");
	}

	/**
	 * The text between the first open and the next close after it, with both marks when
	 * withMarks; null when either is missing.
	 */
	public static String substringBetween(String text, String open, String close, boolean withMarks) {
		if (text == null) {
			return null;
		}
		int start = text.indexOf(open);
		// Example: "a[b]c" with "[" and "]" gives "b", or "[b]" with withMarks; close is searched
		// only after open, and -1 when open is missing, so one check covers both.
		int end = start < 0 ? -1 : text.indexOf(close, start + open.length());
		if (end < 0) {
			return null;
		}
		return withMarks ? text.substring(start, end + close.length()) : text.substring(start + open.length(), end);
	}

	/**
	 * The path segment fromEnd places before the last one: 0 gives the file name of
	 * "host/live/abc", "abc".
	 */
	public static String getFileName(String path, int fromEnd) {
		if (path == null) {
			return null;
		}
		String[] parts = path.split("/");
		// Example: "host/live/abc" with fromEnd 1 gives "live"; a fromEnd past the first segment
		// gives null, and split drops a trailing empty segment, so "a/b/" acts like "a/b".
		int index = parts.length - 1 - fromEnd;
		return index < 0 ? null : parts[index];
	}
}
