/*
 * Runs on the main looper and plays whatever StreamUrlBuilder.defaultUrl holds at that moment, on
 * the video view of the LinkParseTask that posted it.
 */
package com.tv.model;

class LinkPlayRunnable implements Runnable {

    final LinkParseTask linkTask;

    LinkPlayRunnable(LinkParseTask task) {
        linkTask = task;
    }

    @Override
    public void run() {
        linkTask.videoView.setVideoPath(StreamUrlBuilder.defaultUrl);
    }
}
