package com.tv;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.SurfaceHolder;
import java.nio.file.Paths;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class SmokeTest {
  @Test
  public void starts() throws Exception {
    stub.StubServer.start(Paths.get(System.getProperty("stubs.dir")));
    ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(1000, 0));
    org.robolectric.shadows.ShadowBuild.setHardware("Hi3716C");
    ActivityController<TvActivity> c = Robolectric.buildActivity(TvActivity.class).setup();
    TvActivity a = c.get();
    for (SurfaceHolder.Callback cb : shadowOf(a.videoView).getFakeSurfaceHolder().getCallbacks()) cb.surfaceCreated(a.videoView.getHolder());
    for (int i = 0; i < 40; i++) { Thread.sleep(100); shadowOf(Looper.getMainLooper()).idle(); }
    System.out.println("PATH " + a.videoView.getVideoPath() + " state " + a.videoView.mCurrentState + " bar " + a.ch_bar.getVisibility());
  }
}
