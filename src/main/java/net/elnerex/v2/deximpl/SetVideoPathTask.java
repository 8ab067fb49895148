/*
 * Deferred task that hands the path captured at construction to the holder's video view when run.
 */
package net.elnerex.v2.deximpl;

class SetVideoPathTask implements Runnable {
    final VideoHolder holder;
    final String path;

    SetVideoPathTask(VideoHolder holder, String path) {
        this.holder = holder;
        this.path = path;
    }

    @Override
    public void run() {
        holder.videoView.setVideoPath(path);
    }
}
