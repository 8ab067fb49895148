/*
 * Builds an HttpURLConnection that is not yet connected: 5-second connect and read timeouts, the
 * requested charset in Accept-Charset, and one request header per key of a JSON object string.
 * Callers open the stream and read the body themselves.
 */
package net.elnerex.v2.deximpl;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Opens the requests of the resolvers and the proxy: each header of the JSON object is set, and the
 * wanted charset is asked for.
 */
public class ConnectionUtil {

	public static HttpURLConnection openConnection(String url, String encoding, String jsonHeaders)
			throws IOException {
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		connection.setConnectTimeout(5000);
		connection.setReadTimeout(5000);
		connection.setRequestProperty("Accept-Charset", encoding);
		try {
			JSONObject headers = new JSONObject(jsonHeaders);
			Iterator<String> keys = headers.keys();
			while (keys.hasNext()) {
				String key = keys.next();
				// Values are read as strings; a JSON key named Accept-Charset replaces the value
				// set above, since setRequestProperty overwrites.
				connection.setRequestProperty(key, headers.getString(key));
			}
		} catch (JSONException e) {
			// Malformed header JSON becomes an IOException so callers handle a single failure
			// type; getParserurl, for one, then returns "".
			throw new IOException(e);
		}
		return connection;
	}
}
