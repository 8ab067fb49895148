/*
 * Posted with a resolved URL, which it sets as the path of the resolver's video view.
 */
package net.elnerex.v2.deximpl;

class VideoPathSetter implements Runnable {
	final StreamUrlResolver owner;
	final String path;

	VideoPathSetter(StreamUrlResolver owner, String path) {
		this.owner = owner;
		this.path = path;
	}

	@Override
	public void run() {
		this.owner.videoView.setVideoPath(this.path);
	}
}
