/*
 * Lets the ViewPager's scrolling be switched off: while setCanScroll(false) is in force, every
 * scrollTo call is dropped, and each accepted scroll is logged.
 */
package com.elnoto.utv.media.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.Log;

/**
 * 可禁止滑动的ViewPager
 */
public class VideoViewPager extends ViewPager {

    private final String TAG = VideoViewPager.class.getSimpleName();
    // 是否可以滑动，默认可以
    private boolean isCanScroll = true;

    public VideoViewPager(Context context) {
        super(context);
    }

    public VideoViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The flag is read on every scrollTo, so it takes effect from the next scroll.
     */
    public void setCanScroll(boolean isCanScroll) {
        this.isCanScroll = isCanScroll;
    }

    @Override
    public void scrollTo(int x, int y) {
        if (isCanScroll) {
            super.scrollTo(x, y);
            testUtil("scroll TO : " + x + " , " + y);
        }
    }

    private void testUtil(String msg) {
        Log.d(TAG, msg);
    }
}
