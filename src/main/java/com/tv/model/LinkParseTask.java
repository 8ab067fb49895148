package com.tv.model;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.tv.TVVideoView;

import net.elnerex.v2.deximpl.UrlParse;

final class LinkParseTask implements Runnable {

    final String link;
    final Context context;
    final TVVideoView videoView;

    LinkParseTask(String link, Context context, TVVideoView videoView) {
        this.link = link;
        this.context = context;
        this.videoView = videoView;
    }

    @Override
    public void run() {
        try {
            String temp = link.split("onlinediy://")[1];
            String type=temp.substring(0, temp.indexOf("|"));
            // The split happens at the first "|", so any later "|" characters stay inside url.
            String url=temp.substring(temp.indexOf("|")+1,temp.length());

            if(type.equals("letv")){
                StreamUrlBuilder.defaultUrl=StreamUrlBuilder.buildProxyUrl(url);
            }else if(type.equals("mgtv")){
                StreamUrlBuilder.defaultUrl=StreamUrlBuilder.buildMgtvUrl(url);
            }else if(type.equals("cntv")){
                StreamUrlBuilder.defaultUrl=StreamUrlBuilder.buildCntvUrl(url);
            }else if(type.equals("pptv")){
                StreamUrlBuilder.defaultUrl=StreamUrlBuilder.buildPptvUrl(url);
            }else if(type.equals("fjtv")){
                StreamUrlBuilder.defaultUrl=StreamUrlBuilder.buildFjtvUrl(url);
            }else if(type.equals("brtn")){
                StreamUrlBuilder.defaultUrl=StreamUrlBuilder.buildBrtnUrl(url);
            }else if(type.equals("myletv")){
                StreamUrlBuilder.defaultUrl=StreamUrlBuilder.buildLetvUrl(url);
            }else if(type.equals("vsletv")){
              // The time argument is 40 seconds before now, in milliseconds.
              StreamUrlBuilder.defaultUrl = UrlParse.parseLetvUrl(url,
                      System.currentTimeMillis() - 1000l * 40, context);
            }else{
                // An unrecognised type leaves an empty path, which is still posted to the player.
                StreamUrlBuilder.defaultUrl="";
            }
            
            Handler mainHandler = new Handler(Looper.getMainLooper());
            // Playback must start on the main thread. defaultUrl is a shared static, so another
            // parse finishing first can replace it before this runnable runs.
            mainHandler.post(new LinkPlayRunnable(this));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
