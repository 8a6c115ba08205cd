/*
 * Draws itself entirely in onDraw from isChecked and isEnabled: a pill-shaped track coloured for
 * on or off, and a white knob with a grey outline at the matching end. The default size is 52×30
 * dp plus padding, and the disabled look uses partial alpha. Toggling on a tap comes from
 * CompoundButton because the view is made clickable, and setEnabled invalidates so the faded look
 * shows at once.
 */
package com.talbevel.inshare.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.CompoundButton;

/**
 * On/off switch: a rounded track with a round knob, left = off, right = on. A tap toggles it and,
 * like any CompoundButton, reports the change to its OnCheckedChangeListener.
 */
public class SwitchButton extends CompoundButton {

	private static final int COLOR_ON = 0xFF3CA8E6;
	private static final int COLOR_OFF = 0xFFCCCCCC;
	private static final int COLOR_KNOB = 0xFFFFFFFF;
	private static final int COLOR_KNOB_BORDER = 0xFFBBBBBB;

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF rect = new RectF();
	/**
	 * Pixels per dp, used to scale the default size, knob inset and outline width.
	 */
	private final float density;

	public SwitchButton(Context context) {
		this(context, null);
	}

	public SwitchButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		density = context.getResources().getDisplayMetrics().density;
		setClickable(true);
		setFocusable(true);
	}

	/**
	 * Turns the switch on; the listener hears of it as of a tap.
	 */
	public void setTrue() {
		setChecked(true);
	}

	@Override
	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// resolveSize keeps the wanted size unless the parent's spec is exact or smaller. At
		// density 2 with no padding, the switch asks for 104×60 px.
		int width = resolveSize((int) (52 * density) + getPaddingLeft() + getPaddingRight(), widthMeasureSpec);
		int height = resolveSize((int) (30 * density) + getPaddingTop() + getPaddingBottom(), heightMeasureSpec);
		setMeasuredDimension(width, height);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float left = getPaddingLeft();
		float top = getPaddingTop();
		float right = getWidth() - getPaddingRight();
		float bottom = getHeight() - getPaddingBottom();
		float height = bottom - top;
		// Nothing is drawn when the area is narrower than it is tall, because the two knob
		// positions would then cross.
		if (right - left < height) {
			return;
		}
		// 110 of 255 is about 43% opacity for the disabled look.
		int alpha = isEnabled() ? 255 : 110;

		paint.setStyle(Paint.Style.FILL);
		paint.setColor(isChecked() ? COLOR_ON : COLOR_OFF);
		// setColor also resets alpha from the colour, so alpha has to be applied again after each
		// setColor.
		paint.setAlpha(alpha);
		rect.set(left, top, right, bottom);
		// A corner radius of half the height makes both ends semicircles.
		canvas.drawRoundRect(rect, height / 2, height / 2, paint);

		float inset = 2 * density;
		// At a 60 px height and density 2, radius = 30 − 4 = 26 px, leaving a 4 px ring of track
		// around the knob.
		float radius = height / 2 - inset;
		// The centre sits half a height in from the chosen end, so the knob is concentric with
		// that rounded end.
		float cx = isChecked() ? right - height / 2 : left + height / 2;
		float cy = top + height / 2;
		paint.setColor(COLOR_KNOB);
		paint.setAlpha(alpha);
		canvas.drawCircle(cx, cy, radius, paint);
		// The outline is drawn on the same circle after the fill. The paint stays in STROKE until
		// the next onDraw sets FILL again.
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(density);
		paint.setColor(COLOR_KNOB_BORDER);
		paint.setAlpha(alpha);
		canvas.drawCircle(cx, cy, radius, paint);
	}
}
