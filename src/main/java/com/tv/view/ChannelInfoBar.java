/*
 * A single channel bar is inflated into a caller's RelativeLayout and shows the current channel's
 * number, name, neighbours, time, source index and screen mode. getInstance must run before
 * requireInstance. show fills the texts only when the channel or category changes, and restores
 * the saved source index. Every show, and every switch by key, reposts hideRunnable on the
 * caller's Handler so the bar hides 3000 ms after the last activity. A source switch is not played
 * here: it is sent to that Handler as message 5, with the new index in arg1.
 */
package com.tv.view;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.noname.livetv.R;
import com.tv.model.Channel;
import com.tv.model.ChannelDbHelper;
import com.tv.model.ChannelRepository;
import com.tv.view.whell.MarqueeTextView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class ChannelInfoBar extends View {

	RelativeLayout barLayout;
	MarqueeTextView channelNameView;
	TextView channelNumView;
	TextView epgNameView;
	TextView timeView;
	TextView beforeChannelView;
	TextView nextChannelView;
	TextView sourceView;
	TextView screenModeView;
	TextView infoView;

	/**
	 * Supplied by the caller. It receives the message-5 source switches and runs hideRunnable.
	 */
	Handler mHandler;

	View mView;

	/**
	 * Shared by all callers. getInstance replaces it whenever a different context is passed.
	 */
	static ChannelInfoBar instance;

	static Context mContext;
	final int hideDelayMs = 3000;
	/**
	 * Counts consecutive automatic switches. A switch by key, show and refresh each reset it to 0.
	 */
	int autoSwitchCount;
	
	/**
	 * Zero-based index into the current channel's URL list; it is shown one-based.
	 */
	int currentSource = 0;
	
	/**
	 * show keeps these to decide whether to refill the texts: the same channel id in the same
	 * category only restarts the animation and the timer.
	 */
	Channel currentChannel = null;
	int currentCategoryIndex = 0;

	public void hideInfo() {
		infoView.setVisibility(View.GONE);
	}

	/**
	 * After a start: the notice of automatic switching clears, and so does its count, so that a
	 * later failure gets a fresh round.
	 */
	public void refresh() {
		hideInfo();
		autoSwitchCount = 0;
	}
	
	/**
	 * step is added to currentSource and wraps: with 3 URLs, 2 + 1 gives 0 and 0 - 1 gives 2.
	 * Consecutive automatic calls are counted, and switching stops once the count reaches the URL
	 * count. With 3 URLs, automatic calls 1 and 2 switch and call 3 shows the unavailable text. A
	 * call by key resets the count, and a single URL never switches.
	 */
	public void switchSource(int step,boolean automatic) {
		
		if(automatic) autoSwitchCount++;
		else autoSwitchCount = 0;
		
		// The URL count comes from the repository's current channel, not from currentChannel.
		int sz = ChannelRepository.getCurrentChannel().getChannelUrls().size();
		
		// With sz 1 the first branch never runs, so a lone URL only ever shows the unavailable
		// text, and only on automatic calls.
		if(sz > autoSwitchCount && sz > 1) {
			
			currentSource = currentSource + step;
			if(currentSource < 0) currentSource = sz - 1;
			else if(currentSource > sz - 1) currentSource = 0;
			
			sourceView.setText("当前源："+(currentSource + 1)+"/"+sz + "（左右可切换播放源）");
			
			Message msg = new Message();
			msg.arg1 = currentSource;
			msg.what = 5;
			// Only the latest pending switch survives. An automatic switch waits 1200 ms with its
			// notice; a switch by key waits 250 ms and restarts the hide timer.
			mHandler.removeMessages(5);
			if(automatic) {
				infoView.setText("正在智能切换到源："+(currentSource+1));
				infoView.setVisibility(View.VISIBLE);
				mHandler.sendMessageDelayed(msg, 1200);
			}else {
				infoView.setVisibility(View.GONE);
			    mHandler.removeCallbacks(hideRunnable);
			    mHandler.postDelayed(hideRunnable, this.hideDelayMs);
			    mHandler.sendMessageDelayed(msg, 250);
			}
		}else {
			// A switch by key that cannot switch does nothing at all.
			if(automatic) {
				infoView.setText("该频道暂时不可观看");
				infoView.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * Changes the text only; the bar's visibility and hide timer are left alone.
	 */
	public void setScreenModeText(boolean is_fullscreen) {
		if (is_fullscreen)
			screenModeView.setText("全屏显示（菜单键可切换播放比例）");
		else
			screenModeView.setText("原始比例（菜单键可切换播放比例）");
	}

	/**
	 * Sets the mode text every time. It shows, animates and starts the hide timer only when the
	 * bar is hidden, so an already visible bar keeps its old timer.
	 */
	public void showWithScreenMode(boolean fullScreen) {
		if (fullScreen) {
			screenModeView.setText("全屏显示（菜单键可切换播放比例）");
		} else {
			screenModeView.setText("原始比例（菜单键可切换播放比例）");
		}
		if (instance.getVisibility() != View.VISIBLE) {

			instance.setVisibility(View.VISIBLE);
			barLayout.setVisibility(View.VISIBLE);
			Animation channelBarShow = AnimationUtils.loadAnimation(mContext,
					R.anim.animation_bottom_in);
			barLayout.clearAnimation();
			barLayout.startAnimation(channelBarShow);
			mHandler.removeCallbacks(hideRunnable);
			mHandler.postDelayed(hideRunnable, this.hideDelayMs);
		}
	}

	/**
	 * The layout and handler are used only when a new bar is built. A repeat call with the same
	 * context ignores them and returns the existing bar.
	 */
	public static ChannelInfoBar getInstance(Context context,
			RelativeLayout layout, Handler handler) {
		if (context != null) {
			if (instance == null || mContext != context) {
				mContext = context;
				instance = new ChannelInfoBar(context, layout, handler);
				// The bar's own visibility acts as the shown flag that showWithScreenMode checks;
				// only barLayout is ever drawn.
				instance.setVisibility(View.GONE);
			}
			return instance;
		} else
			throw new NullPointerException(
					"context is Null, please check ChannelBar getInstance() param");
	}

	/**
	 * Throws until getInstance has created a bar.
	 */
	public static ChannelInfoBar requireInstance() {
		if (instance != null) {
			return instance;
		}
		else
			throw new NullPointerException("mChannelBar = null");
	}

	public ChannelInfoBar(Context context, RelativeLayout layout,
			Handler handler) {
		super(context);

		mContext = context;
		mHandler = handler;

		// Inflated without a parent and then added to the given layout, so every new bar adds
		// another copy of the layout to its container.
		mView = LayoutInflater.from(mContext).inflate(R.layout.tvonline_channel_bar, null);
		barLayout = mView
				.findViewById(R.id.viewFlipper_channel_bar);
		channelNumView = mView.findViewById(R.id.channalNum);
		channelNameView = mView
				.findViewById(R.id.channalName);
		epgNameView = mView.findViewById(R.id.epgName);
		timeView = mView.findViewById(R.id.time);
		beforeChannelView = mView.findViewById(R.id.beforeChannel);
		nextChannelView = mView.findViewById(R.id.nextChannel);
		sourceView = mView.findViewById(R.id.urlSource);
		screenModeView = mView.findViewById(R.id.scaretext);
		infoView = mView.findViewById(R.id.info);
		
		layout.addView(mView);
		barLayout.setVisibility(View.GONE);
	}

	/**
	 * Only starts the exit animation when the bar is visible. Calling it while hidden does
	 * nothing.
	 */
	public void hide() {
		if (barLayout.getVisibility() == View.VISIBLE) {
			Animation channel_bar_out = AnimationUtils.loadAnimation(mContext,
					R.anim.animation_bottom_out);
			barLayout.startAnimation(channel_bar_out);
			channel_bar_out.setAnimationListener(new HideAnimationListener(this));
		}
	}

	/**
	 * Removed before each repost, so at most one hide is pending.
	 */
	Runnable hideRunnable = new HideRunnable(this);

	/**
	 * Returns early, showing nothing, when the category has no list or the current index is past
	 * its end.
	 */
	public void show(boolean withAnim) {
		autoSwitchCount = 0;
		int currentIndex = ChannelRepository.getCurrentIndex();
		List<Channel> channels = ChannelRepository.getChannels(
				ChannelRepository.getSelectedCategoryIndex(), mContext);
		if (channels == null || currentIndex >= channels.size())
			return;
		instance.setVisibility(View.VISIBLE);
		barLayout.setVisibility(View.VISIBLE);

		Channel c = channels.get(currentIndex);
		if(currentChannel == null || !currentChannel.getChannelId().equals(c.getChannelId()) || currentCategoryIndex != ChannelRepository.getSelectedCategoryIndex()) {
			currentSource = 0;
			
			infoView.setVisibility(View.GONE);
			currentChannel =c;
			currentCategoryIndex = ChannelRepository.getSelectedCategoryIndex();
			
			// The saved URL for this channel picks the starting source. If it is null or matches
			// none of the channel's URLs, the source stays 0.
			String url = ChannelDbHelper.getChannelUrl(mContext, c.getChannelId());
			List<String> urls = c.getChannelUrls();
			if(urls != null && url != null) {
				for(int i=0;i<urls.size();i++) {
					String su = urls.get(i);
					if(su.equals(url)) {
						currentSource = i;
						break;
					}
				}
			}
			
			
			// Neighbours wrap around. With 5 channels and index 0, the previous channel is 4 and
			// the next is 1; at index 4, the next is 0.
			int previousChannelIndex = currentIndex - 1;
			int nextChannelIndex = currentIndex + 1;
			
			if (previousChannelIndex < 0)
				previousChannelIndex = channels.size() - 1;
			if (nextChannelIndex >= channels.size())
				nextChannelIndex = 0;

			// The time is taken once per refill and does not tick while the bar is shown.
			SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
			String time_now = format.format(new Date());

			channelNumView.setText(channels.get(currentIndex).getChannelNum());

			channelNameView.setText(channels.get(currentIndex).getChannelName());

			epgNameView.setText(channels.get(currentIndex).getChannelName());
			timeView.setText(time_now);
			beforeChannelView.setText("上一频道："
					+ channels.get(previousChannelIndex).getChannelName());
			nextChannelView.setText("下一频道："
					+ channels.get(nextChannelIndex).getChannelName());
			// The total reads the list from the repository again rather than using c.
			sourceView.setText("当前源："+(currentSource + 1)+"/"+ChannelRepository.getChannels(ChannelRepository.getSelectedCategoryIndex(), mContext).get(currentIndex).getChannelUrls().size() + "（左右可切换播放源）");
		}
		
		// The animation is optional, but the hide timer below is restarted on every call.
		if (withAnim) {

			Animation channelBarShow = AnimationUtils.loadAnimation(mContext,
					R.anim.animation_bottom_in);
			barLayout.clearAnimation();
			barLayout.startAnimation(channelBarShow);
		}
		mHandler.removeCallbacks(hideRunnable);
		mHandler.postDelayed(hideRunnable, this.hideDelayMs);
	}
}
