/*
 * Runs UpdateManager.requestUpdateInfo on its own thread, because that method performs a blocking
 * HTTP POST.
 */
package com.tv.model;

class PostRequestThread extends Thread {

    final UpdateManager updater;
    final String url;

    PostRequestThread(UpdateManager updater, String url) {
        this.updater = updater;
        this.url = url;
    }

    @Override
    public void run() {
        updater.requestUpdateInfo(url);
    }
}
