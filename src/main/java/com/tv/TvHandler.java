/*
 * Runs the live TV activity's message loop. Numbered messages drive the channel list download and
 * retries, caching the online page, playing a channel or switching its source, digit-key channel
 * entry, replay after stalls, and waiting for the network. Other listeners in this package send 4
 * to play the current channel and 8 to replay it. The cases read the repository's selected
 * category, current index and current channel, and case 6 writes them.
 */
package com.tv;

import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.tv.model.Channel;
import com.tv.model.ChannelRepository;
import com.tv.model.FileDownloadThread;
import com.tv.model.OnlineCacheHelper;
import com.tv.view.ChannelInfoBar;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.List;

class TvHandler extends Handler
{
	final TvActivity activity;
	
	TvHandler(TvActivity activity)
	{
		this.activity = activity;
	}
	
	public void handleMessage(Message message) {
		Channel channel;
		switch (message.what) 
		{
            case 1: // channel list downloaded
            {
				// Counts arrivals of message 1; a list that fails to parse is downloaded again
				// only while the count is below 4, which allows three retries.
				activity.mdowntvlistCount++;
            	List categories = null;
				try
				{
					categories = ChannelRepository.loadChannelXml(activity.cache+"/"+activity.TvListbakName, 0);
				} catch (IOException e)
				{
					e.printStackTrace();
					categories = null;
				}
            	// The list downloads under the backup name. It replaces the main list file only
            	// after it parses with at least one category.
            	if (categories!=null && categories.size()>0)
            	{
            		File file = new File(activity.cache+"/"+activity.TvListbakName);
         	    	file.renameTo(new File(activity.cache+"/"+activity.TvListFileName));
         	    	activity.beginPlay();
            	} else if (activity.mdowntvlistCount <4)
	           	{
					activity.download("http://tv.channel-list.example/list/?type=1", activity.cache+"/"+activity.TvListbakName, activity.mHandler, 
								1, 2);
	           	}
        		break;
            }
            case 2: // channel list download timed out
            {
        		// A fresh download thread reports back with message 1, so its result takes the
        		// same parse-and-retry path.
        		activity.mTvlistDown = new FileDownloadThread("http://tv.channel-list.example/list/?type=1", activity.cache+"/"+activity.TvListbakName, 
								activity.mHandler, 1, -1);
				activity.mTvlistDown.start();
        		break;
            }
            case 3: 
            {
            	Log.i("", "getOnlinehtml");
            	try
            	{
                	// Reads the whole cached online page into one buffer sized by available() and
                	// hands it to the repository. onlineTemp.html is then loaded into the content
                	// web view even if reading failed.
                	FileInputStream in = new FileInputStream(activity.getCacheDir().toString()+"/.online1.html");
                	byte[] buffer =new byte[in.available()];
                	in.read(buffer);
                	ChannelRepository.saveOnlineCache(buffer, activity);
                	in.close();
            	} catch (Exception e)
            	{
            		Log.e("", "Exception read:"+e);
            		e.printStackTrace();
            	}
            	activity.contentWebViewLoadurl("file://"+activity.getCacheDir()+"/onlineTemp.html");
                break;
            }
            
            case 4: // play the current channel
            {
            	try
            	{
	            	channel = ChannelRepository.getCurrentChannel();
	        		int urlset = activity.getUrlSetIndex(channel);
	        		activity.setVideoPath(channel.getChannelUrlAt(urlset));
	        		activity.isSwitchUrl = false;
					// The info bar appears 200 ms later. Any exception, such as a missing current
					// channel, skips playback without a message.
					activity.mHandler.postDelayed(new ChannelBarShowTask(this), 200);
            	}
        		catch (Exception e)
        		{
        			break;
        		}
            	break;
            }
            case 5: // switch to another source of the current channel
             {
            	// arg1 carries the source index. An index outside the channel's URL list is
            	// ignored, e.g. arg1 3 with three URLs.
            	int urlIndex = message.arg1;
            	channel = ChannelRepository.getChannels(ChannelRepository.getSelectedCategoryIndex(),activity).get(ChannelRepository.getCurrentIndex());
            	List<String> urls = channel.getChannelUrls();
            	if (urlIndex>=0 && urlIndex<urls.size())
            	{
        			activity.switchUrl = channel.getChannelUrlAt(urlIndex);
        			activity.setVideoPath(activity.switchUrl);
            	}

            	break;
            }
            case 6: // play the channel number entered with the digit keys
            {
            	try
            	{
					// Keeps the last four digits and makes them zero-based, e.g. "12345" gives
					// 2345 and then index 2344, while "0" gives -1 and is rejected. Non-numeric
					// input throws and is caught below.
					int currentChannelIndex = Integer.parseInt(activity.str_number)%10000-1;
					List<Channel> channels = ChannelRepository.getAllChannels();
					if (currentChannelIndex>=0 && currentChannelIndex<channels.size())
					{
						channel = channels.get(currentChannelIndex);
						// The index points into all channels. Category 0 is selected with that
						// same index as the current one.
						ChannelRepository.setSelectedCategoryIndex(0);
						ChannelRepository.setCurrentIndex(currentChannelIndex);
						ChannelRepository.setCurrentChannel(channel);
						
						int urlIndex = activity.getUrlSetIndex(channel);
			        	activity.setVideoPath(channel.getChannelUrlAt(urlIndex));
			        	
						if (activity.ch_bar.getVisibility() != View.VISIBLE)
						{
							ChannelInfoBar.requireInstance().show(true);
						}
					}
            	} catch (Exception e)
            	{
            		e.printStackTrace();
            	}
            	// The entered digits and their display are cleared whether or not a channel was
            	// found.
            	activity.str_number = "";
            	activity.digitalPlayView.setVisibility(View.GONE);
            	break;
            }
            case 10:
            {
            	activity.mLoadingbar.setVisibility(View.GONE);
            	activity.ch_bar.switchSource(1, true);
            	break;
            }
            case 11:
            {
            	activity.backView.startAnimation(activity.animationBackView);
            	break;
            }
            // Replay shows the loading bar, then sets the current channel's chosen URL again.
            case 8:
            {
            	Log.d("TV_ONLINE","NEED_TO_REPLAY");
            	activity.mLoadingbar.setVisibility(View.VISIBLE);
            	channel = ChannelRepository.getCurrentChannel();
        		int urlIndex = activity.getUrlSetIndex(channel);
        		activity.setVideoPath(channel.getChannelUrlAt(urlIndex));
            	break;
            }
            case 9: // wait for the network, retrying every second
            {
            	// Polls the network once a second until it is up. It then either sets up the web
            	// view and fetches online content or, when isDanhe is set, starts playback
            	// directly.
            	if (activity.CheckNet())
            	{
            		activity.mTestNetworkCount = 0;
	            	if (!TvActivity.isDanhe)
	            	{
	            		activity.initContentWebView();
	                	OnlineCacheHelper.fetchOnline(activity, activity.mHandler);
	            	}
	            	else
	            	{
	            		activity.initPlay();
	            	}
            	} else
            	{
            		activity.mTestNetworkCount++;
            		// After ten failed checks, about ten seconds, a toast is shown and the count
            		// restarts, so the toast repeats while the network stays down.
            		if (activity.mTestNetworkCount>=10)
            		{
	            		Toast toast = Toast.makeText(activity,"亲，网络出问题了！",Toast.LENGTH_LONG);
	            		toast.show();
	            		activity.mTestNetworkCount = 0;
            		}
            		activity.mHandler.sendEmptyMessageDelayed(9,1000);
            	}
            	break;
            }
		}
		super.handleMessage(message);
    }
}
