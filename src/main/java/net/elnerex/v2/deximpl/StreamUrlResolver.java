package net.elnerex.v2.deximpl;

import android.os.Handler;
import android.util.Log;

import com.tv.TVVideoView;
import com.tv.model.StreamUrlBuilder;

final class StreamUrlResolver implements Runnable {
	final String channelId;
	final Handler handler;
	final TVVideoView videoView;

	StreamUrlResolver(String pid, Handler handler2, TVVideoView videoView) {
		this.channelId = pid;
		this.handler = handler2;
		this.videoView = videoView;
	}

	@Override
	public void run() {
		long mtime = System.currentTimeMillis();
		long time = mtime / 1000;
		String token = UrlParse.GGwlPlayerUrlToken(this.channelId, time);
		String regUrl = UrlParse.getParserurl("http://url.parser.example/vlive/pptv/" + this.channelId + ".m3u8?" + token, "UTF-8", "{\"User-Agent\":\"GGwlPlayer/QQ100000000\",\"Referer\":\"http://live.tvmaker.example/\"}");
		String playUrl = StreamUrlBuilder.substringBetween(regUrl, "http://", ".m3u8", false);
		String str = StreamUrlBuilder.getFileName(playUrl, 0);
		String retString = UrlParse.fetchPage("http://jump.synacast.com/live/" + str, "Mozilla/5.0");
		String ip = StreamUrlBuilder.substringBetween(retString, "<bakhost>", "</bakhost>", false);
		Log.d("streamdbg", "ip:" + ip);
		if (str == null || ip == null) {
			handler.post(new VideoPathClearer(this));
			return;
		}
		handler.post(new VideoPathSetter(this, "http://" + ip + "/live/5/30/"+ str + ".m3u8?" + "pre=ikan&o=m.pptv.com&playback=0&type=mpptv" + UrlParse.getUrlSuffix()));
	}

}
