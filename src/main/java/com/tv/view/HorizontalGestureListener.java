/*
 * Turns gestures on HorizontialListView into list behaviour. Down and fling are delegated to the
 * list. A scroll adds distanceX to mNextX under the list's lock and requests a layout. A tap or
 * long press hit-tests the visible children by their screen rectangles and reports the first child
 * hit at adapter position i + 1 + mLeftViewIndex. A tap notifies the click and then the select
 * listener.
 */
package com.tv.view;

import android.graphics.Rect;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

class HorizontalGestureListener extends GestureDetector.SimpleOnGestureListener {

	final HorizontialListView listView;

	HorizontalGestureListener(HorizontialListView listView) {
		this.listView = listView;
	}

	/**
	 * Compares raw screen coordinates with the child's on-screen bounds, so the list's own scroll
	 * offset plays no part.
	 */
	private boolean isTouchInside(MotionEvent event, View v) {
		Rect viewRect = new Rect();
		int[] l = new int[2];
		v.getLocationOnScreen(l);
		int x = l[0];
		int y = l[1];
		int w = v.getWidth();
		int h = v.getHeight();
		viewRect.left = x;
		viewRect.top = y;
		viewRect.right = x + w;
		viewRect.bottom = y + h;
		return viewRect.contains((int) event.getRawX(), (int) event.getRawY());
	}

	@Override
	public boolean onDown(MotionEvent e) {
		return listView.onDown(e);
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
	        float velocityY) {
		return listView.onFling(e1, e2, velocityX, velocityY);
	}

	@Override
	public void onLongPress(MotionEvent e) {
		int count = listView.getChildCount();
		for (int i = 0; i < count; i++) {
			View item = listView.getChildAt(i);
			if (isTouchInside(e, item)) {
				if (listView.onItemLongClickListener != null) {
					listView.onItemLongClickListener
					        .onItemLongClick(listView, item, i + 1
					                + listView.mLeftViewIndex,
					                listView.mAdapter
					                        .getItemId(i
					                                + (listView.mLeftViewIndex + 1)));
				}
				break;
			}
		}
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
	        float distanceY) {
		synchronized (listView) {
			// distanceX is the previous x minus the current x, so dragging the finger left makes
			// mNextX larger.
			listView.mNextX += (int) distanceX;
		}
		listView.requestLayout();
		return true;
	}

	@Override
	public boolean onSingleTapConfirmed(MotionEvent e) {
		int count = listView.getChildCount();
		for (int i = 0; i < count; i++) {
			View item = listView.getChildAt(i);
			if (isTouchInside(e, item)) {
				if (listView.onItemClickListener != null) {
					listView.onItemClickListener
					        .onItemClick(listView, item, i + 1
					                + listView.mLeftViewIndex, listView.mAdapter
					                .getItemId(i + 1 + listView.mLeftViewIndex));
				}
				if (listView.onItemSelectedListener != null) {
					listView.onItemSelectedListener.onItemSelected(listView,
					        item, i + 1 + listView.mLeftViewIndex,
					        listView.mAdapter.getItemId(i + 1
					                + listView.mLeftViewIndex));
				}
				break;
			}
		}
		return true;
	}

}
