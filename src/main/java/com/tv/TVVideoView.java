/*
 * A SurfaceView that plays one URI through an Android MediaPlayer and implements
 * MediaController.MediaPlayerControl so that a controller can drive it. setVideoPath and
 * setVideoURI store the source and call openVideo, which needs both a URI and a surface holder,
 * releases any earlier player, attaches the listener objects and starts asynchronous preparation.
 * mCurrentState tracks what the player is doing, while targetState records what callers asked for,
 * so start, pause and seekTo can be called before the player is ready. Layout follows
 * videoScaleMode in onMeasure, except when TvActivity.isDANHE() is true. Scaling in that case, and
 * buffer tuning in every case, are sent as Parcel commands to MediaPlayer's invoke method through
 * reflection, with the command code chosen by chip type.
 */
package com.tv;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Parcel;
import android.util.AttributeSet;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.MediaController;

import java.io.IOException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

public class TVVideoView extends SurfaceView implements MediaController.MediaPlayerControl {

    String TAG = "VideoView";
    private Uri mUri;
    private String videoPath;
    private Map<String, String> mHeaders;
    /**
     * Holds -1 while the duration is unknown, which makes getDuration ask the player again;
     * openVideo resets it for each new source.
     */
    private int mDuration;

    Context mContext;

    static final int STATE_ERROR = -1;
    static final int STATE_IDLE = 0;
    static final int STATE_PREPARING = 1;
    static final int STATE_PLAYING = 3;
    static final int STATE_PAUSED = 4;
    /**
     * mCurrentState is the player's actual state and targetState the state callers requested; the
     * two differ while preparing or after a call made too early.
     */
    int mCurrentState = STATE_IDLE;
    int targetState = STATE_IDLE;

    SurfaceHolder surfaceHolder = null;
    MediaPlayer mediaPlayer = null;

    int videoWidth;
    int videoHeight;

    private boolean isReady = false;

    private int bufferProfile = 0;

    boolean canPause;
    boolean canSeekBackward;
    boolean canSeekForward;

    private int videoScaleMode = 0;

    /**
     * These internal listener objects are the ones registered on the player in openVideo; the
     * plain fields such as mOnPreparedListener and completionListener only hold what callers pass
     * to the public setters.
     */
    MediaPlayer.OnVideoSizeChangedListener mSizeChangedListener = new VideoSizeListener(this);

    MediaPlayer.OnPreparedListener mPreparedListener = new VideoViewPreparedListener(this);

    MediaPlayer.OnPreparedListener mOnPreparedListener;
    private MediaPlayer.OnCompletionListener mCompletionListener = new VideoViewCompletionListener(this);
    MediaPlayer.OnCompletionListener completionListener;
    private MediaPlayer.OnErrorListener errorListener = new VideoViewErrorListener(this);
    MediaPlayer.OnErrorListener mOnErrorListener;
    private MediaPlayer.OnBufferingUpdateListener bufferingUpdateListener = new VideoViewBufferingListener(this);
    int bufferPercentage;
    SurfaceHolder.Callback mSHCallback = new VideoViewSurfaceCallback(this);
    MediaController mediaController;
    /**
     * A seek position in milliseconds kept when seekTo is called outside a playback state; seekTo
     * and setVideoURI set it back to 0.
     */
    int seekWhenPrepared;

    private MediaPlayer.OnInfoListener infoListenerInternal = new VideoViewInfoListener(this);

    private MediaPlayer.OnSeekCompleteListener seekCompleteListenerInternal = new VideoViewSeekListener(this);

    MediaPlayer.OnSeekCompleteListener seekCompleteListener;

    MediaPlayer.OnInfoListener onInfoListener;

    public TVVideoView(Context context) {
        super(context);
        mContext = context;
        initVideoView();
    }

    /**
     * The delegated three-argument constructor already stores the context and runs initVideoView
     * before the two lines below run.
     */
    public TVVideoView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
        mContext = context;
        initVideoView();
    }

    public TVVideoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
        initVideoView();
    }

    /**
     * Fits the video into the width and height offered by onMeasure. Mode 0 keeps the video's
     * aspect ratio: for a 1920x1080 box and a 640x480 video, 640*1080 < 480*1920, so the width
     * becomes 640*1080/480 = 1440, giving 1440x1080. Mode 2 caps each side at the native size.
     * Modes 3 and 4 force 4:3 and 16:9 boxes. Mode 1 and any other value keep the box unchanged,
     * so the video fills it.
     */
    private void setVideoSize(int width, int height) {
        int resultWidth = width;
        int resultHeight = height;
        switch(videoScaleMode) {
        case 0:
            // Cross-multiplying compares the aspect ratios without floating point. onMeasure calls
            // this only when both video sides are positive, so the divisions below cannot divide
            // by zero.
            if(videoWidth * height > videoHeight * width) {
                resultHeight = (width * videoHeight) / videoWidth;
            } else if(videoWidth * height < videoHeight * width) {
                resultWidth = (videoWidth * height) / videoHeight;
            }
            break;
        case 2:
            if(width > videoWidth) {
                resultWidth = videoWidth;
            }
            if(height > videoHeight) {
                resultHeight = videoHeight;
            }
            break;
        case 3:
            // For 1920x1080, 1920*3 = 5760 > 1080*4 = 4320, so the width shrinks to 1080*4/3 =
            // 1440 and the height stays 1080.
            if(width * 3 > height * 4) {
                resultWidth = height * 4 / 3;
            } else {
                resultHeight=  (width * 3) / 4;
            }
            break;
        case 4:
            // For 1920x1080, 1920*9 equals 1080*16, so the else branch runs and the height stays
            // at 1920*9/16 = 1080.
            if(width * 9 > height * 16) {
                resultWidth = height * 16 / 9;
            } else {
                resultHeight= width * 9 / 16;
            }
            break;
        default:
            break;
        }
        Log.d(TAG, "#################setvideoSize(), result: width = " + resultWidth + ", height = " + resultHeight);
        setMeasuredDimension(resultWidth, resultHeight);
    }

    // queries the player's buffer time and buffer size settings and logs them
    void logBufferStats(MediaPlayer mp){
        if(mp != null) {
                // Each request starts with the IMediaPlayer interface token followed by a command
                // code picked from the chip type string. The reply is then read as five ints.
                Parcel request = Parcel.obtain();
                request.writeInterfaceToken("android.media.IMediaPlayer");
                
                if (TvActivity.getChipType().contains("Hi3798M"))
                	request.writeInt(5309); 
                else
                	request.writeInt(309);

                Parcel ret = Parcel.obtain();
                if(mediaPlayer != null) {
                    invokeViaReflection(request, ret);
                }
                // If no player exists the invoke is skipped, and these reads run on an empty
                // reply.
                int isok = ret.readInt();
                int total = ret.readInt();
                int start = ret.readInt();
                int enough = ret.readInt();
                int timeout = ret.readInt();
                Log.d(TAG, "ldh time ret: "+isok+" total: "+total+" start: "+start+" enough: "+enough+ " timeout: "+timeout);

                // Both parcels come from Parcel.obtain and are recycled before the second query
                // reuses the request variable.
                request.recycle();
                ret.recycle();

                request = Parcel.obtain();
                request.writeInterfaceToken("android.media.IMediaPlayer");
                
                if (TvActivity.getChipType().contains("Hi3798M"))
                	request.writeInt(5307);
                else
                	request.writeInt(307);


                Parcel ret2 = Parcel.obtain();
                if(mediaPlayer != null) {
                    invokeViaReflection(request, ret2);
                }
                isok = ret2.readInt();
                total = ret2.readInt();
                start = ret2.readInt();
                enough = ret2.readInt();
                timeout = ret2.readInt();
                Log.d(TAG, "ldh size ret: "+isok+" total: "+total+" start: "+start+" enough: "+enough+ " timeout: "+timeout);
                request.recycle();
                ret2.recycle();
        }
    }
    
    /**
     * Sends a two-int command through invokeSafely: 2 then 0 when zooming in, and 2 then 1
     * otherwise. Nothing is sent when there is no player.
     */
    private void setVideoScaleDanhe(boolean zoomin) {
    	Log.d("", "setVideoScale_danhe:" + zoomin);
    	if(zoomin) {

        	Parcel request = Parcel.obtain();
            request.writeInterfaceToken("android.media.IMediaPlayer");
             
            request.writeInt(2); 
            request.writeInt(0); 
    
            Parcel ret2 = Parcel.obtain();
            invokeSafely(request, ret2);
            request.recycle();
            ret2.recycle();
           
    	}else {
 
        	Parcel request = Parcel.obtain();
            request.writeInterfaceToken("android.media.IMediaPlayer");    
            request.writeInt(2); 
            request.writeInt(1);
    
            Parcel ret2 = Parcel.obtain();
            invokeSafely(request, ret2);
            request.recycle();
            ret2.recycle();
           
    	}
    }
    
    /**
     * Maps zoom to a layout mode: 1 makes setVideoSize fill the whole box and 0 keeps the aspect
     * ratio. The change takes effect on the next measure.
     */
    private void setVideoScaleDirect(boolean zoomin) {
    	if(zoomin) {
    		// fullscreen
    		setScaleMode(1);
    	} else {
    		// default mode
    		setScaleMode(0);
    	}
    }

    private void initVideoView() {
        getHolder().addCallback(mSHCallback);
        setFocusable(true);
        setFocusableInTouchMode(true);
        requestFocus();
        // A missing "bufferSize" entry selects profile 0.
        SharedPreferences settings = mContext.getSharedPreferences("tvOnline", Context.MODE_PRIVATE);
        // Only stores the profile; the player receives it when setBufferConfig is called.
        setBufferProfile(settings.getInt("bufferSize", 0));
    }

    @SuppressLint("NewApi")
	final void openVideo() {
        if((mUri != null) && (surfaceHolder != null)){
            // Before opening, it broadcasts a pause command to the music service so that other
            // audio does not play over the video.
            final Intent intent = new Intent("com.android.music.musicservicecommand");
            final String command = "pause";
            intent.putExtra("command", command);
            mContext.sendBroadcast(intent);
            // Passing false keeps targetState, so a start or pause requested before this reopen
            // still applies to the new player.
            release(false);
            try
            {
                 mediaPlayer = new MediaPlayer();

                Map<String, String> local_headers = new HashMap<String, String>();

                mediaPlayer.setOnPreparedListener(mPreparedListener);

                mediaPlayer.setOnVideoSizeChangedListener(mSizeChangedListener);

                mDuration = -1;

                mediaPlayer.setOnCompletionListener(mCompletionListener);
                mediaPlayer.setOnErrorListener(errorListener);
                mediaPlayer.setOnBufferingUpdateListener(bufferingUpdateListener);
                mediaPlayer.setOnSeekCompleteListener(seekCompleteListenerInternal);
                mediaPlayer.setOnInfoListener(infoListenerInternal);

                bufferPercentage = 0;

                // The referer is built from the URI's scheme and host. Caller headers are added
                // afterwards, so a caller entry with the same key replaces it.
                local_headers.put("referer", mUri.getScheme() + "://" + mUri.getHost());
                if (mHeaders != null) local_headers.putAll(mHeaders);
                mediaPlayer.setDataSource(mContext, mUri, local_headers);
                mediaPlayer.setDisplay(surfaceHolder);
                mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                mediaPlayer.setScreenOnWhilePlaying(true);
                // prepareAsync returns at once; the player stays in STATE_PREPARING until the
                // prepared listener runs.
                mediaPlayer.prepareAsync();
                mCurrentState = STATE_PREPARING;
            }catch (IOException iOException) {
                Log.w(TAG, "Unable to open content: " + mUri, iOException);
                mCurrentState = STATE_ERROR;
                targetState = STATE_ERROR;
                // Every open failure is reported as MEDIA_ERROR_UNKNOWN with extra 0, and both
                // states become STATE_ERROR.
                errorListener.onError(mediaPlayer, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
                return;
            } catch (IllegalArgumentException illegalArgumentException) {
                Log.w(TAG, "Unable to open content: " + mUri, illegalArgumentException);
                mCurrentState = STATE_ERROR;
                targetState = STATE_ERROR;
                errorListener.onError(mediaPlayer, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
                return;
            } catch(IllegalStateException illegalStateException) {
                Log.w(TAG, "Unable to open content: " + mUri, illegalStateException);
                mCurrentState = STATE_ERROR;
                targetState = STATE_ERROR;
                errorListener.onError(mediaPlayer, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
                return;
            }
        }
    }

    /**
     * True only for the playing and paused states with a live player; calls that touch the
     * player's position or duration are guarded by it.
     */
    private boolean isInPlaybackState()
    {
        return ((mediaPlayer != null) && (mCurrentState != STATE_ERROR) && (mCurrentState != STATE_IDLE) && (mCurrentState != STATE_PREPARING));
    }

    /**
     * reset comes before release. The states change only when a player existed, and targetState is
     * cleared only on request.
     */
    final void release(boolean cleartargetstate)
    {
        if(mediaPlayer != null){
            mediaPlayer.reset();
            mediaPlayer.release();
            mediaPlayer = null;
            mCurrentState = STATE_IDLE;
            if(cleartargetstate){
                targetState = STATE_IDLE;
            }
        }
    }

    /**
     * Looks up a public invoke(Parcel, Parcel) on the player's runtime class. The reflected result
     * is only logged, and the method returns -1 whether the call succeeds or throws.
     */
    public int invokeMediaPlayer(Parcel request, Parcel reply) {
        try {
            Method invoke = mediaPlayer.getClass().getMethod("invoke", Parcel.class, Parcel.class);
            int ret = (Integer) invoke.invoke(mediaPlayer, request, reply);
            Log.d(TAG, "hi media player, set fullscreen mode param: " + ret);
        } catch (Exception e) {
            Log.d(TAG, "video_invok Exception:" + e);
            e.printStackTrace();
        }

        return -1;
    }

    /**
     * Does nothing when the mode is unchanged. If the video size is already known, it fixes the
     * surface to that size and requests a layout so that onMeasure applies the new mode. If the
     * size is unknown, the mode is stored and used at the next measure.
     */
    public void setScaleMode(int mode) {
        if (mode != videoScaleMode) {
            videoScaleMode = mode;
            if (videoWidth > 0 && videoHeight > 0) {
                getHolder().setFixedSize(videoWidth, videoHeight);
                requestLayout();
            }
        }
    }

    public void setOnInfoListener(MediaPlayer.OnInfoListener listener)
    {
        onInfoListener = listener;
    }

    // zoom in/zoom out
    public void setVideoScale(boolean zoomin) {
    	Log.d("", "setVideoScale:" + zoomin + ",TvActivity.isDANHE():" + TvActivity.isDANHE());
    	// On isDANHE devices the player is asked to scale; on other devices the view's own layout
    	// changes.
    	if(TvActivity.isDANHE()) {
    	    setVideoScaleDanhe(zoomin);
    	} else {
    		setVideoScaleDirect(zoomin);
    	}
    }

    /**
     * Resolves invoke on android.media.MediaPlayer rather than on the runtime class. Exceptions
     * are logged without a stack trace, and the return value is -1 in every case.
     */
    public int invokeViaReflection(Parcel request, Parcel reply) {
        try {
            Class<?> c = Class.forName("android.media.MediaPlayer");
            Method method = c.getMethod("invoke", new Class[]{Parcel.class, Parcel.class});
            Log.d(TAG, "video_invok mMethod:" + method);
            method.invoke(mediaPlayer,request,reply);
            Log.d(TAG, "video_invok1 over");
        } catch (Exception e) {
            Log.d(TAG, "video_invok1 Exception:" + e);
        }

        return -1;
    }

    public void setBufferProfile(int profile) {
        bufferProfile = profile;
    }

    /**
     * Returns 0 when there is no player, so nothing is invoked. Otherwise it returns the -1 given
     * by invokeMediaPlayer.
     */
    public int invokeSafely(Parcel request, Parcel reply) {

        int ret = 0;
        Log.i(TAG, "---------------in the invoke------------------mMediaPlayer:" + mediaPlayer);
        if(mediaPlayer != null) {
            ret = invokeMediaPlayer(request,reply);
        }
        return ret;
    }

    @Override
    public boolean canPause() {
        return canPause;
    }

    @Override
    public boolean canSeekBackward() {
        return canSeekBackward;
    }

    @Override
    public boolean canSeekForward() {
        return canSeekForward;
    }

    @Override
    public int getAudioSessionId() {
        return mediaPlayer != null ? mediaPlayer.getAudioSessionId() : 0;
    }

    @Override
    public int getBufferPercentage() {
        // Reports the stored percentage, which openVideo resets to 0 for each source, and 0 when
        // there is no player.
        int percentage = 0;
        if(mediaPlayer != null) {
            percentage = bufferPercentage;
        }
        return percentage;
    }

    @Override
    public int getCurrentPosition() {
        int position = 0;
        if(isInPlaybackState()) {
            position = mediaPlayer.getCurrentPosition();
        }
        return position;
    }

    @Override
    public int getDuration() {
        // A positive cached duration is reused. A zero or negative value from the player is not
        // cached, so the player is asked again on the next call. Outside playback states the
        // result is -1 and the cache is cleared.
        int duration = 0;
        if(isInPlaybackState()) {
            if(mDuration > 0){
                duration = mDuration;
            }else {
                mDuration = mediaPlayer.getDuration();
                duration = mDuration;
            }
        }else{
            mDuration = -1;
            duration = mDuration;
        }
        return duration;
    }

    public int getVideoHeight() {
        return videoHeight;
    }

    public int getVideoWidth() {
        return videoWidth;
    }

    // pushes the buffer thresholds of the selected profile to the player
    public void setBufferConfig() {
        // Parcel layout: interface token, command code, 20000, two values chosen by profile, then
        // 10000. Profile 0 writes 10 and 20, profile 1 writes 100 and 150, and profile 2 writes
        // 2000 and 12000; any other profile falls back to the profile 1 values.
        Parcel buffersize = Parcel.obtain();
        buffersize.writeInterfaceToken("android.media.IMediaPlayer");
        if (TvActivity.getChipType().contains("Hi3798M"))
        	buffersize.writeInt(5308); 
        else
        	buffersize.writeInt(308);
        buffersize.writeInt(20000);
        switch (bufferProfile) {
        case 0:
            buffersize.writeInt(10);
            buffersize.writeInt(20);
            break;
        case 1:
            buffersize.writeInt(100);
            buffersize.writeInt(150);
            break;
        case 2:
            buffersize.writeInt(2000);
            buffersize.writeInt(12000);
            break;
        default:
            buffersize.writeInt(100);
            buffersize.writeInt(150);
            break;
        }
        buffersize.writeInt(10000);
        Parcel voutbuf = Parcel.obtain();
        if(mediaPlayer != null){
            invokeViaReflection(buffersize, voutbuf);
        }
        // The first reply int is read and discarded, and the reply is read even when the invoke
        // was skipped for lack of a player.
        voutbuf.readInt();
        buffersize.recycle();
        voutbuf.recycle();
    }

    @Override
    public boolean isPlaying() {
        return (isInPlaybackState()) && (mediaPlayer.isPlaying());
    }

    public void clearBuffer() {
        Parcel request = Parcel.obtain();
        request.writeInterfaceToken("android.media.IMediaPlayer");
        if (TvActivity.getChipType().contains("Hi3798M"))
        	request.writeInt(5312); 
        else
        	request.writeInt(312);
        // The single argument is 1024 * 20 = 20480.
        request.writeInt(1024 * 20);
        Parcel ret = Parcel.obtain();
        if(mediaPlayer != null) {
            invokeViaReflection(request, ret);
        }
        ret.readInt();
        request.recycle();
        ret.recycle();
    }

    public String getVideoPath() {
        return videoPath;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // getDefaultSize offers the video size as the preferred size within the parent's measure
        // specs.
        int width = getDefaultSize(videoWidth, widthMeasureSpec);
        int height = getDefaultSize(videoHeight, heightMeasureSpec);
        // On isDANHE devices the view always takes the offered size, because scaling there is done
        // by the player command in setVideoScaleDanhe.
        if(!TvActivity.isDANHE()) {
	        if(videoWidth > 0 && videoHeight > 0){
	            setVideoSize(width, height);
	        }else{
	            setMeasuredDimension(width, height);
	        }
        } else {
        	setMeasuredDimension(width, height);
        }
    }

    @Override
    public void pause() {
        // mCurrentState becomes PAUSED only if the player was actually playing; targetState
        // records the request in every case.
        if(isInPlaybackState()){
            if(mediaPlayer.isPlaying()){
                mediaPlayer.pause();
                mCurrentState = STATE_PAUSED;
            }
        }
        targetState = STATE_PAUSED;
    }

    @Override
    public void seekTo(int msec){
        if(isInPlaybackState()){
            mediaPlayer.seekTo(msec);
            seekWhenPrepared = 0;
        }else{
            // Outside a playback state the position is only remembered, and the player is not
            // touched.
            seekWhenPrepared = msec;
        }
    }

    public void setOnCompletionListener(MediaPlayer.OnCompletionListener l){
        completionListener = l;
    }

    public void setOnErrorListener(MediaPlayer.OnErrorListener l){
        mOnErrorListener = l;
    }

    public void setOnPreparedListener(MediaPlayer.OnPreparedListener l){
        mOnPreparedListener = l;
    }

    public void setVideoPath(String videopath){

        // The raw path string is kept for getVideoPath, and the parsed URI is opened without extra
        // headers.
        videoPath = videopath;

        setVideoURI(Uri.parse(videoPath));
    }

    public void setVideoURI(Uri uri){
        setVideoURI(uri, null);
    }

    public void setVideoURI(Uri uri, Map<String, String> headers){
        mUri = uri;
        mHeaders = headers;
        // Clears any seek left pending from the previous source before reopening.
        seekWhenPrepared = 0;
        openVideo();
        // A new source may have a different size, so a layout pass and a redraw are requested.
        requestLayout();
        invalidate();
    }

    @Override
    public void start() {
        // If the player is not ready, only targetState changes; the request stays recorded for
        // when preparation completes.
        if (isInPlaybackState()){
            mediaPlayer.start();
            mCurrentState = STATE_PLAYING;
        }
        targetState = STATE_PLAYING;
    }

    public void stopPlayback() {
        // Unlike release, this calls stop instead of reset, and it always clears targetState too,
        // so no earlier start or pause request survives.
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
            mCurrentState = STATE_IDLE;
            targetState = STATE_IDLE;
        }
    }
}
