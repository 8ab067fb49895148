/*
 * Builds signed resolver requests and fetches their bodies. A token is the md5 of the URL followed
 * by the time in seconds; parseLetvUrl appends it to the query, fetches the page through
 * getParserurl and ConnectionUtil, and takes the first quoted http location from the JSON. Network
 * failures and missing matches both end as empty strings, and playPptvUrl hands resolution to a
 * StreamUrlResolver on a new thread.
 */
package net.elnerex.v2.deximpl;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import com.tv.TVVideoView;
import com.tv.TvActivity;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

/**
 * Requests and signing for the stream resolvers.
 */
public class UrlParse {

	/**
	 * The query the resolver host checks: the time in seconds and the md5 of url and time.
	 */
	public static String GGwlPlayerUrlToken(String url, long ts) {
		// Example: url "300151" and ts 100 give "ts=100&token=" followed by the md5 of
		// "300151100".
		return "ts=" + ts + "&token=" + TvActivity.md5(url + ts);
	}

	/**
	 * Asks a letv live page, signed for the time ts in milliseconds, for its stream; "" when it
	 * names none.
	 */
	public static String parseLetvUrl(String url, long ts, Context context) {
		// ts arrives in milliseconds but the token takes seconds, so 1500000 signs as 1500; the
		// token is joined with & when the URL already has a query, else with ?.
		String signed = url + (url.contains("?") ? "&" : "?") + GGwlPlayerUrlToken(url, ts / 1000);
		// Escaped slashes in the JSON body are turned back into / first, so the pattern sees plain
		// URLs; only a value starting with http matches.
		String location = getMatch(getParserurl(signed, "UTF-8", "{}").replace("\\/", "/"),
				"\"location\"\\s*:\\s*\"(http[^\"]+)\"");
		return location == null ? "" : location;
	}

	public static void playPptvUrl(String uri, TVVideoView videoView, Handler handler) {
		// Returns at once; the network work happens on the new thread, which is given the handler
		// and the video view.
		new Thread(new StreamUrlResolver(uri, handler, videoView)).start();
	}

	/**
	 * The first group of the first match, or null.
	 */
	public static String getMatch(String text, String regex) {
		if (text == null) {
			return null;
		}
		// The regex must contain at least one capturing group, since group(1) is read; only the
		// first match counts.
		Matcher matcher = Pattern.compile(regex).matcher(text);
		return matcher.find() ? matcher.group(1) : null;
	}

	/**
	 * The body of a GET with the headers of the JSON object, read in the given charset; "" when
	 * the request fails.
	 */
	public static String getParserurl(String url, String encoding, String jsonHeaders) {
		try {
			HttpURLConnection connection = ConnectionUtil.openConnection(url, encoding, jsonHeaders);
			InputStream in = connection.getInputStream();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			// The body is collected in 4096-byte chunks and decoded only at the end, so a
			// multibyte character split between chunks stays intact.
			for (int n; (n = in.read(buffer)) != -1;) {
				body.write(buffer, 0, n);
			}
			in.close();
			connection.disconnect();
			return body.toString(encoding);
		} catch (Exception e) {
			Log.d("TV_ONLINE", "request failed: " + url + " " + e);
			return "";
		}
	}

	public static String fetchPage(String url, String userAgent) {
		// JSONObject.quote escapes quotes and backslashes in the user agent so they cannot break
		// the header JSON.
		return getParserurl(url, "UTF-8", "{\"User-Agent\":" + JSONObject.quote(userAgent) + "}");
	}

	/**
	 * The time part every pptv play URL ends with.
	 */
	public static String getUrlSuffix() {
		// Seconds, not milliseconds, since the epoch, matching the ts unit used by
		// GGwlPlayerUrlToken.
		return "&ts=" + System.currentTimeMillis() / 1000;
	}
}
