/*
 * Posted by StreamProbeTask to its handler; it plays the URL that the probe last stored in
 * StreamUrlBuilder.pendingUrl on the task's video view.
 */
package com.tv.model;

class ProbePlayRunnable implements Runnable {

    final StreamProbeTask task;

    ProbePlayRunnable(StreamProbeTask task) {
        this.task = task;
    }

    @Override
    public void run() {
        task.videoView.setVideoPath(StreamUrlBuilder.pendingUrl);
    }
}
