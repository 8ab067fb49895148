/*
 * A two-row settings dialog driven by D-pad keys. Row 0 cycles through three buffer sizes and row
 * 1 toggles between full screen and original aspect ratio. onCreate reads the stored "bufferSize"
 * and "fullScreen" preferences into indices, and onStart shows the current names and highlights
 * the selected row. Each left or right press writes the new value to SharedPreferences at once and
 * applies it to the TVVideoView. highlightRow restyles both rows and slides the selectView marker
 * between them.
 */
package com.tv.view;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.noname.livetv.R;
import com.tv.TVVideoView;
import com.tv.TvActivity;

public class SettingListDialog extends Dialog {

    Context mContext;
    Handler mHandler;
    ImageView videoScareLeftButton;
    ImageView videoScareRightButton;
    ImageView bufferLeftButton;
    ImageView bufferRightButton;

    TextView bufferTip;
    TextView bufferContent;

    TextView videoScareTip;
    TextView videoScareContent;
    /**
     * Indexed by bufferSizeIndex. The same index is stored as "bufferSize" and passed to
     * setBufferProfile, so the order of these names fixes what each stored value means.
     */
    String[] bufferSizeNames = new String[]{"小缓存", "中缓存", "大缓存"};
    /**
     * Index 0 is stored as fullScreen true and index 1 as fullScreen false; onCreate maps the
     * stored boolean back the same way.
     */
    String[] screenModeNames = new String[]{"全屏显示", "原始比例"};
    int bufferSizeIndex = 0;
    int screenModeIndex = 0;

    /**
     * Row 0 is the buffer row and row 1 the screen-mode row; the up and down handlers keep the
     * value within 0..1.
     */
    int selectedRow = 0;

    SharedPreferences preferences;
    TVVideoView videoView;
    ImageView selectView;
    FocusAnimator selectAnimator;

    public SettingListDialog(Context context, Handler handler, SharedPreferences shared, TVVideoView videoView) {
        super(context, R.style.list_dlg);
        mContext = context;
        mHandler = handler;
        preferences = shared;
        this.videoView = videoView;
    }

    @Override
    public void dismiss() {
        super.dismiss();
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Only ACTION_DOWN is acted on. Every key except BACK still falls through to
        // super.dispatchKeyEvent after being handled.
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            switch (event.getKeyCode()) {
                case KeyEvent.KEYCODE_BACK:
                    // BACK dismisses the dialog and returns true, so super never sees it.
                    dismiss();
                    return true;
                case KeyEvent.KEYCODE_DPAD_UP: {
                    // Up at row 0 and down at row 1 do nothing, so selection does not wrap;
                    // highlightRow runs with animate false so the marker slides.
                    if (selectedRow != 0) {
                        selectedRow--;
                        highlightRow(selectedRow, false);
                    }
                }
                break;
                case KeyEvent.KEYCODE_DPAD_DOWN: {
                    if (selectedRow != 1) {
                        selectedRow++;
                        highlightRow(selectedRow, false);
                    }
                }
                break;
                case KeyEvent.KEYCODE_DPAD_LEFT: {
                    if (selectedRow == 0) {
                        // The index wraps backwards: 0 becomes length - 1, which is 2.
                        bufferSizeIndex--;
                        if (bufferSizeIndex < 0) {
                            bufferSizeIndex = bufferSizeNames.length - 1;
                        }
                        bufferContent.setText(bufferSizeNames[bufferSizeIndex]);
                        // commit writes synchronously, so the new value is stored before the
                        // player is reconfigured.
                        SharedPreferences.Editor editor = preferences.edit();
                        editor.putInt("bufferSize", bufferSizeIndex);
                        editor.commit();
                        videoView.setBufferProfile(bufferSizeIndex);
                    } else {
                        // With two modes, both decrement and increment flip between 0 and 1.
                        screenModeIndex--;

                        if (screenModeIndex < 0) {
                            screenModeIndex = screenModeNames.length - 1;
                        }

                        videoScareContent.setText(screenModeNames[screenModeIndex]);
                        SharedPreferences.Editor editor = preferences.edit();

                        // Both branches update the preference, the video scale, TvActivity's
                        // static flag and the info bar label together, so these four stay in step.
                        if (screenModeIndex == 1) // 原始比例
                        {
                            editor.putBoolean("fullScreen", false);//全屏要为false
                            videoView.setVideoScale(false);//全屏要为false
                            TvActivity.setisFullScreen(false);//客户端需要根据这个做处理 false 为原始，true为全屏
                            ChannelInfoBar.requireInstance().setScreenModeText(false);
                        } else {
                            editor.putBoolean("fullScreen", true);
                            videoView.setVideoScale(true);
                            TvActivity.setisFullScreen(true);//客户端需要根据这个做处理 false 为原始，true为全屏
                            ChannelInfoBar.requireInstance().setScreenModeText(true);
                        }
                        editor.commit();
                    }
                }
                break;
                case KeyEvent.KEYCODE_DPAD_RIGHT: {
                    if (selectedRow == 0) {
                        // The index wraps forwards: 2 becomes 0, mirroring the left key.
                        bufferSizeIndex++;
                        if (bufferSizeIndex >= bufferSizeNames.length) {
                            bufferSizeIndex = 0;
                        }
                        bufferContent.setText(bufferSizeNames[bufferSizeIndex]);
                        SharedPreferences.Editor editor = preferences.edit();
                        editor.putInt("bufferSize", bufferSizeIndex);
                        editor.commit();
                        videoView.setBufferProfile(bufferSizeIndex);
                    } else {
                        // Same four-way update as the left key, after toggling the mode index.
                        screenModeIndex++;
                        if (screenModeIndex >= screenModeNames.length)
                            screenModeIndex = 0;

                        videoScareContent.setText(screenModeNames[screenModeIndex]);
                        SharedPreferences.Editor editor = preferences.edit();

                        if (screenModeIndex == 1) // 原始比例
                        {
                            editor.putBoolean("fullScreen", false);//全屏要为false
                            videoView.setVideoScale(false);//全屏要为false
                            TvActivity.setisFullScreen(false);//客户端需要根据这个做处理 false 为原始，true为全屏
                            ChannelInfoBar.requireInstance().setScreenModeText(false);
                        } else {
                            editor.putBoolean("fullScreen", true);
                            videoView.setVideoScale(true);
                            TvActivity.setisFullScreen(true);//客户端需要根据这个做处理 false 为原始，true为全屏
                            ChannelInfoBar.requireInstance().setScreenModeText(true);
                        }
                        editor.commit();
                    }
                }
                break;
                default:
                    break;
            }
        } else if (event.getAction() == KeyEvent.ACTION_UP) {

        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.tvonline_setting_list);

        bufferTip = findViewById(R.id.buffer_tip);
        bufferContent = findViewById(R.id.buffer_content);

        videoScareTip = findViewById(R.id.video_scare_tip);
        videoScareContent = findViewById(R.id.video_scare_content);

        videoScareLeftButton = findViewById(R.id.video_scare_button_left);
        videoScareRightButton = findViewById(R.id.video_scare_button_right);
        bufferLeftButton = findViewById(R.id.buffer_button_left);
        bufferRightButton = findViewById(R.id.buffer_button_right);
        selectView = findViewById(R.id.selectView);
        selectAnimator = new FocusAnimator(mContext);
        // Defaults to true when nothing is stored, so the first run starts at index 0, full
        // screen.
        boolean isFullScreen = preferences.getBoolean("fullScreen", true);

        if (isFullScreen) {
            screenModeIndex = 0;
        } else {
            screenModeIndex = 1;
        }

        // The stored value is used directly as an index into bufferSizeNames in onStart, so it
        // must lie in 0..2.
        bufferSizeIndex = preferences.getInt("bufferSize", 0);

    }

    @Override
    protected void onStart() {
        super.onStart();
        // onStart runs after onCreate has found the views and loaded the indices. It is the call
        // that passes animate true to highlightRow.
        bufferContent.setText(bufferSizeNames[bufferSizeIndex]);
        videoScareContent.setText(screenModeNames[screenModeIndex]);
        highlightRow(selectedRow, true);
    }

    /**
     * Enlarges the given row's text (33 vs 27), colours it with the gradient and gives it the
     * larger "select" arrows; the other row is reset to white. With animate true, row 0's gradient
     * is not applied here; a GradientRunnable is posted 100 ms later instead.
     */
    void highlightRow(int row, Boolean animate) {
        // All sizes are multiples of the dip1 dimension in pixels. With dip1 = 1.5, the inactive
        // arrows are 21 x 24 px and the active ones 37 x 43 px after the int casts.
        float dip1 = mContext.getResources().getDimension(R.dimen.dip1);
        LinearLayout.LayoutParams briefButtonLayoutParams =
                new LinearLayout.LayoutParams((int) (14 * dip1), (int) (16 * dip1));

        LinearLayout.LayoutParams activeLeftButtonLayoutParams =
                new LinearLayout.LayoutParams((int) (25 * dip1), (int) (29 * dip1));
        activeLeftButtonLayoutParams.leftMargin = (int) (-5 * dip1);
        activeLeftButtonLayoutParams.topMargin = (int) (4 * dip1);

        LinearLayout.LayoutParams activeRightButtonLayoutParams = new LinearLayout.LayoutParams((int) (25 * dip1), (int) (29 * dip1));
        activeRightButtonLayoutParams.topMargin = (int) (4 * dip1);

        // These are the marker positions for the buffer row and the screen-mode row; both share x
        // = 343 dip and sit at y = 230 and 373 dip.
        float[] selectLocation = new float[]{343 * dip1, 230 * dip1};
        float[] selectLocation_video = new float[]{343 * dip1, 373 * dip1};
        if (row == 0) {
            bufferTip.setTextSize(33);
            bufferContent.setTextSize(33);
            // applyGradient sizes its shader from getHeight(), which is 0 before the first layout.
            // The deferred path is taken only for the animate true call made from onStart.
            if (animate) {
                mHandler.postDelayed(new GradientRunnable(this), 100);
            } else {
                TextViewStyler.applyGradient(bufferContent);
            }

            videoScareTip.setTextSize(27);
            videoScareContent.setTextSize(27);
            // applyTextColor also removes any gradient shader left from when this row was
            // selected.
            TextViewStyler.applyTextColor(videoScareContent, "#FFFFFF");

            bufferLeftButton.setLayoutParams(activeLeftButtonLayoutParams);
            bufferLeftButton.setBackground(mContext.getResources().getDrawable(R.drawable.tvonline_setting_list_leftbt_select));

            bufferRightButton.setLayoutParams(activeRightButtonLayoutParams);
            bufferRightButton.setBackground(mContext.getResources().getDrawable(R.drawable.tvonline_setting_list_rightbt_select));


            videoScareLeftButton.setLayoutParams(briefButtonLayoutParams);
            videoScareLeftButton.setBackground(mContext.getResources().getDrawable(R.drawable.tvonline_setting_list_leftbt));

            videoScareRightButton.setLayoutParams(briefButtonLayoutParams);
            videoScareRightButton.setBackground(mContext.getResources().getDrawable(R.drawable.tvonline_setting_list_rightbt));
            // With animate true the marker is not moved and stays where the layout put it.
            // Otherwise it slides from the screen-mode row up to the buffer row.
            if (!animate) {
                selectAnimator.animateAlongLocations(selectLocation_video, selectLocation, selectView);
            }

        } else {
            bufferTip.setTextSize(27);
            bufferContent.setTextSize(27);
            TextViewStyler.applyTextColor(bufferContent, "#FFFFFF");

            videoScareTip.setTextSize(33);
            videoScareContent.setTextSize(33);
            // Unlike row 0, this row applies its gradient at once even when animate is true.
            TextViewStyler.applyGradient(videoScareContent);

            bufferLeftButton.setLayoutParams(briefButtonLayoutParams);
            bufferLeftButton.setBackground(mContext.getResources().getDrawable(R.drawable.tvonline_setting_list_leftbt));

            bufferRightButton.setLayoutParams(briefButtonLayoutParams);
            bufferRightButton.setBackground(mContext.getResources().getDrawable(R.drawable.tvonline_setting_list_rightbt));

            videoScareLeftButton.setLayoutParams(activeLeftButtonLayoutParams);
            videoScareLeftButton.setBackground(mContext.getResources().getDrawable(R.drawable.tvonline_setting_list_leftbt_select));

            videoScareRightButton.setLayoutParams(activeRightButtonLayoutParams);
            videoScareRightButton.setBackground(mContext.getResources().getDrawable(R.drawable.tvonline_setting_list_rightbt_select));

            // The marker slides from the buffer row down to the screen-mode row; with animate true
            // it stays put.
            if (!animate) {
                selectAnimator.animateAlongLocations(selectLocation, selectLocation_video, selectView);
            }

        }

    }
}
