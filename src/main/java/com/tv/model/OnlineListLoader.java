/*
 * Downloads the online list with the shared HttpSession client and then either caches it or falls
 * back. A body containing the [HIMEDIA] marker, or starting with the bytes 0 to 11, is stored
 * through OnlineCacheHelper.writeCache. Otherwise, and on any exception, an existing cached
 * .online1.html is kept, OnlineCacheHelper.fetchOnline is tried while fetchCount is below 2, or
 * the attempt ends. Every outcome except the fetchOnline call sends message 3 to the handler.
 */
package com.tv.model;

import android.content.Context;
import android.os.Handler;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.util.EncodingUtils;
import org.apache.http.util.EntityUtils;

final class OnlineListLoader implements Runnable {
	final Context context;
	final Handler handler;

	OnlineListLoader(Context context, Handler handler) {
		this.context = context;
		this.handler = handler;
	}

	@Override
	public void run() {
		HttpResponse response;
		try {
			HttpClient client = HttpSession.getHttpClient();
			
			response = client.execute(new HttpGet("http://channels.example/listonline.php"));
			
			byte[] b = EntityUtils.toByteArray(response.getEntity());
			String jsontext = EncodingUtils.getString(b, "UTF-8");
			// a response whose first 12 bytes are 0..11 is accepted as well
			boolean encoded=false;
			// Reading b[i] needs a body of at least 12 bytes; a shorter one throws and lands in
			// the catch fallback.
			for(int i=0;i<12;i++)
			{
				int val=b[i]&0xFF;
				if(val!=i) break;
				if(i==11) encoded=true; 
			}
			if (!jsontext.contains("[HIMEDIA]") && !encoded){
				if (OnlineCacheHelper.fileExists(context.getCacheDir() + "/.online1.html")) {
					handler.sendEmptyMessage(3);
				} else if (OnlineCacheHelper.fetchCount < 2) {
					OnlineCacheHelper.fetchOnline(context, handler);
				} else {
					handler.sendEmptyMessage(3);
				}
			} else {
				OnlineCacheHelper.writeCache(b,context);
				handler.sendEmptyMessage(3);
			}
		} catch (Exception e) {
			if (OnlineCacheHelper.fileExists(context.getCacheDir() + "/.online1.html")) {
				handler.sendEmptyMessage(3);
			} else if (OnlineCacheHelper.fetchCount < 2) {
				OnlineCacheHelper.fetchOnline(context, handler);
			} else {
				handler.sendEmptyMessage(3);
			}
			e.printStackTrace();
		}
	}
}
