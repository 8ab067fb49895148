/*
 * Deferred task that clears a holder's video view path by passing null when run.
 */
package net.elnerex.v2.deximpl;

class ClearVideoPathTask implements Runnable {
    final VideoHolder holder;

    ClearVideoPathTask(VideoHolder holder) {
        this.holder = holder;
    }

    @Override
    public void run() {
        holder.videoView.setVideoPath(null);
    }
}
