/*
 * Drives the EPG screen from messages on the activity's handler. These cover a self-repeating
 * clock, loading or downloading the selected channel's program list for the chosen day, hiding the
 * playback controller, and a one-second progress tick. The load case parses the cached file into
 * the visible list when the file exists. When it is missing, the case starts a download that
 * reports back with the same message, so one code covers both steps. A failed download starts the
 * same download again.
 */
package com.tv;

import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;

import com.noname.livetv.R;
import com.tv.epg.EpgProgramParser;

import java.io.File;
import java.io.IOException;
import java.util.Date;
import java.util.LinkedList;

class EpgHandler extends Handler
{
	final EpgActivity activity;
	
	EpgHandler(EpgActivity activity)
	{
		this.activity = activity;
	}
	
	public void handleMessage(Message message)
	{
		super.handleMessage(message);
        switch (message.what)
        {
        	case EpgActivity.clockMessage: // update the clock text
        	{
        		if (activity.dateTimeText !=null)
        		{
        			Date d = new Date();
        		    // Date.getYear counts from 1900, so a value below 1900 gets 1900 added; the
        		    // month is zero-based, hence the +1.
        		    String time = String.format("%d-%02d-%02d %02d:%02d",
        		    		d.getYear()<1900?d.getYear()+1900:d.getYear(),d.getMonth()+1,
        		    		d.getDate(),d.getHours(),d.getMinutes());
        		    // Only changes the text when the minute string differs, so most ticks leave
        		    // the view untouched.
        		    if (!activity.dateTimeText.getText().equals(time))
        		    {
        		    	activity.dateTimeText.setText(time);
        		    }
        		    // The clock re-arms itself each second, but only while dateTimeText exists.
        		    activity.mHandler.sendEmptyMessageDelayed(EpgActivity.clockMessage,1000);
        		}
        		break;
        	}
        	case EpgActivity.epgLoadedMessage: // EPG program file downloaded
        	{
        		Log.d("", "DOWN_LOAD_EPG_PROGRAM:"+activity.epgFilePath);
        		// An existing cached file is parsed. Otherwise the download path below runs and
        		// later sends this message again.
        		File programFile = new File(activity.epgFilePath);
        		if (programFile.exists()) 
        		{
        			try
					{
						activity.programs = EpgProgramParser.readPrograms(activity.epgFilePath);
					} catch (IOException e)
					{
						e.printStackTrace();
						// A parse failure leaves an empty list, which ends up showing the
						// placeholder entry; the bad file goes, so the next visit downloads it.
						programFile.delete();
						activity.programs = new LinkedList();
					}
					if (activity.programs!=null)
					{
						activity.programItems.clear();
						for (int i=0;i<activity.programs.size();i++)
						{
							String time = activity.programs.get(i).getTime();
							// Start times are "hour:minute"; a limit of 2 keeps anything after the
							// first colon in the minute part. For example "20:30" gives 20 and 30.
							String[] times = time.split(":",2);
	        				int begintime = Integer.parseInt(times[0]);
	        				int beginminute = Integer.parseInt(times[1]);
	        				Date d = new Date();
	        				// Grid position 0 is treated as today. The loop stops at the first
	        				// program whose start is not strictly before now, so it relies on time
	        				// order. At 20:15, a program at "20:15" or "20:30" ends the list.
	        				if (activity.timeGridView.getSelectedItemPosition()==0)
	        				{
	        					// for today only programs that have already started are listed
	        					if (d.getHours()>begintime) 
	        						activity.programItems.add(activity.programs.get(i).getTime()+"   "+activity.programs.get(i).getTitle());
	        					else if(d.getHours()==begintime && d.getMinutes()>beginminute)
	        						activity.programItems.add(activity.programs.get(i).getTime()+"   "+activity.programs.get(i).getTitle());
	        					else
	        						break;
	        				}
	        				else
	        				{
	        					activity.programItems.add(activity.programs.get(i).getTime()+"   "+activity.programs.get(i).getTitle());
	        				}
						}
						// An empty list still gets one row, the no-playback placeholder.
						if (activity.programItems.size()==0)
						{
							activity.programItems.add(activity.getResources().getString(R.string.noPlaybackProgram));
						}
						// The adapter reads programItems, so it must be told after the list is
						// rebuilt.
						activity.programAdapter.notifyDataSetChanged();
					}
        		} else
        		{
        			// The bounds check keeps a stale or -1 channel index from being used. The URL
        			// combines the channel name with the date key of the selected grid position.
        			if (activity.selectedChannelIndex >=0 && activity.selectedChannelIndex<activity.channels.size())
		             {

		             	String url = String.format("http://api2.epg-service.example/live/epg/c/%s/d/%s/type/xml",
		             			activity.channels.get(activity.selectedChannelIndex).getName(),activity.dateKeys.get(activity.timeGridView.getSelectedItemPosition()));
						// One cache file per day position, e.g. position 2 gives
						// "<cache>/epg2.xml"; the path is stored so the loaded message can find
						// it.
						activity.epgFilePath = String.format("%s/epg%d.xml", activity.cache,activity.timeGridView.getSelectedItemPosition()); 
		             	activity.downloadEpg(url, activity.epgFilePath, activity.mHandler, EpgActivity.epgLoadedMessage, -1);
		             }
        		}
        		break;
        	}
        	case EpgActivity.epgFailedMessage: // EPG program download failed
        	{
        		// Starts the same download as the missing-file path; success comes back as
        		// epgLoadedMessage.
        		Log.d("", "DOWN_LOAD_EPG_PROGRAM_FAIL:"+activity.epgFilePath);
        		if (activity.selectedChannelIndex >=0 && activity.selectedChannelIndex<activity.channels.size())
	             {

	            	 String url = String.format("http://api2.epg-service.example/live/epg/c/%s/d/%s/type/xml",
			            		 activity.channels.get(activity.selectedChannelIndex).getName(),activity.dateKeys.get(activity.timeGridView.getSelectedItemPosition()));
						activity.epgFilePath = String.format("%s/epg%d.xml", activity.cache,activity.timeGridView.getSelectedItemPosition()); 
						activity.downloadEpg(url, activity.epgFilePath, activity.mHandler, EpgActivity.epgLoadedMessage, -1);
	             }
        		break;
        	}
			case EpgActivity.hideControllerMessage: // hide the controller
				activity.controllerLayout.setVisibility(View.GONE);
				break;
        	case EpgActivity.progressMessage: // advance the playback time
        	{
        		// Each tick adds one second. The secondary progress runs ahead by bufferPercent
        		// hundredths of the max, and bufferPercent grows by one per tick up to 8. With max
        		// 3600 and percent 5 at second 100, that is 100 + 36*5 = 280. max/100 is integer
        		// division, so a max below 100 adds nothing.
        		activity.currentSeconds++;
        		activity.timeText.setText(activity.formatTime(activity.currentSeconds));
        		if (!activity.seeking)
        		{
        			if (activity.bufferPercent<8)
        			{
	        			activity.bufferPercent+=1;
        			}
        			int percent = activity.currentSeconds + activity.seekBar.getMax()/100*activity.bufferPercent;
            		activity.seekBar.setSecondaryProgress(percent);
        		}
        		activity.seekBar.setProgress(activity.currentSeconds);
        		// The tick loop ends once the controller is hidden, because nothing re-arms it
        		// here.
        		if (activity.controllerLayout.getVisibility()==View.VISIBLE)
            		activity.mHandler.sendEmptyMessageDelayed(EpgActivity.progressMessage,1000);
        		break;
        	}
        }
	}
}
