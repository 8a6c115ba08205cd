package com.talbevel.inshare.view;

import android.content.Context;
import android.widget.Scroller;

/**
 * Scroller that runs every scroll over mDuration ms, whatever duration is asked for. Screens put it
 * into a ViewPager and set mDuration by reflection to slow down page changes.
 */
public class FixedSpeedScroller extends Scroller {

	/**
	 * No setter. Screens change it by reflection, so the name must stay.
	 */
	private int mDuration = 500;

	public FixedSpeedScroller(Context context) {
		super(context);
	}

	@Override
	public void startScroll(int startX, int startY, int dx, int dy) {
		super.startScroll(startX, startY, dx, dy, mDuration);
	}

	@Override
	public void startScroll(int startX, int startY, int dx, int dy, int duration) {
		// The requested duration is ignored.
		super.startScroll(startX, startY, dx, dy, mDuration);
	}
}
