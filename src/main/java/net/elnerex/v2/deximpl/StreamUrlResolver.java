/*
 * Resolves a channel's playable m3u8 address and hands the result to a video view through a
 * handler. It asks a parser service for the channel's link, takes the stream name from it, and
 * then looks up a host for that name. After that it posts either a path setter or a clearer to the
 * handler.
 */
package net.elnerex.v2.deximpl;

import android.os.Handler;
import android.util.Log;

import com.tv.TVVideoView;
import com.tv.model.StreamUrlBuilder;

final class StreamUrlResolver implements Runnable {
	final String channelId;
	final Handler handler;
	final TVVideoView videoView;

	StreamUrlResolver(String channelId, Handler handler, TVVideoView videoView) {
		this.channelId = channelId;
		this.handler = handler;
		this.videoView = videoView;
	}

	@Override
	public void run() {
		// The token builder gets the time in whole seconds, not milliseconds.
		long time = System.currentTimeMillis() / 1000;
		String token = UrlParse.GGwlPlayerUrlToken(this.channelId, time);
		String regUrl = UrlParse.getParserurl("http://url.parser.example/vlive/pptv/" + this.channelId + ".m3u8?" + token, "UTF-8", "{\"User-Agent\":\"GGwlPlayer/QQ100000000\",\"Referer\":\"http://live.tvmaker.example/\"}");
		String playUrl = StreamUrlBuilder.substringBetween(regUrl, "http://", ".m3u8", false);
		String streamName = StreamUrlBuilder.getFileName(playUrl, 0);
		String retString = UrlParse.fetchPage("http://jump.synacast.com/live/" + streamName, "Mozilla/5.0");
		String ip = StreamUrlBuilder.substringBetween(retString, "<bakhost>", "</bakhost>", false);
		Log.d("streamdbg", "ip:" + ip);
		// If the stream name or the host is missing, the view's path is cleared.
		if (streamName == null || ip == null) {
			handler.post(new VideoPathClearer(this));
			return;
		}
		handler.post(new VideoPathSetter(this, "http://" + ip + "/live/5/30/"+ streamName + ".m3u8?" + "pre=ikan&o=m.pptv.com&playback=0&type=mpptv" + UrlParse.getUrlSuffix()));
	}

}
