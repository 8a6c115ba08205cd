package com.talbevel.inshare.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * ViewPager for PhotoView pages: a pinch on a zoomed photo can hand the pager a pointer index it
 * no longer knows, which the pager would throw on; such an event is simply not intercepted.
 */
public class HackyViewPager extends ViewPager {

	public HackyViewPager(Context context) {
		super(context);
	}

	public HackyViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		try {
			return super.onInterceptTouchEvent(ev);
		} catch (IllegalArgumentException e) {
			// Left uncaught, the pager would throw; not intercepting leaves the gesture with the
			// child.
			return false;
		}
	}
}
