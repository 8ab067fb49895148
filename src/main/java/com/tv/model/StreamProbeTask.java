/*
 * Resolves a live stream for a stream id and hands it to the player. Each pass fetches a stream
 * location through UpnpSearchActivity.getURLFromLinkShell and base64-encodes it into a local play
 * URL on port 16991. It then fetches that playlist through StreamUrlBuilder.getParserurl. The loop
 * stops once the playlist lacks "EXTINF:20.000", after at most five passes. The final URL is left
 * in the static StreamUrlBuilder.pendingUrl, and ProbePlayRunnable plays it through the handler.
 */
package com.tv.model;

import android.os.Handler;
import android.util.Log;

import com.letv.smartControl.ui.UpnpSearchActivity;
import com.tv.TVVideoView;

final class StreamProbeTask implements Runnable {

    final String streamId;
    final Handler handler;
    final TVVideoView videoView;

    StreamProbeTask(String streamId, Handler handler, TVVideoView videoView) {
        this.streamId = streamId;
        this.handler = handler;
        this.videoView = videoView;
    }

    @Override
    public void run() {
        try {
            // probe up to five times while the playlist still has 20-second segments
            for(int i=0; i<5; i++) {
            String probeUrl="http://gslb.live.video123456.com/gslb?ext=m3u8&hwtype=MP-HIMEDIAQ5IIemmc&lsbv=2bt&lsdg=2uFANnotTIh8isj6U3cWIk10TYdH&lsst=1&lssv=1pHkAY_T1_SGJ_Vd32_PD75AACA5202E1AD242503ECEDFDFBE6A_M17Sp2LAjl_L3zb3l2&lstm=1YD7No&ostype=android&platid=10&play=0&playid=1&sign=live_tv&splatid=1011&stream_id=%s&tag=live&termid=3" ;
            
            // The stream id fills the single %s placeholder, and all whitespace is removed from
            // the reply before it is encoded.
            String linkUrl=UpnpSearchActivity.getURLFromLinkShell(String.format(probeUrl,streamId)).replaceAll("\\s", "");
            
            Log.d("", "str1 str1 :"+linkUrl);
            // Line breaks that the encoder may insert are stripped so the value fits in one query
            // parameter.
            StreamUrlBuilder.lastUrl=StreamUrlBuilder.base64encode(linkUrl).replaceAll("[\n\r]", "").trim();
            
            StreamUrlBuilder.pendingUrl=String.format("http://127.0.0.1:%s/play?enc=base64&mediatype=m3u8&url=%s",
                    16991, StreamUrlBuilder.lastUrl);
            
            String parserurl=StreamUrlBuilder.getParserurl(StreamUrlBuilder.pendingUrl, "UTF-8");
            Log.d("", "----------------:"+parserurl.length()+",i:"+i);
            if(!parserurl.contains("EXTINF:20.000")){
                break;
            }
            }
            // Reached after a break or after all five passes, so the URL from the last pass is
            // played even if it still had 20-second segments. Any exception skips playback with no
            // message.
            handler.post(new ProbePlayRunnable(this));
        } catch (Exception e) {

        }
    }
}
