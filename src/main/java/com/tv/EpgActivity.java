package com.tv;

import android.app.Activity;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.noname.livetv.R;
import com.tv.epg.ChannelListAdapter;
import com.tv.epg.ColoredSeekBar;
import com.tv.epg.DateListAdapter;
import com.tv.epg.EpgChannel;
import com.tv.epg.EpgChannelParser;
import com.tv.epg.EpgProgram;
import com.tv.epg.EpgProgramParser;
import com.tv.epg.ProgramListAdapter;
import com.tv.model.FileDownloadThread;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

/**
 * 单个频道播放，有一个频道节目单功能。
 */
public class EpgActivity extends Activity {
	String cache;
	String playUrl;
	TVVideoView videoView;
	// 整个节目单打开时显示的布局
	RelativeLayout dataLayout;
	// 打开节目单时，显示的正在播放节目时的布局。
	RelativeLayout playHintLayout;
	// 播放器控制条布局
	RelativeLayout controllerLayout;
	// 节目单中现在时间
	TextView dateTimeText;
	// 正在播放频道名称
	TextView currentChannelText;
	// 正在播放节目信息
	TextView currentProgramText;
	// 节目单中的频道列表
	ListView channelListView;
	// 节目单中的节目列表
	ListView programListView;
	// 节目单中的日期列表
	GridView timeGridView;
	// 播放器进度条
	ColoredSeekBar seekBar;
	// 控制条的总时间
	TextView totalTimeText;
	// 控制条的播放时间
	TextView timeText;
	// 控制条的播放比例提示
	TextView scaleHintText;
	// 节目单打开时，选中的频道
	int selectedChannelIndex = 0;
	// 节目单打开时，选中的节目单
	int selectedProgramIndex = 0;
	// 节目单中加载进度条
	ProgressBar loadingBar;
	// 节目单中频道适配器
	ChannelListAdapter channelAdapter;
	// 节目单中节目列表适配器
	ProgramListAdapter programAdapter;
	// 节目单中日期适配器
	DateListAdapter dateAdapter;
	// 频道列表
	List<EpgChannel> channels;
	// 节目单列表
	List<EpgProgram> programs;
	// 日期
	List<String> dateKeys = new ArrayList<String>();
	// 节目单节目列表当前节目
	List<String> programItems = new ArrayList<String>();
	// 进度条变了，Seek使用的秒数
	int currentSeconds = 0;
	// 进度条变了，二道进度条缓冲的百分比
	int bufferPercent = 0;
	// 节目单缓存文件路径
	String epgFilePath;
	// 当前时间
	TextView clockText;
	// 缩略图
	ImageView thumbImage;
	//是否全屏
	Boolean isFullScreen;
	//保存是否全屏信息
	SharedPreferences preferences;
	private String TvListFileName = "tvlist.dat";
	
	/**
	 * Message codes handled by mHandler; each must stay distinct.
	 */
	static final int clockMessage = 1;
	static final int epgLoadedMessage = 2;
	static final int epgFailedMessage = 3;
	static final int progressMessage = 4;
	static final int hideControllerMessage = 5;
	
	public EpgActivity(){
		
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 初始化cache目录
		cache = getCacheDir().toString();

		setContentView(R.layout.tvonline_epg);
		String url = getIntent().getStringExtra("url");

		preferences = this.getSharedPreferences("tvOnline", MODE_PRIVATE);
		isFullScreen = preferences.getBoolean("fullScreen", true);
		channels = EpgChannelParser.readChannelList(cache+"/"+TvListFileName);

		// loadPrograms treats any existing epg file as current, so files left from an earlier run
		// are removed to force fresh downloads.
		deleteCachedEpg();

		// 查找节目单中的控件
		bindViews();

		// 设置节目单中的适配器。
		setupAdapters();

		loadingBar.setVisibility(View.VISIBLE);
		if (url != null) {
			videoView.setVideoPath(url);
			// true puts the video in the small guide window, per setFullScreen's rule.
			setFullScreen(true);
		}
	}

	/**
	 * Created with the field initializers, before onCreate, so setupAdapters can post
	 * clockMessage.
	 */
	Handler mHandler = new EpgHandler(this);

	void bindViews(){
		videoView = findViewById(R.id.videoView);
		dataLayout = findViewById(R.id.dataView);
		playHintLayout = findViewById(R.id.playHint);
		dateTimeText = findViewById(R.id.epgdatetime);
		currentChannelText = findViewById(R.id.currentPlayChannel);
		currentProgramText = findViewById(R.id.currentPlayProgram);
		channelListView = findViewById(R.id.epgChannelListview);
		programListView = findViewById(R.id.epgProgramListview);
		timeGridView = findViewById(R.id.epgTimeGridView);
		loadingBar = findViewById(R.id.epgloadingbar);
		controllerLayout = findViewById(R.id.epgControllerLayout);
		timeText = findViewById(R.id.epgTimeText);
		totalTimeText = findViewById(R.id.epgTimetotal);
		scaleHintText = findViewById(R.id.epgScare);
		seekBar = findViewById(R.id.epgSeekBar);
		clockText = findViewById(R.id.clockText);
		thumbImage = findViewById(R.id.thum_image);

		seekBar.setOnSeekBarChangeListener(new EpgSeekBarListener(this));
		videoView.setOnPreparedListener(preparedListener);
		videoView.setOnErrorListener(errorListener);
		videoView.setOnCompletionListener(completionListener);
		timeGridView.setOnItemSelectedListener(new EpgDateSelectedListener(this));
		programListView.setOnItemClickListener(new EpgProgramClickListener(this));
		channelListView.setOnItemClickListener(new EpgChannelClickListener(this));
	}

	/**下载节目
	 * @param url
	 */
	void downloadEpg(String url , String filePath,Handler mHandler ,int success,int fail) {
		new FileDownloadThread(url, filePath, mHandler, success, fail).start();
	}

	/**
	 * 初始化
	 * 频道列表适配器
	 * 时间日期
	 * 节目列表适配器
	 * 月日期列表适配器
	 */
	void setupAdapters(){
		channelListView.setDivider(null);
		channelAdapter = new ChannelListAdapter(this, channels, false);
		channelAdapter.setSelectedPosition(selectedChannelIndex);

		channelListView.setAdapter(channelAdapter);
		channelListView.setSelection(selectedChannelIndex);
		channelListView.requestFocus();

		Date currentTime = new Date();
		// getYear counts from 1900, so values below 1900 get 1900 added.
		String time = String.format("%d-%02d-%02d %02d:%02d", 
				currentTime.getYear() < 1900 ? currentTime.getYear() + 1900 : currentTime.getYear(),
				currentTime.getMonth() + 1,
				currentTime.getDate(),
				currentTime.getHours(),
				currentTime.getMinutes());
		dateTimeText.setText(time);
		mHandler.sendEmptyMessageDelayed(clockMessage, 1000);

		programAdapter = new ProgramListAdapter(this, programItems);
		programListView.setAdapter(programAdapter);
		programListView.setDivider(null);

		List<String> dates = new LinkedList<String>();
		List<String> weekDays = new LinkedList<String>();
		int[] weekDayStringids = new int[] { R.string.Sunday, R.string.Monday,
				R.string.Tuesday, R.string.Wednesday, R.string.Thursday,
				R.string.Friday, R.string.Saturday };

		dateKeys.clear();

		for (int i = 0; i < 7; i++) {
			Date date = new Date();
			// 1000*60*60*24*i stays within int for i up to 6, at most 518,400,000 ms, so index 0
			// is today and index 6 is six days back.
			date.setTime(date.getTime() - 1000 * 60 * 60 * 24 * i);
			dates.add(String.format("%02d-%02d", date.getMonth() + 1,
					date.getDate()));
			// getDay returns 0 for Sunday, matching the order of weekDayStringids.
			weekDays.add(getResources().getString(weekDayStringids[date.getDay()]));
			// dateKeys stays parallel to dates and weekDays; loadPrograms uses its entries for the
			// request and dateIndex for the cache file name.
			dateKeys.add(String.format("%d-%02d-%02d", date.getYear() < 1900 ? date.getYear() + 1900
									: date.getYear(),
							date.getMonth() + 1, date.getDate()));
		}

		dateAdapter = new DateListAdapter(this, dates, weekDays);
		timeGridView.setAdapter(dateAdapter);
		timeGridView.setSelector(R.drawable.epgdatelistselector);
		timeGridView.setSelection(0);

	}

	void deleteCachedEpg(){
		for (int i = 0; i < 7; i++) {
			String filePath = String.format("%s/epg%d.xml", cache,i);
			File f = new File(filePath);
			if (f.exists()) {
				f.delete();
			}
		}
	}
	// 播放器监听
	MediaPlayer.OnPreparedListener preparedListener = new EpgPreparedListener (this);
	MediaPlayer.OnCompletionListener completionListener = new EpgCompletionListener(this);
	// 错误监听
	MediaPlayer.OnErrorListener errorListener = new EpgErrorListener (this);

	/**
	 * 显示节目单
	 */
	void showChannelList() {
		setFullScreen(true);
		dataLayout.setVisibility(View.VISIBLE);
		programListView.requestFocus();
		programListView.setSelection(selectedProgramIndex);
		controllerLayout.setVisibility(View.GONE);
	}

	/**
	 * 显示播放器控制条
	 */
	void showControls() {
		// Each call restarts the one-second tick that advances the playback time.
		mHandler.removeMessages(progressMessage);
		mHandler.sendEmptyMessageDelayed(progressMessage, 1000);
		controllerLayout.setVisibility(View.VISIBLE);
		seekBar.requestFocus();
		currentSeconds = videoView.getCurrentPosition() / 1000;
		seekBar.setProgress(currentSeconds);
		// Integer division runs first: with a max of 3600, each buffer percent adds 36; with a max
		// under 100, the buffered part adds nothing.
		seekBar.setSecondaryProgress(currentSeconds + seekBar.getMax() / 100 * bufferPercent);
		timeText.setText(formatTime(currentSeconds));
		if(isFullScreen){
			scaleHintText.setText("全屏显示（菜单键可切换播放比例）");
		}else {
			scaleHintText.setText("原始比例（菜单键可切换播放比例）");
		}
	}
//快进快退用的
	boolean seeking = false;

	/**
	 * 按键事件
	 */
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		boolean bRet = false;
		if (event.getAction() == KeyEvent.ACTION_DOWN) {
			// Every key down clears seeking; only a left or right step sets it, so the key up
			// seeks only after an actual step.
			seeking = false;
			switch (event.getKeyCode()) {
			case KeyEvent.KEYCODE_MENU:
				if (dataLayout.getVisibility() != View.VISIBLE) {

					SharedPreferences.Editor edit = preferences.edit();
					if (isFullScreen) {
						edit.putBoolean("fullScreen", false);
						isFullScreen = false;
						videoView.setVideoScale(isFullScreen);
					} else {
						edit.putBoolean("fullScreen", true);
						isFullScreen = true;
						videoView.setVideoScale(isFullScreen);
					}
					// Saved under "fullScreen", the key onCreate reads with a default of true.
					edit.commit();
					mHandler.removeMessages(hideControllerMessage);
					mHandler.sendEmptyMessageDelayed(hideControllerMessage, 3000);
					showControls();
				} else {

					// With the guide open, menu closes it only after playProgram has shown the
					// play hint, then puts the video back in the full window.
					if (playHintLayout.getVisibility() == View.VISIBLE) {
						dataLayout.setVisibility(View.INVISIBLE);
						setFullScreen(false);
					}
				}

				break;
			case KeyEvent.KEYCODE_DPAD_LEFT:
				if (dataLayout.getVisibility() != View.VISIBLE) {
					mHandler.removeMessages(hideControllerMessage);
					mHandler.sendEmptyMessageDelayed(hideControllerMessage, 3000);
					if (controllerLayout.getVisibility() != View.VISIBLE) {
						showControls();
						// Returns false without passing the event to super, so no view also
						// handles this key.
						return bRet;
					} else {
						clockText.setVisibility(View.VISIBLE);
						// Steps back 30 seconds, never below 0.
						currentSeconds -= 30;
						if (currentSeconds < 0) {
							currentSeconds = 0;
						}
						seekBar.setProgress(currentSeconds);
						timeText.setText(formatTime(currentSeconds));
						seeking = true;
						return bRet;
					}
				}
				break;
			case KeyEvent.KEYCODE_DPAD_RIGHT:
				if (dataLayout.getVisibility() != View.VISIBLE) {
					mHandler.removeMessages(hideControllerMessage);
					mHandler.sendEmptyMessageDelayed(hideControllerMessage, 3000);
					if (controllerLayout.getVisibility() != View.VISIBLE) {
						showControls();
						return bRet;
					} else {
						clockText.setVisibility(View.VISIBLE);
						currentSeconds += 30;
						// Within the last second of the duration, the position is pulled back to
						// 10 seconds before the end; with 600 s, 590 + 30 = 620 becomes 590.
						if (currentSeconds >= videoView.getDuration() / 1000 - 1) {
							currentSeconds = videoView.getDuration() / 1000 - 10;
						}
						seekBar.setProgress(currentSeconds);
						timeText.setText(formatTime(currentSeconds));
						seeking = true;
						return bRet;
					}
				}
				break;
			case KeyEvent.KEYCODE_BACK:
				// When the guide is hidden, back reopens it and consumes the event; otherwise
				// playback stops and default back handling follows.
				if (dataLayout.getVisibility() == View.INVISIBLE) {
					showChannelList();
					bRet = true;
				} else {
					videoView.stopPlayback();
				}
			}
		} else {
			switch (event.getKeyCode()) {
			case KeyEvent.KEYCODE_DPAD_LEFT:
			case KeyEvent.KEYCODE_DPAD_RIGHT:
				if (seeking) {
					// The seek bar counts seconds, while seekTo takes milliseconds.
					videoView.seekTo(currentSeconds * 1000);
					clockText.setVisibility(View.GONE);
					seeking = false;
					bufferPercent = 0;
				}
				break;
			}
		}

		if (!bRet)
			bRet = super.dispatchKeyEvent(event);
		return bRet;
	}


	/**
	 * flag为false时视频全屏显示，为true时视频显示在节目单的小窗口中
	 * @param flag
	 */
	void setFullScreen(boolean flag) {
		// false fills the window and hides the loading bar; true places the video in the fixed
		// guide window and leaves the system bar shown.
		if (flag == false) {
			RelativeLayout.LayoutParams setLayout = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
			setLayout.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
			videoView.setLayoutParams(setLayout);
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
			loadingBar.setVisibility(View.GONE);
		} else {
			int videoWidth = videoView.getVideoWidth();
			int videoHeight = videoView.getVideoHeight();
			int resultWidth = 0;
			int resultHeight = 0;
			int screenHeight = (int) (270 * getResources().getDimension(R.dimen.dip1));
			int screenWidth = (int) (480 * getResources().getDimension(R.dimen.dip1));
			if (videoWidth * screenHeight > screenWidth * videoHeight) {
				resultWidth = screenWidth;
				resultHeight = videoHeight * resultWidth / videoWidth;
			} else if (videoWidth * screenHeight < screenWidth * videoHeight) {
				resultHeight = screenHeight;
				resultWidth = videoWidth * resultHeight / videoHeight;
			}
			// The guide window is a fixed 480 by 270 box, 355 down and 30 in, each scaled by dip1.
			RelativeLayout.LayoutParams layout = new RelativeLayout.LayoutParams(
					(int) (480 * getResources().getDimension(R.dimen.dip1)),
					(int) (270 * getResources().getDimension(R.dimen.dip1)));
			
			layout.topMargin = (int) (355 * getResources().getDimension(R.dimen.dip1));
			layout.leftMargin = (int) (30 * getResources().getDimension(R.dimen.dip1));
			videoView.setLayoutParams(layout);
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}
	}

	/**
	 * <p>method comment:加载节目单</p> void
	 */
	void loadPrograms(int channelIndex , int dateIndex ) {
		if (channels == null) {
			return;
		}

		if(channelIndex >= channels.size()){
			channelIndex = 0;
		} else if(dateIndex >= dateKeys.size()){
			dateIndex = 0;
		}
		String epgUrl = String.format(
				"http://api.tvguide.example/live/epg/c/%s/d/%s/type/xml",
				channels.get(channelIndex).getName(), dateKeys.get(dateIndex));
		// The cache file is named by dateIndex alone, giving epg0.xml to epg6.xml, the same names
		// deleteCachedEpg removes.
		epgFilePath = String.format("%s/epg%d.xml", cache,dateIndex);
		File epgFile = new File(epgFilePath);
		if (epgFile.exists() == false)// 判断是否存在
		{
			Log.d("", "DownloadII:"+dateIndex);
			// The result comes back to mHandler as epgLoadedMessage or epgFailedMessage; until
			// then the list shows the loading text.
			downloadEpg(epgUrl, epgFilePath, mHandler, epgLoadedMessage, epgFailedMessage);
			if (programItems != null) {
				programItems.clear();
				programItems.add(getResources().getString(R.string.loading));
			}
			programAdapter.notifyDataSetChanged();
		} else {
			try {
				programs = EpgProgramParser.readPrograms(epgFilePath);
			} catch (IOException e) {
				// A read failure gives an empty list, so the noPlaybackProgram placeholder is
				// shown.
				programs = new LinkedList<EpgProgram>();
				e.printStackTrace();
			}
			if (programs != null) {// 判断是否读取成功
				programItems.clear();
				for (int i = 0; i < programs.size(); i++) {
					String item = programs.get(i).getTime();

					// Each time must look like "HH:MM"; without a colon the [1] index throws, and
					// non-digits make parseInt throw.
					String hour = item.split(":", 2)[0];
					String min = item.split(":", 2)[1];

					int iHour = Integer.parseInt(hour);
					int iMin = Integer.parseInt(min);

					Date currentTime = new Date();
					if (dateIndex == 0) {
						// 当天只列出已经开始的节目
						if (currentTime.getHours() <= iHour
								&& (currentTime.getHours() != iHour || currentTime
										.getMinutes() <= iMin)) {
							break;
						}
						programItems.add(programs.get(i).getTime() + "   "
								+ programs.get(i).getTitle());
					} else {
						programItems.add(programs.get(i).getTime() + "   "
								+ programs.get(i).getTitle());
					}
				}
				if (programItems.size() == 0) {
					programItems.add(getResources().getString(
							R.string.noPlaybackProgram));
				}
				programAdapter.notifyDataSetChanged();
			} else {
				programItems.clear();
				programItems.add(getResources().getString(R.string.loading));
				programAdapter.notifyDataSetChanged();
			}
		}
	}
	/** 执行播放
	 */
	void playProgram(int index) {
		loadingBar.setVisibility(View.VISIBLE);
		// Returns with the loading bar still shown when index is out of range.
		if (programs == null || index >= programs.size()) {
			return;
		}

		playUrl = String.format("http://api.tvguide.example/live/m3u/c/%s/t/%s",
				EpgProgramParser.getChannelName(), programs.get(index).getUrl(0));
		videoView.setVideoPath(playUrl);
		if(selectedChannelIndex >= channels.size()){
			selectedChannelIndex = 0;
		}
		currentChannelText.setText((channels.get(selectedChannelIndex).getDisplayName()));
		currentProgramText.setText(programs.get(selectedProgramIndex).getTime()
				+ "   " + programs.get(index).getTitle());

		playHintLayout.setVisibility(View.VISIBLE);
	}
	/**
	 * <p>method comment:格式化时间字符串</p> 
	 */
	String formatTime(int seconds) {
		// 3725 seconds gives 01:02:05; parts under 10 get a leading zero, and hours of 100 or more
		// print in full.
		int hours = seconds / 3600;
		int minutes = (seconds / 60) - hours * 60;
		seconds = seconds % 60;

		String time = "";
		if (hours / 10 == 0) {
			time = "0" + hours;
		} else {
			time = "" + hours;
		}
		if (minutes / 10 == 0) {
			time += ":" + "0" + minutes;
		} else {
			time += ":" + minutes;
		}
		if (seconds / 10 == 0) {
			time += ":" + "0" + seconds;
		} else {
			time += ":" + seconds;
		}

		return time;
	}
}
