/*
 * Lets a ViewPager turn off swipe paging. While the flag is false, both touch hooks return false
 * before ViewPager sees the event, so drags are neither taken from children nor used to move
 * pages.
 */
package com.veltavo.discoverygo.controls.viewpagers;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

/**
 * ViewPager whose pages change by swiping only while paging is enabled (tabs still switch them).
 */
public class NonSwipingViewPager extends ViewPager {
    /**
     * Starts true, so the pager swipes like a plain ViewPager until paging is turned off.
     */
    private boolean mPagingEnabled = true;

    public NonSwipingViewPager(Context context) {
        super(context);
    }

    public NonSwipingViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setPagingEnabled(boolean enabled) {
        mPagingEnabled = enabled;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        return mPagingEnabled && super.onInterceptTouchEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return mPagingEnabled && super.onTouchEvent(event);
    }
}
