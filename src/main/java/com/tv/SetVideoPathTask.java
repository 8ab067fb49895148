/*
 * Runs on the main thread to start playback of a URL handed over by the page. A null or empty URL
 * instead hides the loading bar and moves the info bar to the next source.
 */
package com.tv;

import android.view.View;

class SetVideoPathTask implements Runnable {
    TvActivity activity;
    String url;
    SetVideoPathTask(TvActivity tvactivity ,String url) {
        this.activity = tvactivity;
        this.url = url;
    }

    public void run() {
        if(url!=null&&!url.equals("")) {
            activity.videoView.setVideoPath(url);
        } else {
            activity.mLoadingbar.setVisibility(View.GONE);
            activity.ch_bar.switchSource(1, true);
        }
    }
};
