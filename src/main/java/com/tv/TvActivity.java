/*
 * Plays live TV channels: it picks a startup path from the chipset string, loads the channel list
 * from the cache directory and plays the remembered or externally requested channel in videoView.
 * When isDanhe is false, a hidden WebView page drives playback through the "online" JavaScript
 * bridge, which fetches pages, returns tokens, reads files and hands stream URLs to startPlayUrl.
 * Remote keys change the static selection in ChannelRepository, while delayed mHandler messages
 * follow digit entry, channel keys and the back-key confirmation. The last category and channel
 * are saved in the "tvOnline" preferences on pause and on exit.
 */
package com.tv;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.forcetech.android.ForceTV;
import com.letv.smartControl.ui.UpnpSearchActivity;
import com.noname.livetv.R;
import com.tv.model.Channel;
import com.tv.model.ChannelDbHelper;
import com.tv.model.ChannelRepository;
import com.tv.model.ConnectionDetector;
import com.tv.model.DeviceInfo;
import com.tv.model.FileDownloadThread;
import com.tv.model.HttpSession;
import com.tv.model.IpAddressLocator;
import com.tv.model.OnlineCacheHelper;
import com.tv.model.StreamUrlBuilder;
import com.tv.model.UpdateManager;
import com.tv.proxy.ProxyServer;
import com.tv.view.ChannelInfoBar;
import com.tv.view.ChannelListDialog;
import com.tv.view.SettingListDialog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.security.MessageDigest;
import java.util.Iterator;
import java.util.List;

import net.elnerex.v2.deximpl.UrlParse;

import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.util.EncodingUtils;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

public class TvActivity extends Activity {

	/**
	 * Absolute path of the app cache directory, where the channel list files and the page's
	 * temporary file are kept.
	 */
	String cache;
	TVVideoView videoView;
	ProgressBar mLoadingbar;
	private SharedPreferences preferences ;
	TextView digitalPlayView;
	TextView backView;
	ChannelListDialog ch_list;
	SettingListDialog setting_list;
	ChannelInfoBar ch_bar;

	/**
	 * Read once in onCreate and kept static, so code without the activity can query it through the
	 * static getters.
	 */
	static String chiptype = null;
	static boolean isDanhe = false;

	/**
	 * Set by TvWebChromeClient when the page first finishes loading. Until then, on non-isDanhe
	 * chips, setVideoPath sends onlinediy URLs straight to videoView.
	 */
	boolean isLoadJsComplete = false;
	private WebView contentWebView = null;

	public static String getChipType() {
		return chiptype;
	}

	public static boolean isDANHE() {
		return isDanhe;
	}


	@JavascriptInterface
	public String getMac() {
		return DeviceInfo.getMac().replace(":", "-");
	}

	@JavascriptInterface
	public String get_GGwlPlayerUrlToken(String url,long ts) {
		String token = UrlParse.GGwlPlayerUrlToken(url,ts);

		Log.d("TV_ONLINE","get_GGwlPlayerUrlToken:"+token);

		return token;
	}

	@JavascriptInterface
	public String getParserLetvurl(String url) {
		long ts = System.currentTimeMillis() -  40 * 1000;
		// Passes a time 40 seconds before now, with this activity as context; the result is only
		// logged before being returned to the page.
		String letvurl = UrlParse.parseLetvUrl(url, ts, this);

		Log.d("TV_ONLINE","getParserLetvurl:"+letvurl);

		return letvurl;
	}

	@JavascriptInterface
	@SuppressWarnings("deprecation")
	public String getParserurl(String indexurl, String encode) {
		// Fetches indexurl with the shared HttpSession client and decodes the body with the given
		// charset name. Any failure, including a bad charset, is swallowed and the empty string is
		// returned, so the page cannot tell an error from an empty body.
		String playerhtml = "";
		try {
			Log.d("TV_ONLINE","-----requesturl:"+indexurl);
			HttpClient httpclient = HttpSession.getHttpClient();
			HttpGet httpget = new HttpGet(indexurl);
			org.apache.http.HttpResponse response = httpclient.execute(httpget);
			playerhtml = EntityUtils.toString(response.getEntity(),encode);

		} catch (Throwable t) {
			t.printStackTrace();
		}
		return playerhtml;
	}



	@JavascriptInterface
	@SuppressWarnings("deprecation")
	public String getParserurl(String indexurl, String encode, String jsonheader) {
		String playerhtml = "";
		try {
			Log.d("TV_ONLINE","-----requesturl:"+indexurl);
			HttpClient httpclient = HttpSession.getHttpClient();
			HttpGet httpget = new HttpGet(indexurl);
			// jsonheader must be a JSON object; each key becomes a request header with its string
			// value, e.g. {"Referer":"x"} sends Referer: x. setHeader replaces an earlier header
			// of the same name, and invalid JSON ends in the empty-string result.
			JSONObject json = new JSONObject(jsonheader);
			Iterator<String> it = json.keys();
			while(it.hasNext()){
				String key = it.next();
				httpget.setHeader(key, json.getString(key));
			}
			org.apache.http.HttpResponse response = httpclient.execute(httpget);
			playerhtml = EntityUtils.toString(response.getEntity(),encode);

		} catch (Throwable t) {
			t.printStackTrace();
		}
		return playerhtml;
	}




	@JavascriptInterface
	public void startP2P(int port) {
		ForceTV.start(port);
	}


	@JavascriptInterface
	public void stopP2P() {
		ForceTV.stop();
	}

	FileDownloadThread mTvlistDown = null;
	boolean isSwitchUrl = false;
	String switchUrl = null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tvonline_activity_main);

		Intent intent = getIntent();
		externalChanelId = intent.getStringExtra("externalChanelId");

		// isDanhe is true only for the two Hi3716 chip strings. It decides below whether playback
		// starts from the local list at once or only after the web page has loaded.
		chiptype = DeviceInfo.getChipsetType();
		if (chiptype!=null && (chiptype.contains("Hi3716C")||chiptype.contains("Hi3716M")))
			isDanhe = true;
		else
			isDanhe = false;

		UpnpSearchActivity.initLink = new UpnpSearchActivity().initLinkShell();
		// mHandler already exists here because field initialisers run before onCreate.
		new ProxyServer().startAccept(mHandler);

		cache = getCacheDir().toString();

		RelativeLayout ly_main = findViewById(R.id.main_layout);
		ch_list = new ChannelListDialog(TvActivity.this, mHandler);
		ch_bar = ChannelInfoBar.getInstance(TvActivity.this, ly_main, mHandler);

		videoView = findViewById(R.id.videoView);
		digitalPlayView = findViewById(R.id.digitalPlayView);
		backView = findViewById(R.id.backView);

		initAnimation();

		videoView.setOnPreparedListener(mPreparedListener);
		videoView.setOnInfoListener(mOnInfoListener);
		videoView.setOnErrorListener(mOnErrorListener);
		videoView.setOnCompletionListener(mCompletionListener);
		mLoadingbar = findViewById(R.id.loadingbar);
		mLoadingbar.setVisibility(View.VISIBLE);
		digitalPlayView.setVisibility(View.GONE);

		// Preferences must be read before the info bar shows the screen mode, and setting_list at
		// the end of onCreate also receives them.
		preferences = getSharedPreferences("tvOnline", MODE_PRIVATE);
		isFullScreen = preferences.getBoolean("fullScreen", true);
		ch_bar.setScreenModeText(isFullScreen);

		// With a network, non-isDanhe chips build the web view and call
		// OnlineCacheHelper.fetchOnline, and initPlay runs later from TvWebChromeClient when the
		// page reaches 100%; isDanhe chips play at once. Without a network a toast appears and
		// message 9 is sent after one second.
		boolean isNetworkConnected = CheckNet();
		if(isNetworkConnected) {
			CheckUpdate();
			if(!isDanhe) {
				initContentWebView();
				OnlineCacheHelper.fetchOnline(this,mHandler);
			}
			else {
				initPlay();
			}
		} else{
			Toast.makeText(this, "亲，网络出问题了！", Toast.LENGTH_LONG).show();
			mHandler.sendEmptyMessageDelayed(9, 1000);
		}

		IpAddressLocator.init(this);

		setting_list = new SettingListDialog(TvActivity.this, mHandler, preferences, videoView);

	}




	void initAnimation() {
		animationBackView = AnimationUtils.loadAnimation(this, R.anim.animation_disappear);
		animationBackView.setAnimationListener(new BackViewAnimationListener(this));
	}

	/**
	 * Creates a WebView that is not attached to the layout here, enables JavaScript and registers
	 * this activity as the "online" bridge object. onRestart calls it again because onStop
	 * destroys the old instance.
	 */
	public void initContentWebView() {
		contentWebView = new WebView(this);
		WebSettings webSettings = contentWebView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		contentWebView.setWebChromeClient(new TvWebChromeClient(this));
		contentWebView.addJavascriptInterface(this, "online");

	}

	/**
	 * Loading errors are ignored, including a call made while contentWebView is still null.
	 */
	public void contentWebViewLoadurl(String strurl) {
		try {
			contentWebView.loadUrl(strurl);
		} catch (Exception e) {}
	}

	/**
	 * Plays at once from a list cached by an earlier run, if one exists, then always starts
	 * downloading a fresh copy to the backup name. FileDownloadThread reports through mHandler
	 * with messages 1 and 2.
	 */
	void initPlay() {
		String strTvFile = cache+"/"+TvListFileName;
		File file = new File(strTvFile);
		if(file.exists())
		{
			beginPlay();
		}

		download("http://tv.tvonline.example/list/?type=1", cache+"/"+TvListbakName, mHandler,
				1,2);
	}

	final boolean CheckNet() {
		return new ConnectionDetector(TvActivity.this).isNetworkConnected();
	}

	/**
	 * Update-check failures are only logged, so startup continues. The return value is always true
	 * and is not used.
	 */
	private boolean CheckUpdate() {
		UpdateManager um = new UpdateManager(this, "com.noname.livetv",
						"http://uapk.tvonline.example", "online.apk", "ver.json");
		try {
			um.checkUpdate();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return true;
	}

	String TvListFileName="tvlist.dat";
	String TvListbakName="tvlistbak.dat";

	/**
	 * Loads categories and channels from the cached list plus the DIY lists, then selects the
	 * saved channel. Only the first call that reaches playback starts it; later calls only reload
	 * the lists and the selection.
	 */
	void beginPlay() {

		String strCatoragyId=preferences.getString("lastCatograyId", "");
		String strChannelId=preferences.getString("lastChannelId", "");

		// A channel requested from outside is looked up in the special category "9999"
		if(externalChanelId!=null && !externalChanelId.equals(""))
		{
			strChannelId = externalChanelId;
			strCatoragyId = "9999";
		}

		try {
			ChannelRepository.loadCategoryXml(cache+"/"+TvListFileName, strCatoragyId);
			ChannelRepository.loadChannelXml(cache+"/"+TvListFileName, 0);

			ChannelRepository.loadDiyTvLists(strCatoragyId);
			ChannelRepository.loadDiyLists(strCatoragyId);

			List<Channel> tvList = ChannelRepository.getChannels(ChannelRepository.getSelectedCategoryIndex(), this);
			// If the remembered category has no channels, it falls back to category 0. If that is
			// also empty, nothing plays.
			if(tvList == null || tvList.size() <= 0) {
				ChannelRepository.setSelectedCategoryIndex(0);
				tvList = ChannelRepository.getChannels(ChannelRepository.getSelectedCategoryIndex(), this);
			}

			if(tvList == null || tvList.size() <= 0) {
				Log.e("TV_ONLINE", "tvList == null");
				return;
			}

			// When no channel matches the saved id, the repository keeps its previous current
			// index, and that index decides what plays.
			for (int i = 0; i < tvList.size(); ++i) {
				if (tvList.get(i).getChannelId().equals(strChannelId)) {
					ChannelRepository.setCurrentIndex(i);
					break;
				}
			}

			// isFirstPlayOver is set only after a start, so a call that returned early above still
			// lets a later call start playback.
			if (tvList.size() > 0 && !isFirstPlayOver) {
				int currentIndex = ChannelRepository.getCurrentIndex();
				Channel channel = tvList.get(currentIndex);
				ChannelRepository.setCurrentChannel(channel);
				int urlIndex = getUrlSetIndex(channel);
				String channelUrl = channel.getChannelUrlAt(urlIndex);
				setVideoPath(channelUrl);
				ch_bar.show(true);
				isFirstPlayOver = true;
			}

		}  catch (Exception e) {
			e.printStackTrace();
		}
	}
	private boolean isFirstPlayOver = false;

	void download(String remoteFile, String localFile, Handler handler , int Msg1,int Msg2)	{
		Log.d("TV_ONLINE", "MainActivity DownloadII ----");
		new FileDownloadThread(remoteFile, localFile, mHandler, Msg1,Msg2).start();
	}

	/**
	 * Returns the position of the URL that ChannelDbHelper stored for this channel among the
	 * channel's URLs. It returns 0 when none is stored or the stored one is no longer listed; e.g.
	 * URLs [a, b, c] with b stored gives 1.
	 */
	final int getUrlSetIndex(Channel channel) {
		int urlIndex = 0;

		String channelUrl = ChannelDbHelper.getChannelUrl(this, channel.getChannelId());
		List<String> channelUrls = channel.getChannelUrls();
		if (channelUrls == null || channelUrl == null) {
			return urlIndex;
		}
		for (int i = 0; i < channelUrls.size(); ++i) {
			if (channelUrls.get(i).equals(channelUrl)) {
				urlIndex = i;
				break;
			}
		}

		return urlIndex;
	}

	int mTestNetworkCount = 0;
	int mdowntvlistCount = 0;
	/**
	 * TvHandler receives the activity and is shared with the proxy, the dialogs, the info bar and
	 * the download threads.
	 */
	Handler mHandler = new TvHandler(this);
	String externalChanelId = null;

    MediaPlayer.OnCompletionListener mCompletionListener = new TvCompletionListener(this);

	MediaPlayer.OnErrorListener mOnErrorListener = new TvErrorListener(this);

	MediaPlayer.OnInfoListener mOnInfoListener = new OnlineTvInfoListener(this);

	MediaPlayer.OnPreparedListener mPreparedListener = new TvPreparedListener(this);

	/**
	 * Any touch opens the channel list with iconsHidden set before it is shown.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if(event.getAction()==MotionEvent.ACTION_DOWN) {
			if(!ch_list.isShowing()) {
				ch_list.iconsHidden = true;
				ch_list.show();
			}
		}
		
		return super.onTouchEvent(event);
	}

	@Override
	@SuppressLint("NewApi")
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Until channels are loaded, every key except Back returns false without reaching the
		// dialogs or super, so the user can still leave.
		List<Channel> tempChannels = ChannelRepository.getAllChannels();
		if (tempChannels == null || tempChannels.size() <= 0) {
			if(event.getKeyCode() != KeyEvent.KEYCODE_BACK) {
				return false;
			}
		}

		if(event.getAction()== KeyEvent.ACTION_DOWN){
			Log.d("","dispatchKeyEvent dispatchKeyEvent --");
			switch(event.getKeyCode()){
				case KeyEvent.KEYCODE_MENU:
					if (chiptype!=null && (chiptype.contains("Hi3798C")||chiptype.contains("Hi3798M")))
						setting_list.show();
				break;

				case KeyEvent.KEYCODE_BACK:

					// Back needs two presses. The first shows backView, re-arms message 11 for 500
					// ms and is consumed. A press while backView is still visible saves the
					// position, releases the player and web view, and ends the process with
					// System.exit.
					if (backView.getVisibility() != View.VISIBLE) {

						backView.setVisibility(View.VISIBLE);

						mHandler.removeMessages(11);
						mHandler.sendEmptyMessageDelayed(11, 500);

						return true;
					}
					else
					{
						try {
							Editor editPlay =getSharedPreferences("tvOnline", MODE_PRIVATE).edit();
	        				editPlay.putString("lastCatograyId", ChannelRepository.getCategories().get(ChannelRepository.getSelectedCategoryIndex()).getId());
	        				editPlay.putString("lastChannelId", ChannelRepository.getCurrentChannel().getChannelId());
	        				editPlay.commit();
						} catch (Exception e) { }

						if(videoView!=null)
							videoView.stopPlayback();
						try {
							if(contentWebView!=null){
								contentWebView.stopLoading();
								contentWebView.clearCache(true);
								contentWebView.removeJavascriptInterface("online");
								contentWebView.removeAllViews();
								contentWebView.destroy();
							}
						} catch (Exception e) { }

						System.exit(0);
					}
					break;

				case KeyEvent.KEYCODE_0:
				case KeyEvent.KEYCODE_1:
				case KeyEvent.KEYCODE_2:
				case KeyEvent.KEYCODE_3:
				case KeyEvent.KEYCODE_4:
				case KeyEvent.KEYCODE_5:
				case KeyEvent.KEYCODE_6:
				case KeyEvent.KEYCODE_7:
				case KeyEvent.KEYCODE_8:
				case KeyEvent.KEYCODE_9:
					// Key codes 0 to 9 are consecutive, so subtraction yields the digit, e.g.
					// KEYCODE_7 gives 7.
					int nInput = event.getKeyCode() - KeyEvent.KEYCODE_0;
					judgeDigital(nInput);
					break;
				case KeyEvent.KEYCODE_DPAD_CENTER:
				case KeyEvent.KEYCODE_ENTER:
					// While a typed number is shown, Enter sends message 6 at once instead of
					// waiting the 1200 ms that judgeDigital scheduled.
					if (this.digitalPlayView.getVisibility() == View.VISIBLE) {
						mHandler.removeMessages(6);
						mHandler.sendEmptyMessage(6);
					} else {
						if (!ch_list.isShowing()) {
							ch_list.show();
						}
					}
					break;
				case KeyEvent.KEYCODE_DPAD_UP:
				{
					// Up moves to the next index and wraps from the last to 0, e.g. index 4 of 5
					// channels goes to 0. Only the selection and info bar change here; the key-up
					// branch below schedules message 4.
					int currentIndex = ChannelRepository.getCurrentIndex();
					currentIndex += 1;
					List<Channel> tvList = ChannelRepository.getChannels(ChannelRepository.getSelectedCategoryIndex(), this);
					if (null == tvList || tvList.size() <= 0) {
						break;
					}
					if (currentIndex < 0) {
						currentIndex = tvList.size() - 1;
					} else if(currentIndex > (tvList.size() - 1)) {
						currentIndex = 0;
					}
					ChannelRepository.setCurrentIndex(currentIndex);
					Channel currentChannel = tvList.get(currentIndex);
					ChannelRepository.setCurrentChannel(currentChannel);
					if (this.ch_bar.getVisibility() == View.VISIBLE) {
						ch_bar.show(false);
					} else {
						ch_bar.show(true);
					}
				}
					break;
				case KeyEvent.KEYCODE_DPAD_DOWN:
				{
					// Down moves to the previous index, wrapping from 0 to the last channel.
					int currentIndex = ChannelRepository.getCurrentIndex();
					currentIndex -= 1;
					List<Channel> tvList = ChannelRepository.getChannels(ChannelRepository.getSelectedCategoryIndex(), this);
					if (tvList == null || tvList.size() <= 0) {
						break;
					}
					if (currentIndex < 0) {
						currentIndex = tvList.size() - 1;
					}
					if (currentIndex < tvList.size()) {
						ChannelRepository.setCurrentIndex(currentIndex);
						Channel currentChannel = tvList.get(currentIndex);
						ChannelRepository.setCurrentChannel(currentChannel);
						if (ch_bar.getVisibility() == View.VISIBLE) {
							ch_bar.show(false);
						} else {
							this.ch_bar.show(true);
						}
					}
				}
					break;
				case KeyEvent.KEYCODE_DPAD_RIGHT:
				case KeyEvent.KEYCODE_DPAD_LEFT:
					// With the info bar showing, Left and Right step the source by -1 or +1 and
					// set isSwitchUrl, so TvPreparedListener stores the new URL once it prepares.
					// Otherwise the press only shows the bar.
					if (ch_bar.getVisibility() == View.VISIBLE) {
						if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_LEFT) {
							ch_bar.switchSource(-1, false);
						} else {
							ch_bar.switchSource(1, false);
						}
						isSwitchUrl = true;
					} else {
						ch_bar.show(true);
					}
					break;
				default:
					break;
			}	 	
		}
		else if(event.getAction() == KeyEvent.ACTION_UP) {
			switch(event.getKeyCode()) {
				case KeyEvent.KEYCODE_DPAD_UP:
				case KeyEvent.KEYCODE_DPAD_DOWN: {
					// Removing any pending message 4 before sending it again means a burst of
					// presses ends in a single message, 300 ms after the last release.
					List<Channel> tvList = ChannelRepository.getChannels(ChannelRepository.getSelectedCategoryIndex(), this);
					if (tvList !=null && tvList.size() > 0) {
						mHandler.removeMessages(4);
						mHandler.sendEmptyMessageDelayed(4, 300);
					}
				}
				break;

				case KeyEvent.KEYCODE_MENU:
				{
					// Menu is split by chip: Hi3798 chips open the settings dialog on key down.
					// All other chips toggle full screen on key up and persist the choice under
					// "fullScreen".
					if (chiptype!=null && (chiptype.contains("Hi3798C") || chiptype.contains("Hi3798M")))
						break;
					Editor edit = preferences.edit();
					if (isFullScreen) {
						edit.putBoolean("fullScreen", false);
						isFullScreen = false;
						videoView.setVideoScale(false);
					} else {
						edit.putBoolean("fullScreen", true);
						isFullScreen = true;
						videoView.setVideoScale(true);
					}
					edit.commit();
					ch_bar.showWithScreenMode(isFullScreen);
					break;
				}

				default:
					break;
			}
		}

		// Every key except the consumed first Back press and the keys blocked before channels load
		// still goes on to the default dispatch.
		return super.dispatchKeyEvent(event);
	}

	@Override
	@SuppressLint("NewApi")
	protected void onStop() {
		Log.d("TV_ONLINE", "TvActivity onStop");
		super.onStop();
		
		// Playback is released and the web view destroyed on every stop, so onRestart must rebuild
		// the page. The contentWebView field keeps pointing at the destroyed instance.
		if(videoView!=null) videoView.stopPlayback();
		try {
			if(contentWebView!=null){
				contentWebView.stopLoading();
				contentWebView.clearCache(true);
				contentWebView.removeJavascriptInterface("online");
				contentWebView.removeAllViews();
				contentWebView.destroy();
			}
		} catch (Exception e) { }
		
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// onStop destroyed the online page's web view: build it again and load the page
		if (contentWebView != null) {
			initContentWebView();
			mHandler.sendEmptyMessage(3);
		}
	}

	@Override
	protected void onPause() {
		Log.d("TV_ONLINE", "TvActivity onPause");

		// Saves the selected category id and the current channel id for beginPlay. If either
		// lookup throws, commit is never reached and nothing is written.
		try  {
			Editor editPlay =getSharedPreferences("tvOnline", MODE_PRIVATE).edit();
			editPlay.putString("lastCatograyId", ChannelRepository.getCategories().get(ChannelRepository.getSelectedCategoryIndex()).getId());
			editPlay.putString("lastChannelId", ChannelRepository.getCurrentChannel().getChannelId());
			editPlay.commit();
		} catch (Exception e) {
			
		}
		
	    super.onPause();
	}
	

	
	private void judgeDigital(int nInput) {
		// Keeps at most four digits, so a fifth press starts over: 1, 2, 3, 4, 5 shows "5". Each
		// digit restarts the 1200 ms wait before message 6.
		if (str_number.length() >= 4) {
			str_number = "";
		}
		str_number += nInput;
		
		this.digitalPlayView.setText(str_number);
		this.digitalPlayView.setVisibility(View.VISIBLE);
		mHandler.removeMessages(6);
		mHandler.sendEmptyMessageDelayed(6, 1200);
	}

	Animation animationBackView;
	String str_number = "";

	public TVVideoView getVideoView() {
		return videoView;
	}

	@JavascriptInterface
	public String base64encode(String value) {
		// Base64.DEFAULT wraps its output with line breaks, so those characters are stripped to
		// give one unbroken string. Both methods use the platform default charset.
		byte[] bytes = Base64.encode(value.getBytes(), Base64.DEFAULT);
		return new String(bytes).replaceAll("[\n,\0,\r]", "");
	}

	@JavascriptInterface
	public String base64decode(String value) {
		byte[] bytes = Base64.decode(value, Base64.DEFAULT);
		return new String(bytes);
	}

	public static void setisFullScreen(boolean isFull) {
		// isFullScreen is static and shared with TvPreparedListener, which applies it to each
		// newly prepared stream. onCreate first sets it from preferences.
		isFullScreen = isFull;
	}

	static Boolean isFullScreen;

	@JavascriptInterface
	public static String md5(String s) {
		// Gives the hex MD5 of s in the default charset: each of the 16 digest bytes becomes two
		// lower-case hex digits, high nibble first, for 32 characters. The & 0xf drops the sign
		// bits that >>> carries over from the byte, so byte 0xAB gives "ab". Returns the empty
		// string if MD5 is unavailable.
		char hexDigits[] = {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f'};
		try {
			byte[] strTemp = s.getBytes();
			//使用MD5创建MessageDigest对象
			MessageDigest mdTemp = MessageDigest.getInstance("MD5");
			mdTemp.update(strTemp);
			byte[] md = mdTemp.digest();
			int j = md.length;
			char str[] = new char[j * 2];
			int k = 0;
			for (int i = 0; i < j; i++) {
				byte byte0 = md[i];
				str[k++] = hexDigits[byte0 >>> 4 & 0xf];
				str[k++] = hexDigits[byte0 & 0xf];
			}
			return new String(str);
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
	}

	@JavascriptInterface
	public void startPlayUrl(String url) {
		Log.d("TV_ONLINE","-----lll:"+url);
		// Bridge calls arrive off the main thread, so the URL is handed to SetVideoPathTask on the
		// main looper, where the views can be touched.
		final Handler mainHandler = new Handler(Looper.getMainLooper());
		mainHandler.post(new SetVideoPathTask(this,url));
	}

	@JavascriptInterface
	public boolean fileExists(String filename) {
		File file = new File(filename);
		return file.exists();
	}

	// the page's files stay inside the SD card folder
	static File sdCardFile(String filepath) throws IOException {
		// Both paths are canonical, so ".." segments and symbolic links are resolved before the
		// prefix test. The trailing separator stops a sibling folder whose name only starts with
		// the same text from matching.
		String root = Environment.getExternalStorageDirectory().getCanonicalPath() + File.separator;
		File file = new File(filepath).getCanonicalFile();
		if (!file.getPath().startsWith(root))
			throw new IOException("not on the SD card: " + filepath);
		return file;
	}

	@JavascriptInterface
	public void writeFileToSdCard(String content, String filepath) {
		// Creates or overwrites the file with the default-charset bytes. A path outside the SD
		// card or any write error is only logged.
		try (FileOutputStream outsb = new FileOutputStream(sdCardFile(filepath))) {
			outsb.write(content.getBytes());
		} catch (Exception ex) {
			Log.d("TV_ONLINE","Exception:"+ex);
		}
	}

	@JavascriptInterface
	public String readFile(String filepath, String encode) {
		String out = "";
		try (FileInputStream input = new FileInputStream(sdCardFile(filepath))) {
			if (input != null)
			{
				// Reads the whole file in one call sized by available(), then decodes it with the
				// named charset. Any failure returns the empty string.
				int len = input.available();
				byte[] buffer = new byte[len];
				input.read(buffer);
				out = EncodingUtils.getString(buffer, encode);
			}
		} catch (Exception ex) {
			Log.d("TV_ONLINE","Exception:"+ex);
		}
		return out;
    }

	public void setVideoPath(String urlpath) {
		if (mLoadingbar.getVisibility() == View.GONE) {
			mLoadingbar.setVisibility(View.VISIBLE);
		}
		// Message 10 is re-armed for 10 s on every call. TvPreparedListener removes it, so it is
		// only delivered if the stream is not prepared within that time.
		mHandler.removeMessages(10);
		mHandler.sendEmptyMessageDelayed(10,10 * 1000);

		// onlinediy URLs are resolved only once isDanhe is set or the page has loaded. Before that
		// they go straight to videoView like every other URL.
		if( urlpath.startsWith("onlinediy") && (isDanhe || isLoadJsComplete ))
		{
			if (urlpath.startsWith("onlinediy://letv"))
			{
				String[] parts = urlpath.split("onlinediy://");
				String uri = parts[1].substring(parts[1].indexOf("|")+1,parts[1].length());
				StreamUrlBuilder.startPlayerWithHandler(uri, videoView, mHandler,this);
			}
			else if (urlpath.startsWith("onlinediy://pptv"))
			{
				String[] parts = urlpath.split("onlinediy://");
				String uri = parts[1].substring(parts[1].indexOf("|")+1,parts[1].length());
				UrlParse.playPptvUrl(uri, videoView, mHandler);
			}
			else if (urlpath.startsWith("onlinediy://vsletv"))
			{
				StreamUrlBuilder.startPlayer(urlpath, videoView, this);
			}

			else{
				if(isDanhe) //单核
					StreamUrlBuilder.startPlayer(urlpath, videoView, this);
				else //双核
				{
					Log.d("","lyl setVideoPath:"+urlpath);
					// Escape the url so it stays a single JavaScript string literal
					String jsUrl = urlpath.replace("\\", "\\\\").replace("'", "\\'");
					// Non-isDanhe chips pass the URL to the page's getRequestUrl function, which
					// runs inside contentWebView.
					contentWebViewLoadurl("javascript:getRequestUrl('"+jsUrl+"')");
				}
			}
		}
		else
		{
			videoView.setVideoPath(urlpath);
		}
	}

}
