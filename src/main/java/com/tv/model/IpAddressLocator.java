/*
 * Starts a background thread that fetches the locator's text answer over the shared HttpClient and
 * stores it when non-empty; failures are only logged.
 */
package com.tv.model;

import android.content.Context;
import android.util.Log;

import org.apache.http.client.methods.HttpGet;
import org.apache.http.util.EntityUtils;

/**
 * Asks the locator host which region this device's address is in, and saves the answer as
 * "address" in the "tvOnline" preferences: the id prefix of the local channels.
 */
public class IpAddressLocator {

	static final String LOCATOR_URL = "http://ip.tvonline.example/";

	public static void init(final Context context) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					String region = EntityUtils.toString(
							HttpSession.getHttpClient().execute(new HttpGet(LOCATOR_URL)).getEntity(), "UTF-8").trim();
					// An empty or whitespace-only answer leaves any earlier saved address
					// untouched.
					if (!region.equals("")) {
						// commit writes synchronously; this runs on the worker thread, not the
						// caller's.
						context.getSharedPreferences("tvOnline", Context.MODE_PRIVATE).edit().putString("address", region).commit();
					}
				} catch (Exception e) {
					Log.d("TV_ONLINE", "locate address failed: " + e);
				}
			}
		}).start();
	}
}
