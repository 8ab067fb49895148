/*
 * Reports whether any network known to the ConnectivityManager is currently CONNECTED, logging
 * each network's type name and state while it scans. OnlineCacheHelper.hasNetwork uses it to
 * choose between starting a fetch and scheduling a retry.
 */
package com.tv.model;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

public class ConnectionDetector {
  
    private Context context;
  
    public ConnectionDetector(Context context){
        this.context = context;
    }
  
    /**
     * Returns true at the first connected network. It returns false when the service is
     * unavailable, when the list is null, or when no entry is connected.
     */
    public boolean isNetworkConnected() {  
        ConnectivityManager mgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if(mgr!=null) {
        NetworkInfo[] info = mgr.getAllNetworkInfo();
            if (info != null) {  
                for (int i = 0; i < info.length; i++) {  
                    Log.i("ConnectionDetector", "name =" + info[i].getTypeName()
                            + " state =" + info[i].getState());  
                    if (info[i].getState() == NetworkInfo.State.CONNECTED) {  
                         return true;
                    }
                }
              
            }  
        }
        return false;  
    }
}
