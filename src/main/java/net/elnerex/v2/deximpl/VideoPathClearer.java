/*
 * Posted when resolution fails, and sets the resolver's video view path to null.
 */
package net.elnerex.v2.deximpl;

class VideoPathClearer implements Runnable {
	final StreamUrlResolver owner;

	VideoPathClearer(StreamUrlResolver owner) {
		this.owner = owner;
	}

	@Override
	public void run() {
		this.owner.videoView.setVideoPath(null);
	}
}
