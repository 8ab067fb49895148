/*
 * Horizontal adapter view that keeps as children only the items covering its width, laid out left
 * to right, and scrolls them by moving an x position. Each default layout pass and each D-pad
 * scroll runs the same three steps: removeOffscreenViews recycles children pushed past an edge,
 * fillBothSides asks the adapter for items to cover the gaps, and positionChildren lays the
 * children out shifted by dx = mCurrentX - mNextX. Flings move mNextX through a Scroller clamped
 * to mMinX..mMaxX, selectPosition rebuilds the row around one item on the next layout, and
 * mSelectPosition tracks the D-pad selection that Enter reports to the item-click listener.
 */
package com.tv.view;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.Scroller;

import com.noname.livetv.R;

import java.util.LinkedList;
import java.util.Queue;

public class HorizontialListView extends AdapterView<ListAdapter> {
	public boolean scrollable = true;
	/**
	 * Set to 4 by selectPosition for one layout pass; onLayout sets it back to 0, and any other
	 * value takes the default scroll path.
	 */
	int mLayoutMode;
	protected ListAdapter mAdapter;

	/**
	 * Adapter index of the item just left of the first child; -1 when item 0 is the first child or
	 * nothing is laid out.
	 */
	int mLeftViewIndex = -1;
	private int mRightViewIndex = 0;
	/**
	 * Left edge of the first child in view coordinates; fillLeft and removeOffscreenViews adjust
	 * it so the remaining children keep their places.
	 */
	private int displayOffset = 0;
	protected Scroller mScroller;
	private GestureDetector gestureDetector;
	/**
	 * Children removed by removeOffscreenViews wait here and are handed back to the adapter as
	 * convertView.
	 */
	private Queue<View> recycledViews = new LinkedList<View>();
	OnItemSelectedListener onItemSelectedListener;
	private View.OnFocusChangeListener onFocusChangeListener;
	OnItemClickListener onItemClickListener;
	OnItemLongClickListener onItemLongClickListener;
	boolean mDataChanged = false;
	private int mSelectPosition=0;

	/**
	 * Scroll bounds, unbounded until the last item (mMaxX) or item 0 (mMinX) has been laid out.
	 */
	private int mMaxX = Integer.MAX_VALUE;
	private int mMinX = Integer.MIN_VALUE;
	/**
	 * mCurrentX is the scroll position the children are laid out for and mNextX the target; their
	 * difference is the next shift, negative when moving toward later items.
	 */
	protected int mCurrentX;
	protected int mNextX;
	
	private int mDisplayPostion;

	public HorizontialListView(Context context, AttributeSet attrs){
		super(context, attrs);
		resetState();
		
	}
	/**
	 * Back to the start of the list; the new Scroller and GestureDetector drop any fling in
	 * progress.
	 */
	private synchronized void resetState() {
		mLeftViewIndex = -1;
		mRightViewIndex = 0;
		displayOffset = 0;
		mCurrentX = 0;
		mNextX = 0;
		mSelectPosition = 0;
		mDisplayPostion = 0;
		mDisplayOffset = 0;
		mMaxX = Integer.MAX_VALUE;
		mMinX = Integer.MIN_VALUE;
		mScroller = new Scroller(getContext());
		gestureDetector = new GestureDetector(getContext(), gestureListener);
	}
	
	/**
	 * Sets the indices around mDisplayPostion so filling continues with its neighbours; position 5
	 * gives mLeftViewIndex 4 and mRightViewIndex 6.
	 */
	private synchronized void resetStateForPosition() {
		mLeftViewIndex = mDisplayPostion - 1;
		mRightViewIndex = mDisplayPostion + 1;
		mSelectPosition = mDisplayPostion;
		displayOffset = 0;
		mCurrentX = 0;
		mNextX = 0;
		mMaxX = Integer.MAX_VALUE;
		mScroller = new Scroller(getContext());
		gestureDetector = new GestureDetector(getContext(), gestureListener);
	}

	private void addAndMeasureChild(final View child, int viewPos){
		// the child's own layout params are always replaced by wrap_content x match_parent
		LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
		addViewInLayout(child, viewPos, params, true);
		// the list height minus vertical padding, for a match_parent child
		final int childHeightSpec = ViewGroup.getChildMeasureSpec(
		MeasureSpec.makeMeasureSpec(getMeasuredHeight(), MeasureSpec.EXACTLY),
		getPaddingTop() + getPaddingBottom(), params.height);
		final int lpWidth = params.width;
		final int childWidth;
		// params.width is WRAP_CONTENT, a negative constant, so childWidth is 0 and UNSPECIFIED
		// lets the child take its own preferred width.
		if(lpWidth > 0){
			childWidth = lpWidth;
		}else{
			childWidth = 0;
		}
		child.measure(MeasureSpec.makeMeasureSpec(childWidth,
		MeasureSpec.UNSPECIFIED), childHeightSpec);
		// The focus listener set on this view goes to each child instead of the view itself.
		child.setOnFocusChangeListener(onFocusChangeListener);
	}

	
	private void fillFromPosition(int displayPostion, int dx){

		// A fresh view with no convertView or parent, added last and then filled out from on both
		// sides.
		View child = mAdapter.getView(displayPostion, null, null);
		if (child != null){
			addAndMeasureChild(child, -1);
			if (child != null) {
				fillRight(child.getRight(), dx);
				fillLeft(child.getLeft(), dx);
			}
		}
	}

	private void fillRight(int rightEdge, final int dx){
		// Adds items while the next child's left edge, after the shift, would still be inside the
		// view.
		while (rightEdge + dx < getWidth()
		  && mRightViewIndex < mAdapter.getCount()){
			View newRightChild = mAdapter.getView(mRightViewIndex,
			recycledViews.poll(), this);
			addAndMeasureChild(newRightChild, -1);
			// item 0 added on the right: its left edge is the start bound
			if (mRightViewIndex == 0) {
				mMinX = mCurrentX + rightEdge;
			}
			rightEdge += newRightChild.getMeasuredWidth();
			if (mRightViewIndex == mAdapter.getCount()-1 ){
				// This is the content x of the last item's right edge minus the view width; 2000
				// pixels of items in a 1000-pixel view give mMaxX 1000.
				mMaxX = mCurrentX + rightEdge - getWidth();
			}

			// A list narrower than the view cannot scroll, so the bound is floored at 0.
			if (mMaxX < 0){
				mMaxX = 0;
			}
			mRightViewIndex++;
		}
	}

	private void fillBothSides(final int dx){
		View child = getChildAt(getChildCount()-1);
		int edge = 0;
		 if(child != null){
			 edge = child.getRight();
		 }
		fillRight(edge, dx);

		child = getChildAt(0);
		edge = 0;
		if(child != null){
			edge = child.getLeft();
		}
		fillLeft(edge, dx);
		
	}

	private void fillLeft(int leftEdge, final int dx){
		// Adds earlier items while the new child's right edge, after the shift, would be right of
		// 0.
		while (leftEdge + dx > 0 && mLeftViewIndex >= 0){

			View newLeftChild = mAdapter.getView(mLeftViewIndex,
			recycledViews.poll(), this);

			addAndMeasureChild(newLeftChild, 0);

			leftEdge -= newLeftChild.getMeasuredWidth();

			if (mLeftViewIndex == 0 ) {
				mMinX = mCurrentX + leftEdge;
			}

			if (mMinX > 0){
				mMinX = 0;
			}

			mLeftViewIndex--;
			// Moves the start edge back so the added child sits before the old first child.
			displayOffset -= newLeftChild.getMeasuredWidth();
		}
	}

	private void removeOffscreenViews(final int dx){
		View child = getChildAt(0);
		// Children ending at or left of 0 after the shift are recycled; adding their width to
		// displayOffset keeps the next child where it was.
		while(child != null && child.getRight() + dx <= 0){
			displayOffset += child.getMeasuredWidth();
			 recycledViews.offer(child);
			 removeViewInLayout(child);
			 mLeftViewIndex++;
			 child = getChildAt(0);
		}
		child = getChildAt(getChildCount() - 1);
		while(child != null && child.getLeft() + dx >= getWidth()){
			recycledViews.offer(child);
			removeViewInLayout(child);
			mRightViewIndex--;
			child = getChildAt(getChildCount() - 1);
		}
	}

	private void positionChildren(final int dx){
		final int childCount = getChildCount();
		if (childCount > 0){
		  displayOffset += dx;
		  int leftOffset = displayOffset;
		  for (int i = 0; i< childCount; i++){
			  View child = getChildAt(i);
			  int width = child.getMeasuredWidth();
			  child.layout(leftOffset, 0, leftOffset + width,
			  child.getMeasuredHeight());
			  leftOffset += width + child.getPaddingRight();
		  }
		}
	}

	final synchronized void reset() {
		resetState();
		removeAllViewsInLayout();
		requestLayout();
	}
	/**
	 * Nothing happens without an adapter; outside touch mode the position moves to the nearest
	 * enabled item at or after it, and a negative result is ignored.
	 */
	public void selectPosition(int position, int offset){
		if (mAdapter != null){
			if (!isInTouchMode()){
				position = lookForSelectablePosition(position, true);
			}
			if (position >= 0){
				// mode 4: the next layout starts from mDisplayPostion
				this.mLayoutMode = 4;
				mDisplayPostion = position;
				mDisplayOffset = getPaddingLeft() + offset;
				requestLayout();
			}
		}
	}
	 
	@Override
	  public boolean dispatchKeyEvent(KeyEvent event) {
		if (event.getAction() == KeyEvent.ACTION_DOWN){
			Log.d("HListView","Hview ACTION_DOWN");
			if (event.getKeyCode()== KeyEvent.KEYCODE_DPAD_RIGHT){
				
				View selectedView ;
				Log.d("","getChildCount:"+getChildCount());
				// Right acts only while a later item exists. The row scrolls by one child width
				// only when focus is on the second-to-last child, or the last when fewer than
				// seven are shown; mSelectPosition advances either way.
				if(mSelectPosition < mAdapter.getCount()-1)
				{
					if(getChildCount() >= 7)
					{
						selectedView= getChildAt(getChildCount() - 2);
					}else
					{
						selectedView= getChildAt(getChildCount() - 1);

					}
						
					if(selectedView !=null && selectedView.hasFocus()){
						ItemHolder subHolder = (ItemHolder) selectedView.getTag(R.layout.tvonline_horizontial_list_item);
						Log.d("HListView","child:"+selectedView+",focus:"+selectedView.hasFocus());
						Log.d("HListScroll", "pos:"+subHolder.pos);
						// mNextX is also written under this lock by onFling and the synchronized
						// onLayout.
						synchronized(this){
					          mNextX += selectedView.getWidth();
					        }
					        // Example: with both positions at 0 and a 200-pixel child, mNextX
					        // becomes 200 and dx -200, shifting every child 200 pixels left.
					        final int dx = mCurrentX - mNextX;
					        
					        Log.d("HListScroll","left:"+selectedView.getLeft()+"right:"+selectedView.getRight()+"width:"+selectedView.getWidth()+"dx:"+dx);
					        
					        removeOffscreenViews(dx);
					        fillBothSides(dx);
					        positionChildren(dx);

					        // Committing the target makes the next default layout pass compute dx
					        // 0 and leave the children in place.
					        mCurrentX = mNextX;

					}
					
					if(mSelectPosition < mAdapter.getCount()-1)
					{
						mSelectPosition +=1;
					}
				}
				
				Log.d("HListView", "mSelectPosition:"+mSelectPosition+",mAdapter.getCount():"+mAdapter.getCount());
				
			}else if(event.getKeyCode() == KeyEvent.KEYCODE_DPAD_LEFT)
			{
				
				try {
					// A negative mLeftViewIndex means item 0 is already the first child, so
					// nothing scrolls; only the selection moves before the event goes to the
					// default dispatch.
					if (mLeftViewIndex < 0) {
						Log.d("HListView", "mSelectPosition:" + mSelectPosition + ",mAdapter.getCount():" + mAdapter.getCount() + ",mLeftViewIndex:" + mLeftViewIndex);
						if (mSelectPosition > 0) {						
							mSelectPosition -= 1;
						}
						
						return super.dispatchKeyEvent(event);
					}

					View selectedView = getChildAt(0);

					if (selectedView != null && selectedView.hasFocus()) {
						synchronized (this) {
							mNextX -= selectedView.getWidth();
						}
						final int dx = mCurrentX - mNextX;

						removeOffscreenViews(dx);
						fillBothSides(dx);
						positionChildren(dx);

						mCurrentX = mNextX;
					}
				} catch (Throwable e) {
					Log.e("", "Error: ", e);

				}
				if (mSelectPosition > 0)
					mSelectPosition -= 1;
				
				Log.d("HListView", "mSelectPosition:"+mSelectPosition+",mAdapter.getCount():"+mAdapter.getCount());
			}else if(event.getKeyCode()==KeyEvent.KEYCODE_DPAD_CENTER || event.getKeyCode()==KeyEvent.KEYCODE_ENTER){
				
				Log.d("HListView","KEYCODE_DPAD_CENTER KEYCODE_DPAD_CENTER :"+mSelectPosition);
				
				// children start at adapter position mLeftViewIndex + 1
				View selectedView = getChildAt(mSelectPosition - mLeftViewIndex - 1);
				
				// The item-click listener must be set before Enter or center is pressed, as it is
				// called without a check.
				onItemClickListener.onItemClick(HorizontialListView.this,
                        selectedView, mSelectPosition,
                        mAdapter.getItemId(mSelectPosition));
			}
		}
		else if(event.getAction()==KeyEvent.ACTION_UP)
		{
			
		}
	

		// Every key event, handled above or not, still reaches the default dispatch, whose result
		// is returned.
		return super.dispatchKeyEvent(event);
	
	}

	
	@Override
	  public boolean dispatchTouchEvent(MotionEvent ev)
	  {
	    // Children see the event first; |= does not short-circuit, so the gesture detector also
	    // sees every event.
	    boolean handled = super.dispatchTouchEvent(ev);
	    handled |= gestureDetector.onTouchEvent(ev);
	    return handled;
	  }

	@Override
	public ListAdapter getAdapter() {
		return mAdapter;
	}

	@Override
	public View getSelectedView(){
	    return null;
	}

	/**
	 * Returns -1 without an adapter, in touch mode, or when no suitable position is in range. With
	 * some items disabled it walks forward (lookDown) or backward to the nearest enabled one: with
	 * 5 items and items 1 and 2 disabled, position 1 looking down gives 3.
	 */
	int lookForSelectablePosition(int position, boolean lookDown){
		final ListAdapter adapter = mAdapter;
	    if (adapter == null || isInTouchMode()){
	    	return -1;
	    }
	    
	    final int count = adapter.getCount();
	    if (!adapter.areAllItemsEnabled()){
	    	if (lookDown){
	    		position = Math.max(0, position);
	    		while (position < count && !adapter.isEnabled(position))
	    		{
	    			position++;
	    		}
	    	}
	    	else{
	    		position = Math.min(position, count - 1);
	    		while (position >= 0 && !adapter.isEnabled(position))
	    		{
	    			position--;
	    		}
	    	}
	    	if (position < 0 || position >= count){
	    		return -1;
	    	}
	    	return position;
	    }
	    else{
	    	if (position < 0 || position >= count){
	    		return -1;
	    	}
	      return position;
	    }
	}

	private GestureDetector.OnGestureListener gestureListener = new HorizontalGestureListener(this);

	protected boolean onDown(MotionEvent e) {
		// A touch-down stops any running fling where it is.
		mScroller.forceFinished(true);
		return true;
	}

	protected boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		synchronized (this) {
			// velocityX is negated so a leftward fling raises the scroll position and shows later
			// items; onLayout then reads the scroller.
			mScroller.fling(mNextX, 0, (int) -velocityX, 0, mMinX, mMaxX, 0, 0);
		}
		requestLayout();
		return true;
	}

	  @Override
	protected synchronized void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		Log.d("", "onLayout ");
		if (mAdapter == null){
		  return;
		}
		
		// The data changed, so all children are dropped and state reset while mNextX keeps the old
		// position; with mCurrentX now 0, dx is minus that position, so the row refills from item
		// 0 and shifts back to where it was.
		if(mDataChanged)
		{
			int oldCurrentX = mCurrentX;
			resetState();
			removeAllViewsInLayout();
			mNextX = oldCurrentX;
			mDataChanged = false;
		}
		if (mScroller.computeScrollOffset()){
			final int scrollx = mScroller.getCurrX();
			mNextX = scrollx;
		}
		
		// Clamps the target to the bounds found so far and ends the fling at an edge.
		if(mNextX <= mMinX) {
			mNextX = mMinX;
			mScroller.forceFinished(true);
		}
		if(mNextX >= mMaxX) {
			mNextX = mMaxX;
			mScroller.forceFinished(true);
		}
		
		switch (mLayoutMode)
		{		
			default:{
				final int dx = mCurrentX - mNextX;
				removeOffscreenViews(dx);
				fillBothSides(dx);
				positionChildren(dx);
			}	
			break;
			// Children are detached without recycling, and the row is rebuilt from
			// mDisplayPostion, shifted by padding plus offset.
			case 4:{
				// rebuild the children around the position chosen by selectPosition
				final int dx = mDisplayOffset;
				detachAllViewsFromParent();
				resetStateForPosition();
				
				fillFromPosition(mDisplayPostion, dx);
				positionChildren(dx);
				
				// The offset becomes the new scroll position, and the request fields are cleared
				// so it is used once.
				mNextX = mDisplayOffset;
				mDisplayPostion = -1;
				mDisplayOffset = 0;
			}
			break;
		}

		// Committing the target and returning to mode 0 makes the next pass a plain scroll with dx
		// 0 unless something moves mNextX.
		mCurrentX = mNextX;
		mLayoutMode = 0;
		
		if (!mScroller.isFinished()){
		 post(new LayoutRunnable(this));
		}
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		if (mAdapter != null) {
			mAdapter.unregisterDataSetObserver(dataSetObserver);
		}
		mAdapter = adapter;
		// adapter must not be null, since the observer is registered on it before reset clears the
		// children and requests a layout.
		mAdapter.registerDataSetObserver(dataSetObserver);
		reset();
	}

	@Override
	public void setOnFocusChangeListener(View.OnFocusChangeListener l) {
		onFocusChangeListener = l;
	}

	@Override
	public void setOnItemClickListener(OnItemClickListener listener) {
		onItemClickListener = listener;
	}

	@Override
	public void setOnItemLongClickListener(OnItemLongClickListener listener) {
		onItemLongClickListener = listener;
	}

	@Override
	public void setOnItemSelectedListener(OnItemSelectedListener listener) {
		onItemSelectedListener = listener;
	}

	@Override
	public void setSelection(int position) {
		selectPosition(position, 0);
	}

	private DataSetObserver dataSetObserver = new AdapterDataObserver(this);
	private int mDisplayOffset;
}
