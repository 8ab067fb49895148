/*
 * A dialog shows categories on the left and channels on the right. onStart hides the channel bar,
 * fills both lists with the current selection and slides the panel in. Key events are ignored
 * until keyEnabled is set. Otherwise they move focus between the lists, wrap the selection at
 * either end, let Back start the exit animation, and let Menu toggle a favourite in
 * ChannelDbHelper. Releasing Up or Down on the category list reloads the channel list through
 * pendingRefresh. Picking a channel first stores the category, index and channel in
 * ChannelRepository. The same channel is redisplayed on the channel bar, and a different one is
 * sent to the handler as message 4.
 */
package com.tv.view;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.noname.livetv.R;
import com.tv.TVVideoView;
import com.tv.TvActivity;
import com.tv.model.Category;
import com.tv.model.ChannelDbHelper;
import com.tv.model.ChannelRepository;
import com.tv.model.Channel;

import java.util.ArrayList;
import java.util.List;

public class ChannelListDialog extends Dialog {

	Context mContext;

	ListView categoryList;
	ListView channelList;

	private RelativeLayout channelListLayout;
	
	RelativeLayout categoryListParent;
	RelativeLayout channelListParent;
	
	ImageView selectCategoryImage;
	ImageView selectChannelImage;

	FocusAnimator focusAnimator;

	Animation leftInAnimation;
	Animation leftOutAnimation;
	Animation leftToRightAnimation;



	/**
	 * Receives message 4 for a channel change and runs pendingRefresh and the focus relayout.
	 */
	Handler mHandler;
	private final String TAG = "NewChannelList";

	CategoryListAdapter categoryAdapter = null;
	ChannelListAdapter channelAdapter = null;

	/**
	 * Backs the channel adapter and is replaced by each loadChannels; it may hold a single
	 * placeholder row.
	 */
	List<Channel> channels = new ArrayList<Channel>();
	/**
	 * Fetched once. While it is non-empty, later calls only reselect.
	 */
	List<Category> categories = null;

	boolean firstShow = true;
	/**
	 * The category whose channels are listed. It is written to the repository only when a channel
	 * is clicked.
	 */
	int categoryIndex = 0;

	public ChannelListDialog(Context context, Handler handler) {
		super(context, R.style.list_dlg);
		mContext = context;
		mHandler = handler;
	}

	/**
	 * Once categories holds anything, including the placeholder row, later calls skip fetching and
	 * only move the selection and start the loader thread.
	 */
	private void loadCategories() {
		if (categories == null || categories.size() == 0) {
			categories = ChannelRepository.getCategories();
			if (categories == null || categories.size() == 0) {
				if (categories == null)
					categories = new ArrayList<Category>();
				Category category = new Category();
				category.setName("暂无数据");
				categories.add(category);
			}
			categoryAdapter = new CategoryListAdapter(mContext, categories);
			categoryList.setAdapter(categoryAdapter);
		}
		// The selection always follows the repository's category index, which onStart then passes
		// to loadChannels.
		categoryIndex = ChannelRepository.getSelectedCategoryIndex();
		categoryList.setSelection(categoryIndex);
		// A new loader thread starts on every call.
		Thread cateLoader = new Thread(new CategoryLoadTask(this));
		cateLoader.start();
	}

	/**
	 * An empty or null list becomes one placeholder row with an empty number. Otherwise the row
	 * whose id matches the repository's current channel is selected, or row 0 when none matches.
	 */
	final void loadChannels(int cateogryIndex, boolean withAnim) {
		int selectPos = 0;
		this.channels = ChannelRepository.getChannels(cateogryIndex, mContext);
		if (channels == null || channels.size() == 0) {
			channels = new ArrayList<Channel>();
			Channel channel = new Channel();
			channel.setChannelNum("");
			try {
				channel.setChannelName("无数据");
			} catch (Exception e) {
				channel.setChannelName("无数据..");
			}
			channels.add(channel);
		} else {
			if (ChannelRepository.getCurrentChannel() != null) {
				for (int i = 0; i < channels.size(); i++) {
					Channel c = channels.get(i);
					if (c.getChannelId().equals(
							ChannelRepository.getCurrentChannel()
									.getChannelId())) {
						selectPos = i;
						break;
					}
				}
			}
		}
		// The adapter is created once; later loads swap its list and notify it.
		if (channelAdapter == null) {
			channelAdapter = new ChannelListAdapter(mContext, channels);
			channelList.setAdapter(channelAdapter);
		} else {
			channelAdapter.setChannels(channels);
			channelAdapter.notifyDataSetChanged();
		}
		channelList.setSelection(selectPos);
		if (withAnim) {
			channelList.startAnimation(leftToRightAnimation);
		}
		Thread loader = new Thread(new ChannelLoadTask(this));
		loader.start();
	}

	/**
	 * A row named with the playback entry text opens the activity for action com.tv.activity.epg,
	 * passing the current video path, and stops playback. Any exception from that check is
	 * swallowed and handling continues. The position is then checked against the repository list,
	 * so a click that is out of range does nothing and leaves the dialog open.
	 */
	final void handleChannelClick(int position) {
		try {
			if (channels.get(position).getChannelName().equals("进入回看")) {
				// The context must be a TvActivity. A failed cast is caught by the same catch.
				TVVideoView mVideoView = ((TvActivity) (mContext))
						.getVideoView();
				Intent it = new Intent();
				it.setAction("com.tv.activity.epg");
				Bundle mBundle = new Bundle();
				mBundle.putString("url", mVideoView.getVideoPath());
				it.putExtras(mBundle);
				mVideoView.stopPlayback();
				mContext.startActivity(it);
				dismiss();
				return;
			}
		} catch (Exception e) {
		}
		List<Channel> channelList = ChannelRepository.getChannels(
				categoryIndex, mContext);
		if (channelList != null && position < channelList.size()) {
			ChannelRepository.setSelectedCategoryIndex(categoryIndex);


				Channel channel = channelList.get(position);
				// Both branches update the repository first. The same channel only redisplays the
				// bar with animation; a new one is left to the handler's message 4.
				if (ChannelRepository.getCurrentChannel() != null
						&& channel.getChannelId().equals(
								ChannelRepository.getCurrentChannel()
										.getChannelId())) {
					ChannelRepository.setCurrentIndex(position);
					ChannelRepository.setCurrentChannel(channel);
					ChannelInfoBar.requireInstance().show(true);
				} else {
					Message msg = new Message();
					msg.what = 4;
					ChannelRepository.setCurrentIndex(position);
					ChannelRepository.setCurrentChannel(channel);
					mHandler.sendMessage(msg);
				}
				dismiss();
			
		}

	}
 

	@Override
	public void dismiss() {
		super.dismiss();
	}

	/**
	 * Posted 1 ms after an Up or Down release on the category list. Earlier pending refreshes are
	 * removed first, so a quick run of key presses reloads once.
	 */
	Runnable pendingRefresh = new ChannelReloadRunnable(this);
	/**
	 * Cleared by every key press. If it is true when the dialog starts, both selection markers are
	 * hidden.
	 */
	public boolean iconsHidden = false;

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// While keys are disabled, every event, Back included, is consumed here and reaches no
		// view.
		if (!keyEnabled) return true;
		if (event.getAction() == KeyEvent.ACTION_DOWN) {
			iconsHidden = false;
			switch (event.getKeyCode()) {
			case KeyEvent.KEYCODE_BACK:
				// Back only starts the exit animation and consumes the event; the dialog is not
				// dismissed here.
				channelListLayout.startAnimation(leftOutAnimation);
				return true;

			// Moving focus does not consume the event, so super still receives it.
			case KeyEvent.KEYCODE_DPAD_RIGHT:
				if (categoryList.hasFocus()) {
					categoryList.clearFocus();
					channelList.setFocusable(true);
					channelList.requestFocus();
				}
				break;
			case KeyEvent.KEYCODE_DPAD_LEFT:
				if (channelList.hasFocus()) {
					channelList.clearFocus();
					categoryList.setFocusable(true);
					categoryList.requestFocus();
				}
				break;
			case KeyEvent.KEYCODE_DPAD_DOWN:
				if (categoryList.hasFocus()) {
					if (selectCategoryImage.getVisibility() != View.VISIBLE)
						selectCategoryImage.setVisibility(View.VISIBLE);

					// The last row wraps to the first. With 5 categories, Down at position 4
					// selects 0 and the event is consumed.
					if (categoryList.getSelectedItemPosition() == categoryAdapter
							.getCount() - 1) {
						categoryList.setSelection(0);
						return true;
					}
				} else if (channelList.hasFocus()) {

					if (selectChannelImage.getVisibility() != View.VISIBLE)
						selectChannelImage.setVisibility(View.VISIBLE);
					if (channelList.getSelectedItemPosition() == channelAdapter
							.getCount() - 1) {
						channelList.setSelection(0);
						return true;
					}
				}
				break;
			case KeyEvent.KEYCODE_DPAD_UP:
				// On the category list, Up is always handled here: it wraps 0 to the last row or
				// steps back one row, then consumes the event. On the channel list only the wrap
				// at 0 is handled, and other Up presses go to the default handling.
				if (categoryList.hasFocus()) {
					if (selectCategoryImage.getVisibility() != View.VISIBLE)
						selectCategoryImage.setVisibility(View.VISIBLE);

					if (categoryList.getSelectedItemPosition() == 0) {
						categoryList.setSelection(categoryAdapter.getCount() - 1);
						return true;
					}
					categoryList.setSelection(categoryList.getSelectedItemPosition() - 1);
					return true;
				} else if (channelList.hasFocus()) {
					if (selectChannelImage.getVisibility() != View.VISIBLE)
						selectChannelImage.setVisibility(View.VISIBLE);
					if (channelList.getSelectedItemPosition() == 0) {
						channelList.setSelection(channelAdapter.getCount() - 1);
						return true;
					}
				}
				break;
			case KeyEvent.KEYCODE_DPAD_CENTER:
			case KeyEvent.KEYCODE_ENTER:
				// Enter on the categories only moves focus. On the channels it falls through to
				// super, so the list's own item click runs handleChannelClick.
				if (categoryList.hasFocus()) {
					categoryList.clearFocus();
					channelList.setFocusable(true);
					channelList.requestFocus();
					return true;
				}
				break;
			}
		} else if (event.getAction() == KeyEvent.ACTION_UP) {
			switch (event.getKeyCode()) {
			case KeyEvent.KEYCODE_DPAD_DOWN:
			case KeyEvent.KEYCODE_DPAD_UP:
				if (categoryList.hasFocus()) {
					channelList.clearAnimation();
					mHandler.removeCallbacks(pendingRefresh);
					mHandler.postDelayed(pendingRefresh, 1);
				}
				break;
			// The category name is read from the repository at the category list's selected
			// position. The name favorlist marks the favourites list.
			case KeyEvent.KEYCODE_MENU:
				// Menu key toggles the favorite state of the selected channel
				if (channelList.hasFocus()) {
					String category = ChannelRepository.getCategories()
							.get(categoryList.getSelectedItemPosition())
							.getName();
					if (category != null && !category.equals("")) {
						int position = channelList.getSelectedItemPosition();
						String channelid;
						// If the channel cannot be looked up, the toggle is abandoned without any
						// change.
						try {
							List<Channel> categoryChannels = ChannelRepository.getChannels(
									categoryList.getSelectedItemPosition(),
									mContext);

							channelid = categoryChannels.get(position)
									.getChannelId();
						} catch (Exception e) {
							break;
						}
						// In favourites, removing a channel reloads the list with animation so
						// that the row disappears.
						if (category.equals("favorlist")) {
							ChannelDbHelper
									.removeChannel(mContext, channelid);
							loadChannels(categoryList.getSelectedItemPosition(),
									true);

						} else {
							// Elsewhere the toggle updates the selected row in place: the like
							// icon is hidden and the name minimum width goes to 1 em, or the icon
							// is shown and the width goes to 8 ems.
							if (ChannelDbHelper.hasChannel(mContext, channelid)) {
								ChannelDbHelper.removeChannel(mContext,
										channelid);
								ImageView likeView = channelList
										.getSelectedView().findViewById(
												R.id.like);
								likeView.setVisibility(View.GONE);
								selectedChannelHolder.nameView.setMinEms(1);
							} else {

								ChannelDbHelper.addChannel(mContext, channelid);
								ImageView likeView = channelList
										.getSelectedView().findViewById(
												R.id.like);
								likeView.setVisibility(View.VISIBLE);
								selectedChannelHolder.nameView.setMinEms(8);
							}
							// Runs 50 ms later, after the row's new width has been applied.
							mHandler.postDelayed(new FocusLayoutRunnable(this),
									50);
						}
					}
				}
				break;
			}
		}

		return super.dispatchKeyEvent(event);
	}

	/**
	 * Binds the views, loads the three animations and attaches all list listeners. The lists are
	 * loaded in onStart, not here.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tvonline_new_channel_list);
		categoryList = findViewById(R.id.catogray_list);
		channelList = findViewById(R.id.channel_list);
		channelListLayout = findViewById(R.id.channel_list_layout);
		categoryListParent=findViewById(R.id.cato_list_parent);
		channelListParent=findViewById(R.id.chanel_list_parent);
		
		selectCategoryImage=findViewById(R.id.selectCatoImage);
		selectChannelImage=findViewById(R.id.selectChannelImage);
		
		focusAnimator = new FocusAnimator(mContext);

		leftInAnimation = AnimationUtils.loadAnimation(mContext,
				R.anim.animation_left_in);
		leftOutAnimation = AnimationUtils.loadAnimation(mContext,
				R.anim.animation_left_out);
		leftToRightAnimation = AnimationUtils.loadAnimation(mContext,
				R.anim.animation_left_to_right);

		// The exit animation's listener handles what follows Back.
		leftOutAnimation
				.setAnimationListener(new DismissAnimationListener(this));

		leftInAnimation.setAnimationListener(new LayoutAnimationListener(this));
		categoryList
				.setOnItemSelectedListener(categorySelectListener);
		channelList
				.setOnItemSelectedListener(channelSelectListener);

		categoryList.setOnFocusChangeListener(new CategoryFocusListener(this));
		channelList.setOnFocusChangeListener(new FocusChangeListener(this));
		categoryList.setOnItemClickListener(new CategoryClickListener(this));
		channelList.setOnItemClickListener(new ChannelClickListener(this));

		categoryList.setOnTouchListener(new CategoryTouchListener(this));
		channelList.setOnTouchListener(new ChannelTouchListener(this));

		categoryList.setDivider(null);
		channelList.setDivider(null);

		firstShow = true;
	}

	/**
	 * The selected and previous row holders and views are shared with the listeners. The Menu
	 * toggle uses the selected channel holder, and onStart recolours the previous one.
	 */
	CategoryViewHolder selectedCategoryHolder = null;

	CategoryViewHolder previousCategoryHolder = null;

	View selectedCategoryView = null;

	View previousCategoryView = null;

	private AdapterView.OnItemSelectedListener categorySelectListener = new CategorySelectedListener(this);

	ChannelViewHolder selectedChannelHolder = null;

	ChannelViewHolder previousChannelHolder = null;

	View selectedChannelView = null;

	View previousChannelView = null;

	private AdapterView.OnItemSelectedListener channelSelectListener = new ChannelSelectListener(this);

	public boolean keyEnabled = false;

	/**
	 * Categories must load before channels, because loadCategories sets categoryIndex from the
	 * repository and loadChannels then reads it.
	 */
	@Override
	protected void onStart() {
		super.onStart();
		ChannelInfoBar.requireInstance().hide();
		loadCategories();
		loadChannels(categoryIndex, false);
		categoryList.clearFocus();
		channelList.requestFocus();
		channelListLayout.startAnimation(leftInAnimation);
		firstShow = false;
		// Reset on every start, so keys stay ignored until something enables them again.
		keyEnabled = false;
		// The previous row's name goes back to white: through a color resource when
		// TvActivity.isDANHE() is true, otherwise through TextViewStyler.
		if (previousChannelHolder != null) {
			if(TvActivity.isDANHE())
				previousChannelHolder.nameView.setTextColor(mContext.getResources().getColor(R.color.white));
			else TextViewStyler.applyTextColor(previousChannelHolder.nameView, "#FFFFFF");
		}
		
		if(iconsHidden) {
			selectCategoryImage.setVisibility(View.GONE);
			selectChannelImage.setVisibility(View.GONE);
		}
	}
}
