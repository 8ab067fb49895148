/*
 * Moves and resizes a highlight view between list rows with property animators, and can scale the
 * rows themselves with view animations. Each animate method builds a start rectangle from the
 * outgoing row, or from the incoming row when there is none, and an end rectangle from the
 * incoming row. It shifts both rectangles by a parent view's left and top and a 15 dip margin. It
 * then runs x, y, width and height animators on the highlight together for animatorDuration ms. In
 * animateExpand a Float tag on a row is read as its scale factor. Rows must already be laid out,
 * because sizes and positions are read when the call is made.
 */
package com.tv.view;

import android.animation.AnimatorSet;
import android.animation.Keyframe;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.annotation.SuppressLint;
import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.ScaleAnimation;

import com.noname.livetv.R;

public class FocusAnimator {
	/**
	 * Both durations are in milliseconds: one for the highlight's move and resize, one for row
	 * scaling.
	 */
	static int animatorDuration = 200;
	static int scaleDuration = 200;
	/**
	 * Scale-in waits this many milliseconds before starting; scale-out has no delay.
	 */
	static int scaleStartOffset =5;
	public static float normalScale = 1f;
	public static float focusScaleSmall = 1.08f;
	public static float focusScaleMid = 1.13f;
	public static float focusScaleLarge =1.15f;
	/**
	 * Added to every tag scale; at zero the tag value is used as is.
	 */
	private static float scaleBase=0f;
	/**
	 * Used only to resolve the dip1 dimension for the 15 dip offsets.
	 */
	Context mContext;
	public FocusAnimator(Context context) {
		mContext =context;
		
	}

	/**
	 * Grows the view from normal size to scale about its center. Fill-after keeps it enlarged once
	 * the animation ends, and a FocusScaleListener bound to this animator and the view receives
	 * its events.
	 */
	public void scaleIn(View view ,float scale){
		ScaleAnimation scaleAnimation = new ScaleAnimation(normalScale, scale,
				normalScale, scale, 
				Animation.RELATIVE_TO_SELF, 0.5f, 
				Animation.RELATIVE_TO_SELF, 0.5f);
		scaleAnimation.setFillAfter(true);
		scaleAnimation.setStartOffset(scaleStartOffset);
		scaleAnimation.setInterpolator(new DecelerateInterpolator());
		scaleAnimation.setDuration(scaleDuration);
		scaleAnimation.setAnimationListener(new FocusScaleListener(this,view));
		view.startAnimation(scaleAnimation);
	}
	
	/**
	 * The reverse of scaleIn: it shrinks from scale back to normal about the center, with no start
	 * delay and no listener.
	 */
	public void scaleOut(View view ,float scale){
		ScaleAnimation scaleAnimation_2 = new ScaleAnimation(scale, normalScale,
				scale, normalScale, Animation.RELATIVE_TO_SELF, 0.5f,
				Animation.RELATIVE_TO_SELF, 0.5f);
		scaleAnimation_2.setFillAfter(true);
		scaleAnimation_2.setInterpolator(new DecelerateInterpolator());
		scaleAnimation_2.setDuration(scaleDuration);
		view.startAnimation(scaleAnimation_2);
	}
	
	/**
	 * Does nothing when view_in is null. A tagged outgoing row is scaled out and a tagged incoming
	 * row is scaled in while the highlight moves between them.
	 */
	@SuppressLint("NewApi")
	public void animateExpand(View view_out , View view_in, View newFrom, View locationView) {
		if (view_in != null) {
			float[] from_location = new float[2];
			float[] to_location = new float[2];
			
			// This is 15 dip truncated to whole pixels; with dip1 = 1.5 px it gives 22, not 22.5.
			int right_offset = (int) (15 * mContext.getResources().getDimension(R.dimen.dip1));	
			int bottom_offset = (int) (15 * mContext.getResources().getDimension(R.dimen.dip1));	
			int from_width, from_height;
			
			// With no outgoing row the start and end rectangles are the same, so the highlight is
			// placed on view_in with no visible travel.
			if(view_out ==null){
				if(view_in.getTag()!=null){
					// The tag must be a Float or the cast throws. A 200 px wide row tagged 1.1
					// gives a 220 px width and an off_x_Real of 10, so the left edge moves 10 px
					// out and the rectangle grows evenly about the row's center.
					float scale = (Float) view_in.getTag();
					from_width = (int) (view_in.getWidth() * (scaleBase+scale));
					float off_x_Real = view_in.getWidth() *(scaleBase+scale - 1) / 2;  
					float off_y_Real = view_in.getHeight() *(scaleBase+scale - 1) / 2;  
					from_height = (int) (view_in.getHeight() * (scaleBase+scale));
					from_location[0] = view_in.getLeft() + locationView.getLeft()-off_x_Real-right_offset ;
					from_location[1] = view_in.getTop() + locationView.getTop() -off_y_Real-bottom_offset ;
				}else{
					from_width = view_in.getWidth();
					from_height = view_in.getHeight();					
					from_location[0] = view_in.getLeft() + locationView.getLeft()-right_offset ;
					from_location[1] = view_in.getTop() + locationView.getTop() -bottom_offset ;
				}
			}
			else{
				// scale animation
				if(view_out.getTag()!=null){
					float scale = (Float) view_out.getTag();
					from_width = (int) (view_out.getWidth() * (scaleBase+scale));
					float off_x_Real = view_out.getWidth() *(scaleBase+scale - 1) / 2;  
					float off_y_Real = view_out.getHeight() *(scaleBase+scale - 1) / 2;  
					from_height = (int) (view_out.getHeight() * (scaleBase+scale));			
					
					from_location[0] = view_out.getLeft() + locationView.getLeft() -off_x_Real-right_offset ;
					from_location[1] = view_out.getTop() + locationView.getTop()  -off_y_Real-bottom_offset ;		
					// Only tagged rows are scaled back; untagged rows have no scale to undo.
					scaleOut(view_out,scale);
				}else{
					from_width = view_out.getWidth();
					from_height = view_out.getHeight();
					from_location[0] = view_out.getLeft() + locationView.getLeft()-right_offset ;
					from_location[1] = view_out.getTop() + locationView.getTop()-bottom_offset ;
				}
			}	
			//scale animation
			int to_width, to_height;	
			if(view_in.getTag()!=null){
				float scale = (Float) view_in.getTag();
				to_width = (int) (view_in.getWidth() * (scaleBase+scale));	
				float off_x_Real = view_in.getWidth() *(scaleBase+scale - 1) / 2;  
				float off_y_Real = view_in.getHeight() *(scaleBase+scale - 1) / 2;  
				to_height = (int) (view_in.getHeight() * (scaleBase+scale));
				to_location[0] = view_in.getLeft() +locationView.getLeft() -off_x_Real-right_offset ;
				to_location[1] = view_in.getTop()+locationView.getTop() -off_y_Real-bottom_offset ;
				// The new row's scale-in runs alongside the highlight's move, so the rectangle
				// computed above matches the row's enlarged size once both finish.
				scaleIn(view_in,scale);
			}else{
				to_width = view_in.getWidth();	
				to_height = view_in.getHeight();
				to_location[0] = view_in.getLeft() + locationView.getLeft()-right_offset ;
				to_location[1] = view_in.getTop() + locationView.getTop()-bottom_offset ;
			}
		
			
			// Logs the start and end positions under a debug tag.
			Log.d("heyf", "from_location:" + from_location[0] + ":"
					+ from_location[1] + 
					"to_location:" + to_location[0]+":"+to_location[1]);

			// animation for location
			ObjectAnimator objectAnimatorX = ObjectAnimator.ofFloat(newFrom, "x", from_location[0],
					to_location[0]);
			ObjectAnimator objectAnimatorY = ObjectAnimator.ofFloat(newFrom, "y", from_location[1],
					to_location[1]);
			// animation for size
			PropertyValuesHolder Width = PropertyValuesHolder
					.ofKeyframe(
							"width",
							Keyframe.ofInt(0, from_width),
							Keyframe.ofInt(0.25f, from_width - (from_width - to_width) / 4 * 1),
							Keyframe.ofInt(0.5f, from_width - (from_width - to_width) / 4 * 2),
							Keyframe.ofInt(0.75f, from_width - (from_width - to_width) / 4 * 3),
							Keyframe.ofInt(1, to_width));
			ObjectAnimator objectAnimatorWidth = ObjectAnimator.ofPropertyValuesHolder(
					newFrom, Width);
			PropertyValuesHolder Height = PropertyValuesHolder
					.ofKeyframe(
							"height",
							Keyframe.ofInt(0, from_height),
							Keyframe.ofInt(0.25f, from_height - (from_height - to_height) / 4 * 1),
							Keyframe.ofInt(0.5f, from_height - (from_height - to_height) / 4 * 2),
							Keyframe.ofInt(0.75f, from_height - (from_height - to_height) / 4 * 3),
							Keyframe.ofInt(1, to_height));
			ObjectAnimator objectAnimatorHeight = ObjectAnimator.ofPropertyValuesHolder(
					newFrom, Height);

			AnimatorSet animatorSet = new AnimatorSet();
			// All four animators share one set and one duration, so position and size change in
			// step.
			animatorSet.play(objectAnimatorX).with(objectAnimatorY).with(objectAnimatorWidth).with(objectAnimatorHeight);
			animatorSet.setDuration(animatorDuration);
			animatorSet.start();
		}
	}
	
	/**
	 * Unlike animateExpand, this ignores row tags and scales no rows. It is the only method that
	 * attaches a listener to the set, a TagColorListener given this animator and view_in.
	 */
	@SuppressLint("NewApi")
	public void animateExpandWithEnd(View view_out , View view_in, View newFrom, View locationView) {	
		if (view_in != null) {
			float[] from_location = new float[2];
			float[] to_location = new float[2];
			
			int right_offset = (int) (15 * mContext.getResources().getDimension(R.dimen.dip1));	
			int bottom_offset = (int) (15 * mContext.getResources().getDimension(R.dimen.dip1));	
			int from_width, from_height;
			
			if(view_out ==null){
				from_width = view_in.getWidth();
				from_height = view_in.getHeight();					
				from_location[0] = view_in.getLeft() + locationView.getLeft()-right_offset ;
				from_location[1] = view_in.getTop() + locationView.getTop() -bottom_offset ;
			}
			else{
				// start below the previous view
				from_width = view_out.getWidth();
				from_height = view_out.getHeight();
				// These start coordinates use view_out's own left and top without locationView.
				// They add the offsets rather than subtracting them, and from_height pushes the
				// start down by one row height.
				from_location[0] =view_out.getLeft() + right_offset ;
				from_location[1] =view_out.getTop() + bottom_offset +from_height;
			}	
			int to_width, to_height;	
			// The end rectangle is always view_in's unscaled size, offset by locationView.
			to_width = view_in.getWidth();	
			to_height = view_in.getHeight();
			to_location[0] = view_in.getLeft() + locationView.getLeft()-right_offset ;
			to_location[1] = view_in.getTop() + locationView.getTop()-bottom_offset ;
		
			
			Log.d("heyf", "from_location:" + from_location[0] + ":"
					+ from_location[1] + 
					"to_location:" + to_location[0]+":"+to_location[1]);

			ObjectAnimator objectAnimatorX = ObjectAnimator.ofFloat(newFrom, "x", from_location[0],
					to_location[0]);
			ObjectAnimator objectAnimatorY = ObjectAnimator.ofFloat(newFrom, "y", from_location[1],
					to_location[1]);
			
			// animation for size
			PropertyValuesHolder Width = PropertyValuesHolder
					.ofKeyframe(
							"width",
							Keyframe.ofInt(0, from_width),
							Keyframe.ofInt(0.25f, from_width - (from_width - to_width) / 4 * 1),
							Keyframe.ofInt(0.5f, from_width - (from_width - to_width) / 4 * 2),
							Keyframe.ofInt(0.75f, from_width - (from_width - to_width) / 4 * 3),
							Keyframe.ofInt(1, to_width));
			ObjectAnimator objectAnimatorWidth = ObjectAnimator.ofPropertyValuesHolder(
					newFrom, Width);
			PropertyValuesHolder Height = PropertyValuesHolder
					.ofKeyframe(
							"height",
							Keyframe.ofInt(0, from_height),
							Keyframe.ofInt(0.25f, from_height - (from_height - to_height) / 4 * 1),
							Keyframe.ofInt(0.5f, from_height - (from_height - to_height) / 4 * 2),
							Keyframe.ofInt(0.75f, from_height - (from_height - to_height) / 4 * 3),
							Keyframe.ofInt(1, to_height));
			ObjectAnimator objectAnimatorHeight = ObjectAnimator.ofPropertyValuesHolder(
					newFrom, Height);

			AnimatorSet animatorSet = new AnimatorSet();
			animatorSet.play(objectAnimatorX).with(objectAnimatorY).with(objectAnimatorWidth).with(objectAnimatorHeight);
			animatorSet.setDuration(animatorDuration);
			animatorSet.addListener(new TagColorListener(this,view_in));
			animatorSet.start();
			
		}
	}

	
	/**
	 * Moves the highlight from a row under categoryLocationView to a row under
	 * channelLocationView. Each end is offset by its own parent's position, and no rows are
	 * scaled.
	 */
	@SuppressLint("NewApi")
	public void animateCollapse(View view_out , View view_in, View newFrom, View categoryLocationView,View channelLocationView) {
		if (view_in != null) {
			float[] from_location = new float[2];
			float[] to_location = new float[2];
			
			int right_offset = (int) (15 * mContext.getResources().getDimension(R.dimen.dip1));	
			int bottom_offset = (int) (15 * mContext.getResources().getDimension(R.dimen.dip1));	
			int from_width, from_height;
			
			// With no outgoing row the start uses view_in's own left and top with no parent
			// offset, so it can differ from the end even though both describe view_in.
			if(view_out ==null){
				from_width = view_in.getWidth();
				from_height = view_in.getHeight();
				from_location[0] = view_in.getLeft()  -right_offset ;
				from_location[1] = view_in.getTop()  -bottom_offset ;
			}
			else{
					from_width = view_out.getWidth();
					from_height = view_out.getHeight();						
					from_location[0] = view_out.getLeft() + categoryLocationView.getLeft()-right_offset ;
					from_location[1] = view_out.getTop() + categoryLocationView.getTop()-bottom_offset ;			
			}	
			int to_width, to_height;	
			// The tag does not change the result: both branches give the same unscaled rectangle
			// offset by channelLocationView.
			if(view_in.getTag()!=null){		
				to_width = view_in.getWidth();	
				to_height = view_in.getHeight();
				to_location[0] = view_in.getLeft() + channelLocationView.getLeft()-right_offset ;
				to_location[1] = view_in.getTop()  +channelLocationView.getTop()-bottom_offset ;
			}else{
				to_width = view_in.getWidth();	
				to_height = view_in.getHeight();
				to_location[0] = view_in.getLeft() + channelLocationView.getLeft()-right_offset ;
				to_location[1] = view_in.getTop() + channelLocationView.getTop()-bottom_offset ;
			}
		
			
			Log.d("heyf", "from_location:" + from_location[0] + ":"
					+ from_location[1] + 
					"to_location:" + to_location[0]+":"+to_location[1]);

			// animation for location
			ObjectAnimator objectAnimatorX = ObjectAnimator.ofFloat(newFrom, "x", from_location[0],
					to_location[0]);
			ObjectAnimator objectAnimatorY = ObjectAnimator.ofFloat(newFrom, "y", from_location[1],
					to_location[1]);
			
			// animation for size
			PropertyValuesHolder Width = PropertyValuesHolder
					.ofKeyframe(
							"width",
							Keyframe.ofInt(0, from_width),
							Keyframe.ofInt(0.25f, from_width - (from_width - to_width) / 4 * 1),
							Keyframe.ofInt(0.5f, from_width - (from_width - to_width) / 4 * 2),
							Keyframe.ofInt(0.75f, from_width - (from_width - to_width) / 4 * 3),
							Keyframe.ofInt(1, to_width));
			ObjectAnimator objectAnimatorWidth = ObjectAnimator.ofPropertyValuesHolder(
					newFrom, Width);
			PropertyValuesHolder Height = PropertyValuesHolder
					.ofKeyframe(
							"height",
							Keyframe.ofInt(0, from_height),
							Keyframe.ofInt(0.25f, from_height - (from_height - to_height) / 4 * 1),
							Keyframe.ofInt(0.5f, from_height - (from_height - to_height) / 4 * 2),
							Keyframe.ofInt(0.75f, from_height - (from_height - to_height) / 4 * 3),
							Keyframe.ofInt(1, to_height));
			ObjectAnimator objectAnimatorHeight = ObjectAnimator.ofPropertyValuesHolder(
					newFrom, Height);

			AnimatorSet animatorSet = new AnimatorSet();
			animatorSet.play(objectAnimatorX).with(objectAnimatorY).with(objectAnimatorWidth).with(objectAnimatorHeight);
			animatorSet.setDuration(animatorDuration);
			animatorSet.start();
		}
	}
	
	/**
	 * Moves animateView from start to end, given as absolute x and y values in the first two
	 * elements of each array. No offsets are applied, and nothing happens for a null view.
	 */
	public void  animateAlongLocations(float[] start ,float[] end , View animateView){
		if (animateView != null) {
			int from_width, from_height;
			from_width = animateView.getWidth();
			from_height = animateView.getHeight();	
			int to_width, to_height;
			// Start and end sizes are both the current size, so the width and height keyframes
			// hold steady and only the position changes.
			to_width = animateView.getWidth();
			to_height = animateView.getHeight();
			Log.d("heyf", "from_location:" + start[0] + ":"+ start[1] 
					+"to_location:" + end[0]+":"+end[1]);
			ObjectAnimator objectAnimatorX = ObjectAnimator.ofFloat(animateView, "x",start[0] ,end[0]);
			ObjectAnimator objectAnimatorY = ObjectAnimator.ofFloat(animateView,"y",start[1] ,end[1]);
			// animation for size
			PropertyValuesHolder width = PropertyValuesHolder.ofKeyframe("width",
							Keyframe.ofInt(0, from_width),
							Keyframe.ofInt(0.25f, from_width - (from_width - to_width) / 4 * 1),
							Keyframe.ofInt(0.5f, from_width - (from_width - to_width) / 4 * 2),
							Keyframe.ofInt(0.75f, from_width - (from_width - to_width) / 4 * 3),
							Keyframe.ofInt(1, to_width));
			ObjectAnimator objectAnimatorWidth = ObjectAnimator.ofPropertyValuesHolder(animateView, width);
			PropertyValuesHolder height = PropertyValuesHolder.ofKeyframe("height",
							Keyframe.ofInt(0, from_height),
							Keyframe.ofInt(0.25f, from_height - (from_height - to_height) / 4 * 1),
							Keyframe.ofInt(0.5f, from_height - (from_height - to_height) / 4 * 2),
							Keyframe.ofInt(0.75f, from_height - (from_height - to_height) / 4 * 3),
							Keyframe.ofInt(1, to_height));
			ObjectAnimator objectAnimatorHeight = ObjectAnimator.ofPropertyValuesHolder(animateView, height);
	
			AnimatorSet animatorSet = new AnimatorSet();
			animatorSet.play(objectAnimatorX).with(objectAnimatorY).with(objectAnimatorWidth).with(objectAnimatorHeight);
			animatorSet.setDuration(animatorDuration);
			animatorSet.start();
		}
	}
	
	
}
