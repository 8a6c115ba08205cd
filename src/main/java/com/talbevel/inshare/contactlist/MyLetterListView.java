/*
 * Vertical index bar that draws the 28 keys of LETTERS in equal slots and maps a touch's y
 * position to a slot. onTouchEvent updates choose and showBkg and calls invalidate, and onDraw
 * repaints from them; the listener hears a letter only when the slot changes.
 */
package com.talbevel.inshare.contactlist;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * The letter bar at the side of the friend and contact lists. Touching or sliding over it reports
 * the letter under the finger; the letters are the lists' section keys ("!" = users of the app).
 */
public class MyLetterListView extends View {

	public interface OnTouchingLetterChangedListener {
		public void onTouchingLetterChanged(String s);
	}

	private static final String[] LETTERS = { "!", "#", "A", "B", "C", "D", "E", "F", "G", "H", "I",
			"J", "K", "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z" };

	private OnTouchingLetterChangedListener onTouchingLetterChangedListener;
	/**
	 * -1 means no letter is highlighted; set back to it when the finger lifts.
	 */
	private int choose = -1;
	private boolean showBkg = false;
	private Paint paint = new Paint();

	public MyLetterListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setAntiAlias(true);
		paint.setTypeface(Typeface.DEFAULT_BOLD);
		paint.setTextAlign(Paint.Align.CENTER);
	}

	public void setOnTouchingLetterChangedListener(OnTouchingLetterChangedListener listener) {
		this.onTouchingLetterChangedListener = listener;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (showBkg) {
			canvas.drawColor(Color.parseColor("#40000000"));
		}
		int height = getHeight();
		int width = getWidth();
		// Before layout the height is 0, leaving nothing to size the letters by.
		if (height == 0) {
			return;
		}
		float singleHeight = (float) height / LETTERS.length;
		// Text size is 80% of a slot's height or of the bar's width, whichever is smaller.
		paint.setTextSize(Math.min(singleHeight * 0.8f, width * 0.8f));
		for (int i = 0; i < LETTERS.length; i++) {
			paint.setColor(i == choose ? Color.parseColor("#3399ff") : Color.parseColor("#666666"));
			// Subtracting half of ascent plus descent centres each glyph vertically in its slot.
			float y = singleHeight * i + singleHeight / 2 - (paint.descent() + paint.ascent()) / 2;
			canvas.drawText(LETTERS[i], width / 2f, y, paint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int height = getHeight();
		// Example: height 560 and y 110 give 110 / 560 * 28 = 5.5, truncated to 5, the letter D; a
		// y less than one slot above the top also truncates to 0.
		int index = height > 0 ? (int) (event.getY() / height * LETTERS.length) : -1;
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
		case MotionEvent.ACTION_MOVE:
			showBkg = true;
			if (index != choose && index >= 0 && index < LETTERS.length) {
				choose = index;
				if (onTouchingLetterChangedListener != null) {
					onTouchingLetterChangedListener.onTouchingLetterChanged(LETTERS[index]);
				}
			}
			invalidate();
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			showBkg = false;
			choose = -1;
			invalidate();
			break;
		}
		// Consuming ACTION_DOWN is what lets the view receive the rest of the gesture.
		return true;
	}
}
