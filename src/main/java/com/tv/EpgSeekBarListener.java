/*
 * Moves the thumb image, and the clock label when visible, along with seek bar progress. Progress
 * is scaled to thousandths of the max and added to a fixed left offset. The result is multiplied
 * by the dip1 dimension to get pixels.
 */
package com.tv;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import com.noname.livetv.R;

class EpgSeekBarListener implements SeekBar.OnSeekBarChangeListener {
	final EpgActivity activity;
	
	EpgSeekBarListener(EpgActivity activity)
	{
		this.activity = activity;
	}
	
	public void onProgressChanged(SeekBar pSeekBar, int pProgress, boolean pFromUser)
	{
		int max = pSeekBar.getMax();
		// A zero max would divide by zero, so nothing moves until the max has been set.
		if(max != 0) {
			float progress = 0;
			// The division is integer before the float cast, so progress is a whole number from 0
			// to 1000. For example, 1800 of 3600 gives 500.
			progress = (float) ((pProgress * 1000) / max);
			
			if (activity.clockText.getVisibility()==View.VISIBLE)
			{
				LinearLayout.LayoutParams linearParams = new LinearLayout.LayoutParams((int) (68 * activity.getResources().getDimension(R.dimen.dip1)),
						(int) (48 * activity.getResources().getDimension(R.dimen.dip1)));
				// The clock's left offset is 115 plus the scaled progress, e.g. 615 at halfway,
				// with a fixed top of 548, all in dip1 units.
				float leftMargin = 115 + progress;
				linearParams.leftMargin = (int) (leftMargin * activity.getResources().getDimension(R.dimen.dip1)); // 控件的X轴偏移量
				linearParams.topMargin = (int) (548 * activity.getResources().getDimension(R.dimen.dip1)); 
				activity.clockText.setLayoutParams(linearParams); //使设置好的布局参数应用到控件 textView上
				// The label shows currentSeconds, not the bar's progress value.
				activity.clockText.setText(activity.formatTime(activity.currentSeconds));
			}		
			LinearLayout.LayoutParams linearParams = new LinearLayout.LayoutParams((int) (123 * activity.getResources().getDimension(R.dimen.dip1)),
					(int) (73 * activity.getResources().getDimension(R.dimen.dip1)));
			// The thumb uses its own base offset of 75, so at halfway it sits at 575 dip1.
			float leftMargin = 75 + progress;
			linearParams.leftMargin = (int) (leftMargin * activity.getResources().getDimension(R.dimen.dip1)); // 控件的X轴偏移量
			linearParams.topMargin = (int) (4 * activity.getResources().getDimension(R.dimen.dip1)); 
			activity.thumbImage.setLayoutParams(linearParams);
		}
	}

	public void onStartTrackingTouch(SeekBar pSeekBar)
	{
		
	}

	public void onStopTrackingTouch(SeekBar pSeekBar)
	{
		
	}
}
