/*
 * Lazily creates a single shared HttpClient on first request and hands the same instance to every
 * later caller.
 */
package com.tv.model;

import org.apache.http.client.HttpClient;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.PoolingClientConnectionManager;

/**
 * The one HttpClient the app shares; its pooled connections let several threads use it at once.
 */
@SuppressWarnings("deprecation")
public class HttpSession {

	private static HttpClient client;

	/**
	 * synchronized keeps two first callers from each creating a client.
	 */
	public static synchronized HttpClient getHttpClient() {
		if (client == null) {
			client = new DefaultHttpClient(new PoolingClientConnectionManager());
		}
		return client;
	}
}
