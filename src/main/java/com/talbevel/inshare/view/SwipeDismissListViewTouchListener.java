/*
 * Touch state lives in fields from ACTION_DOWN until reset runs on UP or CANCEL: the row under the
 * finger, its position, the start point and a VelocityTracker. DOWN never consumes the event, so
 * the list keeps handling taps and scrolls until a mostly horizontal drag passes the slop; from
 * then on this listener cancels the list's own gesture and moves the row itself. paused, set by
 * the scroll listener, and animating, held from the start of a dismiss until the collapse ends,
 * both keep new swipes from starting. The callback runs when the collapse ends, before the row
 * view's height, alpha and translation are put back.
 */
package com.talbevel.inshare.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;

/**
 * Swipe a ListView row sideways to dismiss it: the row follows the finger and fades; let go past
 * half its width (or flung fast enough the same way) it slides out, folds up, and the callback gets
 * its position. Otherwise it slides back. Set it as the list's OnTouchListener, and the list's
 * scroll listener to {@link #makeScrollListener()} so that no swipe starts while the list scrolls.
 */
public class SwipeDismissListViewTouchListener implements View.OnTouchListener {

	public interface OnDismissCallback {
		/**
		 * @param reverseSortedPositions positions of the dismissed rows, highest first (list
		 *            positions, headers included)
		 */
		void onDismiss(ListView listView, int[] reverseSortedPositions);
	}

	private final ListView listView;
	private final OnDismissCallback callback;
	private final int slop;
	private final int minFlingVelocity;
	private final int maxFlingVelocity;
	private final long animationTime;

	/**
	 * True while the list is being dragged by touch; ACTION_DOWN and ACTION_MOVE ignore touches
	 * during that time.
	 */
	private boolean paused;
	/**
	 * Set when a dismiss animation starts and cleared when its collapse ends, so only one row is
	 * dismissed at a time.
	 */
	private boolean animating;
	private float downX, downY;
	private boolean swiping;
	/**
	 * Non-null only between an accepted ACTION_DOWN and reset. The other cases check it to know
	 * whether a swipe candidate exists.
	 */
	private VelocityTracker velocityTracker;
	/**
	 * A list position that counts header views, the same numbering the callback receives.
	 */
	private int downPosition = ListView.INVALID_POSITION;
	private View downView;

	public SwipeDismissListViewTouchListener(ListView listView, OnDismissCallback callback) {
		this.listView = listView;
		this.callback = callback;
		ViewConfiguration vc = ViewConfiguration.get(listView.getContext());
		slop = vc.getScaledTouchSlop();
		// Sixteen times the platform minimum, so only a firm fling dismisses a row that hasn't
		// been dragged past half its width.
		minFlingVelocity = vc.getScaledMinimumFlingVelocity() * 16;
		maxFlingVelocity = vc.getScaledMaximumFlingVelocity();
		// Duration of every slide, fade and collapse animation.
		animationTime = listView.getContext().getResources()
				.getInteger(android.R.integer.config_shortAnimTime);
	}

	public AbsListView.OnScrollListener makeScrollListener() {
		return new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Only a drag by the finger pauses swiping; a fling or an idle list clears the
				// flag.
				paused = scrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL;
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
					int totalItemCount) {
			}
		};
	}

	@Override
	public boolean onTouch(View view, MotionEvent event) {
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			if (paused || animating) {
				return false;
			}
			// findChildAt converts these screen coordinates into the list's own coordinates.
			downView = findChildAt((int) event.getRawX(), (int) event.getRawY());
			// A touch on a divider or empty area finds no row and leaves velocityTracker null, so
			// the rest of the gesture is ignored.
			if (downView != null) {
				downPosition = listView.getPositionForView(downView);
				// header and footer views are not items to dismiss
				if (downPosition < listView.getHeaderViewsCount()
						|| downPosition >= listView.getCount() - listView.getFooterViewsCount()) {
					downView = null;
					downPosition = ListView.INVALID_POSITION;
					return false;
				}
				downX = event.getRawX();
				downY = event.getRawY();
				velocityTracker = VelocityTracker.obtain();
				velocityTracker.addMovement(event);
			}
			// let the list see the touch too (taps, long presses, scrolling)
			return false;

		case MotionEvent.ACTION_MOVE:
			if (velocityTracker == null || paused) {
				break;
			}
			velocityTracker.addMovement(event);
			float deltaX = event.getRawX() - downX;
			float deltaY = event.getRawY() - downY;
			// A swipe starts only once horizontal travel exceeds the slop and vertical travel
			// stays under half of it. With a slop of 16, 40 px across and 15 px down qualifies,
			// but 40 across and 25 down does not.
			if (!swiping && Math.abs(deltaX) > slop && Math.abs(deltaY) < Math.abs(deltaX) / 2) {
				swiping = true;
				// Stops the list's parents from taking over the rest of this gesture.
				listView.requestDisallowInterceptTouchEvent(true);
				// the list must stop treating this gesture as a tap or scroll
				MotionEvent cancel = MotionEvent.obtain(event);
				// The copy keeps coordinates and time; only the action becomes CANCEL, with the
				// pointer index bits carried over.
				cancel.setAction(MotionEvent.ACTION_CANCEL
						| (event.getActionIndex() << MotionEvent.ACTION_POINTER_INDEX_SHIFT));
				listView.onTouchEvent(cancel);
				cancel.recycle();
			}
			if (swiping) {
				downView.setTranslationX(deltaX);
				// Alpha falls linearly to 0 at half the row's width. For a 600 px row, a 150 px
				// drag gives 1 − 2·150/600 = 0.5, and anything past 300 px clamps to 0.
				downView.setAlpha(Math.max(0f, Math.min(1f, 1f - 2f * Math.abs(deltaX) / downView.getWidth())));
				// Consuming the move keeps the list from scrolling under the swipe.
				return true;
			}
			break;

		case MotionEvent.ACTION_UP:
			if (velocityTracker == null) {
				break;
			}
			float dx = event.getRawX() - downX;
			velocityTracker.addMovement(event);
			// 1000 gives pixels per second, the same unit as the fling limits.
			velocityTracker.computeCurrentVelocity(1000);
			float velocityX = velocityTracker.getXVelocity();
			float absVelocityX = Math.abs(velocityX);
			float absVelocityY = Math.abs(velocityTracker.getYVelocity());
			boolean dismiss = false;
			boolean dismissRight = false;
			// A row dragged past half its width is dismissed in the drag's direction, whatever the
			// speed. The half width uses integer division.
			if (swiping && Math.abs(dx) > downView.getWidth() / 2) {
				dismiss = true;
				dismissRight = dx > 0;
			} else if (swiping && minFlingVelocity <= absVelocityX && absVelocityX <= maxFlingVelocity
					&& absVelocityY < absVelocityX && (velocityX < 0) == (dx < 0)) {
				// A fling counts only if its speed is within the platform limits, it is more
				// horizontal than vertical, and it points the same way as the drag so far. A quick
				// flick back toward the start after dragging right does not dismiss.
				dismiss = true;
				dismissRight = velocityX > 0;
			}
			// downPosition still holds a valid position, because reset has not run yet for this
			// gesture.
			if (dismiss && downPosition != ListView.INVALID_POSITION) {
				// Copied to final locals because reset below clears the fields long before the
				// animation ends.
				final View dismissView = downView;
				final int dismissPosition = downPosition;
				animating = true;
				dismissView.animate().translationX(dismissRight ? dismissView.getWidth() : -dismissView.getWidth())
						.alpha(0).setDuration(animationTime).setListener(new AnimatorListenerAdapter() {
							@Override
							public void onAnimationEnd(Animator animation) {
								// Clears the listener on the view's shared animator, so it is not
								// called again on the row's next animation.
								dismissView.animate().setListener(null);
								collapse(dismissView, dismissPosition);
							}
						});
			} else if (swiping) {
				// Not dismissed: the row slides back and returns to full opacity.
				downView.animate().translationX(0).alpha(1).setDuration(animationTime).setListener(null);
			}
			reset();
			// The UP is consumed only for a dismiss, so a release that doesn't dismiss still
			// reaches the list.
			return dismiss;

		case MotionEvent.ACTION_CANCEL:
			if (velocityTracker == null) {
				break;
			}
			// A cancelled swipe puts the row back exactly as a failed swipe does.
			if (downView != null && swiping) {
				downView.animate().translationX(0).alpha(1).setDuration(animationTime).setListener(null);
			}
			reset();
			break;
		}
		return false;
	}

	private void reset() {
		if (velocityTracker != null) {
			velocityTracker.recycle();
		}
		velocityTracker = null;
		downX = 0;
		downY = 0;
		downView = null;
		downPosition = ListView.INVALID_POSITION;
		swiping = false;
	}

	/**
	 * Folds the swiped-out row to no height, reports it, then gives the view back its looks for
	 * reuse by the adapter.
	 */
	private void collapse(final View dismissView, final int dismissPosition) {
		final ViewGroup.LayoutParams lp = dismissView.getLayoutParams();
		final int originalHeight = dismissView.getHeight();
		// The height animates from the row's current height down to 1 px.
		ValueAnimator animator = ValueAnimator.ofInt(originalHeight, 1).setDuration(animationTime);
		animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator valueAnimator) {
				// Each frame writes the new height into the row's own LayoutParams, which makes
				// the list lay the row out again.
				lp.height = (Integer) valueAnimator.getAnimatedValue();
				dismissView.setLayoutParams(lp);
			}
		});
		animator.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
				// Cleared before the callback, so a new swipe can start as soon as the callback
				// returns.
				animating = false;
				// Always a one-element array, so the highest-first order is met trivially.
				callback.onDismiss(listView, new int[] { dismissPosition });
				dismissView.setAlpha(1f);
				dismissView.setTranslationX(0);
				// originalHeight was measured before the animation, so the restored height is a
				// fixed pixel value even if the LayoutParams first asked for wrap_content.
				lp.height = originalHeight;
				dismissView.setLayoutParams(lp);
			}
		});
		animator.start();
	}

	private View findChildAt(int rawX, int rawY) {
		Rect rect = new Rect();
		int[] listViewCoords = new int[2];
		// getHitRect gives each child's bounds in the list's coordinates, so the raw point is
		// first shifted by the list's position on screen.
		listView.getLocationOnScreen(listViewCoords);
		int x = rawX - listViewCoords[0];
		int y = rawY - listViewCoords[1];
		// Only the list's current children are searched, so only rows on screen can be found.
		for (int i = 0; i < listView.getChildCount(); i++) {
			View child = listView.getChildAt(i);
			child.getHitRect(rect);
			if (rect.contains(x, y)) {
				return child;
			}
		}
		return null;
	}
}
