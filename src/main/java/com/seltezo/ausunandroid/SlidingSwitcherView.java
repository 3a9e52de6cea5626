/*
 * Takes its first child as the item container and shows one item at a time by switching
 * visibility, with show keeping current and the dot images in step. slide moves current by one
 * with wrap-around and runs two translate animations, the old item leaving as the new one enters,
 * and HideWhenDone hides the old item afterwards. Swipes are detected across onInterceptTouchEvent
 * and onTouchEvent. Autoplay reposts playNext on the handler between attach and detach.
 */
package com.seltezo.ausunandroid;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

/**
 * Shows the children of its first child one at a time, sliding to the next or previous one on a
 * horizontal swipe, and every few seconds when auto_play is set. A second child LinearLayout, if
 * present, gets one dot per item (icon_size across) marking the one shown.
 */
public class SlidingSwitcherView extends FrameLayout {
	private static final int PLAY_DELAY = 3000;
	private static final int SLIDE_TIME = 300;

	private boolean autoPlay;
	private int iconSize;
	private ViewGroup items;
	private LinearLayout dots;
	/**
	 * Index of the shown item inside items; only show changes it.
	 */
	private int current = 0;
	/**
	 * X of the last down event, set by whichever touch method received it.
	 */
	private float downX;
	private int touchSlop;
	private Handler handler = new Handler();
	/**
	 * Reposts itself, so once started it advances every PLAY_DELAY ms until removeCallbacks.
	 */
	private Runnable playNext = new Runnable() {
		public void run() {
			slide(1);
			handler.postDelayed(this, PLAY_DELAY);
		}
	};

	public SlidingSwitcherView(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.SlidingSwitcherView);
		autoPlay = a.getBoolean(R.styleable.SlidingSwitcherView_auto_play, false);
		iconSize = a.getDimensionPixelSize(R.styleable.SlidingSwitcherView_icon_size,
				(int) (8 * context.getResources().getDisplayMetrics().density));
		a.recycle();
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// Without children this returns before show(0) and leaves items null, which slide guards
		// against.
		if (getChildCount() == 0) return;
		items = (ViewGroup) getChildAt(0);
		// Dots are made only when the second child is a LinearLayout, one per item present at
		// inflate time; show's count check tolerates items without a dot.
		if (getChildCount() > 1 && getChildAt(1) instanceof LinearLayout) {
			dots = (LinearLayout) getChildAt(1);
			for (int i = 0; i < items.getChildCount(); i++) {
				ImageView dot = new ImageView(getContext());
				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(iconSize, iconSize);
				// Half a dot of margin on each side puts one dot width between neighbours.
				lp.setMargins(iconSize / 2, 0, iconSize / 2, 0);
				dots.addView(dot, lp);
			}
		}
		show(0);
	}

	// shows item i alone and marks its dot
	private void show(int i) {
		current = i;
		for (int k = 0; k < items.getChildCount(); k++) {
			items.getChildAt(k).setVisibility(k == i ? View.VISIBLE : View.GONE);
			if (dots != null && k < dots.getChildCount()) {
				((ImageView) dots.getChildAt(k)).setImageResource(
						k == i ? R.drawable.dot_selected : R.drawable.dot_unselected);
			}
		}
	}

	// step 1: next item from the right, -1: previous item from the left
	private void slide(int step) {
		int n = items == null ? 0 : items.getChildCount();
		if (n < 2) return;
		View old = items.getChildAt(current);
		// Adding n before % keeps the index non-negative: with n = 4 and current 0, step -1 gives
		// (0 - 1 + 4) % 4 = 3.
		show((current + step + n) % n);
		int w = getWidth();
		// Step 1 moves the old item out to -w and brings the new one in from +w; step -1 mirrors
		// this.
		Animation out = new TranslateAnimation(0, -step * w, 0, 0);
		out.setDuration(SLIDE_TIME);
		// show has just hidden the old item, so it is made visible again for its exit animation.
		old.setVisibility(View.VISIBLE);
		old.startAnimation(out);
		out.setAnimationListener(new HideWhenDone(old));
		Animation in = new TranslateAnimation(step * w, 0, 0, 0);
		in.setDuration(SLIDE_TIME);
		items.getChildAt(current).startAnimation(in);
	}

	private class HideWhenDone implements Animation.AnimationListener {
		private View view;

		HideWhenDone(View view) {
			this.view = view;
		}

		public void onAnimationEnd(Animation animation) {
			// The old item is hidden only if it has not become current again, as after two quick
			// opposite swipes.
			if (items.indexOfChild(view) != current) view.setVisibility(View.GONE);
		}

		public void onAnimationStart(Animation animation) {
		}

		public void onAnimationRepeat(Animation animation) {
		}
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		if (autoPlay) handler.postDelayed(playNext, PLAY_DELAY);
	}

	@Override
	protected void onDetachedFromWindow() {
		// Stops the repeating playNext; the next attach restarts it after a full delay.
		handler.removeCallbacks(playNext);
		super.onDetachedFromWindow();
	}

	// takes the touch from the items once it moves sideways
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
			downX = ev.getX();
		} else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE) {
			// Once the finger has moved sideways past the touch slop, returning true hands the
			// rest of the gesture to onTouchEvent.
			return Math.abs(ev.getX() - downX) > touchSlop;
		}
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downX = ev.getX();
			// Claiming the down keeps the later events of the gesture coming to this view.
			return true;
		case MotionEvent.ACTION_UP:
			float dx = ev.getX() - downX;
			if (Math.abs(dx) > touchSlop) {
				// A manual swipe cancels the pending autoplay step and restarts the full delay.
				handler.removeCallbacks(playNext);
				// A finger moving left (dx < 0) shows the next item, and moving right shows the
				// previous one.
				slide(dx < 0 ? 1 : -1);
				if (autoPlay) handler.postDelayed(playNext, PLAY_DELAY);
			}
			return true;
		}
		return true;
	}
}
