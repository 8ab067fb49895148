/*
 * Checks how TVVideoView sizes itself inside an exact 1920x1080 measure spec as the scale settings
 * change, by setting the video size fields directly and reading the measured size back after each
 * setting.
 */
package com.tv;

import static org.junit.Assert.assertEquals;

import android.view.View.MeasureSpec;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class TVVideoViewTest extends AppTest {

	/**
	 * Offers exactly 1920x1080 and returns the result as one "WxH" string, so each assertion is a
	 * single string compare.
	 */
	String measured(TVVideoView view) {
		view.measure(MeasureSpec.makeMeasureSpec(1920, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(1080, MeasureSpec.EXACTLY));
		return view.getMeasuredWidth() + "x" + view.getMeasuredHeight();
	}

	@Test
	public void measuresByScaleMode() throws Exception {
		setStatic(TvActivity.class, "isDanhe", false);
		TVVideoView view = new TVVideoView(RuntimeEnvironment.getApplication());
		assertEquals("no video size yet: the offered size", "1920x1080", measured(view));
		view.videoWidth = 640;
		view.videoHeight = 480;
		view.setVideoScale(false);
		// A 640x480 video keeps its 4:3 ratio at full height: 1080 * 640 / 480 = 1440 wide.
		assertEquals("original ratio", "1440x1080", measured(view));
		view.setVideoScale(true);
		assertEquals("full screen", "1920x1080", measured(view));
		String[] expected = { "1440x1080", "1920x1080", "640x480", "1440x1080", "1920x1080" };
		for (int mode = 0; mode < expected.length; mode++) {
			view.setScaleMode(mode);
			assertEquals("mode " + mode, expected[mode], measured(view));
		}
		// With isDanhe true, mode 0 no longer gives 1440x1080 and takes the whole offered size
		// instead.
		setStatic(TvActivity.class, "isDanhe", true);
		view.setScaleMode(0);
		assertEquals("single-core chips scale in the player", "1920x1080", measured(view));
	}
}
