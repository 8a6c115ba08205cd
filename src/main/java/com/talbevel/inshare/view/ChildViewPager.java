package com.talbevel.inshare.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

/**
 * ViewPager placed inside a scrolling parent (a ListView header): a sideways drag keeps the parent
 * from taking the touch, and a tap without movement is reported to the OnSingleTouchListener.
 */
public class ChildViewPager extends ViewPager {

	public interface OnSingleTouchListener {
		void onSingleTouch();
	}

	private OnSingleTouchListener onSingleTouchListener;
	private float downX, downY;
	private boolean moved;
	private final int touchSlop;

	public ChildViewPager(Context context) {
		this(context, null);
	}

	public ChildViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public void setOnSingleTouchListener(OnSingleTouchListener onSingleTouchListener) {
		this.onSingleTouchListener = onSingleTouchListener;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Masked, so pointer-down and pointer-up events fall through unhandled.
		switch (ev.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
			downX = ev.getX();
			downY = ev.getY();
			moved = false;
			// Claimed at once, so the list cannot take the touch before the direction is known.
			getParent().requestDisallowInterceptTouchEvent(true);
			break;
		case MotionEvent.ACTION_MOVE:
			float dx = Math.abs(ev.getX() - downX);
			float dy = Math.abs(ev.getY() - downY);
			// Past the slop on either axis the gesture counts as moved and no tap is reported.
			if (dx > touchSlop || dy > touchSlop) {
				moved = true;
				// a mostly vertical drag belongs to the list around the pager
				getParent().requestDisallowInterceptTouchEvent(dx >= dy);
			}
			break;
		case MotionEvent.ACTION_UP:
			// Runs before the pager handles the UP. Movement within the slop still counts as a
			// tap.
			if (!moved && onSingleTouchListener != null) {
				onSingleTouchListener.onSingleTouch();
			}
			break;
		}
		// Every event still reaches the pager; this only watches.
		return super.dispatchTouchEvent(ev);
	}
}
