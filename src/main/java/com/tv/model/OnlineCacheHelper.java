/*
 * Static helpers for loading the online list. fetchOnline starts an OnlineListLoader thread when a
 * network is connected. Otherwise it posts FetchRetryRunnable on the given handler one second
 * later, which calls fetchOnline again. writeCache stores raw bytes in a hidden file in the app's
 * cache directory, and fileExists checks a path.
 */
package com.tv.model;

import android.content.Context;
import android.os.Handler;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class OnlineCacheHelper {
    
    /**
     * Counts loader threads actually started; retries scheduled while offline do not increase it.
     */
    static int fetchCount = 0;

    /**
     * Any exception while checking the path is treated as the file being absent.
     */
    public static boolean fileExists(String filename) {
        boolean bool = false;
        try {
            File f = new File(filename);
            
            if (f.exists()) {
                bool = true;
            }
        } catch (Exception e) {
             
        }
        
        return bool;
    }
    
    public static void fetchOnline(Context context, Handler handler) {
      
        if (hasNetwork(context)) {
            fetchCount++;
            
            Thread t = new Thread(new OnlineListLoader(context, handler));
            t.start();
        } else  {
            handler.postDelayed(new FetchRetryRunnable(context, handler), 1000);
        }
    }
    
    public static void writeCache(byte[] buf, Context context) throws IOException {
        // Each call overwrites the whole file. try-with-resources closes the stream even when
        // write throws, and the exception still reaches the caller.
        try (FileOutputStream fos = new FileOutputStream(context.getCacheDir() + "/.online1.html")) {
            fos.write(buf);
        }
    }

    
    public static boolean hasNetwork(Context context) {
        return new ConnectionDetector(context).isNetworkConnected();
    }
}
