/*
 * Stand-in for SlidingMenu's com.jeremyfeinstein.slidingmenu.lib.SlidingMenu (a drawer library that
 * no registry serves). It wraps the activity's content and lays the menu (the "behind" view) over
 * it at the side set by setMode and the width set by setBehindWidth. showMenu / showContent show and
 * hide it and tell the OnOpenListener / OnClosedListener. With TOUCHMODE_FULLSCREEN a sideways swipe
 * on the content towards the open side opens it; a tap beside the open menu closes it.
 */
package com.jeremyfeinstein.slidingmenu.lib;

import java.util.ArrayList;
import java.util.List;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;

public class SlidingMenu extends FrameLayout {

	public static final int LEFT = 0;

	public static final int TOUCHMODE_FULLSCREEN = 1;
	public static final int TOUCHMODE_NONE = 2;

	private static final int SHADE = 0x66000000;

	public interface OnOpenListener {
		void onOpen();
	}

	public interface OnClosedListener {
		void onClosed();
	}

	private final FrameLayout mAbove;
	private final FrameLayout mBehind;
	private final int mTouchSlop;
	private int mMode = LEFT;
	private int mTouchModeAbove = TOUCHMODE_FULLSCREEN;
	private int mBehindWidth = ViewGroup.LayoutParams.MATCH_PARENT;
	private boolean mShowing;
	private OnOpenListener mOpenListener;
	private OnClosedListener mClosedListener;

	private float mDownX;
	private float mDownY;
	private boolean mTracking;

	public SlidingMenu(Context context) {
		super(context);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		mAbove = new FrameLayout(context);
		addView(mAbove, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		mBehind = new FrameLayout(context);
		mBehind.setClickable(true);
		mBehind.setVisibility(View.GONE);
		addView(mBehind, behindParams());
	}

	/** Puts view behind the content, as the menu. */
	public void setMenu(View view) {
		mBehind.removeAllViews();
		mBehind.addView(view, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
	}

	/** Takes the views of the activity's content frame above the menu and takes their place. */
	public void attachTo(ViewGroup contentFrame) {
		if (getParent() != contentFrame) {
			mAbove.removeAllViews();
			if (getParent() != null) {
				((ViewGroup) getParent()).removeView(this);
			}
		}
		List<View> content = new ArrayList<View>();
		for (int i = 0; i < contentFrame.getChildCount(); i++) {
			if (contentFrame.getChildAt(i) != this) {
				content.add(contentFrame.getChildAt(i));
			}
		}
		for (View child : content) {
			contentFrame.removeView(child);
			mAbove.addView(child);
		}
		if (getParent() == null) {
			contentFrame.addView(this, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		}
	}

	public void setMode(int mode) {
		mMode = mode;
		mBehind.setLayoutParams(behindParams());
	}

	public void setTouchModeAbove(int touchMode) {
		mTouchModeAbove = touchMode;
	}

	public void setBehindWidth(int width) {
		mBehindWidth = width;
		mBehind.setLayoutParams(behindParams());
	}

	public void setOnOpenListener(OnOpenListener l) {
		mOpenListener = l;
	}

	public void setOnClosedListener(OnClosedListener l) {
		mClosedListener = l;
	}

	public void showMenu(boolean animate) {
		if (mShowing) {
			return;
		}
		mShowing = true;
		mBehind.setVisibility(View.VISIBLE);
		// Here the menu is laid over the shaded content, while the real SlidingMenu slides the
		// content aside to uncover the menu beneath it.
		mAbove.setForeground(new ColorDrawable(SHADE));
		if (animate && mBehind.getWidth() > 0) {
			int from = mMode == LEFT ? -mBehind.getWidth() : mBehind.getWidth();
			TranslateAnimation slide = new TranslateAnimation(from, 0, 0, 0);
			slide.setDuration(250);
			mBehind.startAnimation(slide);
		}
		if (mOpenListener != null) {
			mOpenListener.onOpen();
		}
	}

	public void showContent() {
		if (!mShowing) {
			return;
		}
		mShowing = false;
		mBehind.clearAnimation();
		mBehind.setVisibility(View.GONE);
		mAbove.setForeground(null);
		if (mClosedListener != null) {
			mClosedListener.onClosed();
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mDownX = ev.getX();
			mDownY = ev.getY();
			mTracking = mShowing ? !isOnMenu(ev) : mTouchModeAbove == TOUCHMODE_FULLSCREEN;
			// a touch beside the open menu goes to the menu, not to the content below the shade
			return mShowing && mTracking;
		case MotionEvent.ACTION_MOVE:
			return mTracking && !mShowing && isOpeningSwipe(ev);
		default:
			return false;
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			return mTracking;
		case MotionEvent.ACTION_MOVE:
			if (mTracking && !mShowing && isOpeningSwipe(ev)) {
				// Opens in one step once the swipe passes the threshold, while the real
				// SlidingMenu follows the finger and can be dragged part way.
				mTracking = false;
				showMenu(true);
			}
			return true;
		case MotionEvent.ACTION_UP:
			if (mTracking && mShowing && !isOnMenu(ev)) {
				showContent();
			}
			mTracking = false;
			return true;
		default:
			mTracking = false;
			return true;
		}
	}

	private boolean isOpeningSwipe(MotionEvent ev) {
		float dx = ev.getX() - mDownX;
		float dy = ev.getY() - mDownY;
		if (mMode != LEFT) {
			dx = -dx;
		}
		return dx > 2 * mTouchSlop && dx > 2 * Math.abs(dy);
	}

	private boolean isOnMenu(MotionEvent ev) {
		return ev.getX() >= mBehind.getLeft() && ev.getX() < mBehind.getRight();
	}

	private LayoutParams behindParams() {
		return new LayoutParams(mBehindWidth, ViewGroup.LayoutParams.MATCH_PARENT,
				mMode == LEFT ? Gravity.LEFT : Gravity.RIGHT);
	}
}
