/*
 * ViewPager whose swiping can be switched off. While edit mode is on, both touch handling and
 * touch interception return false. The pager then ignores drags and leaves touches to its
 * children.
 */
package com.veltavo.discoverygo.controls.viewpagers;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

public class MyVideosViewPager extends ViewPager {
    /**
     * Starts false, so the pager swipes normally until setEditMode(true) is called.
     */
    private boolean isEditMode = false;
    
    public MyVideosViewPager(Context context) {
        this(context, null);
    }

    public MyVideosViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (isEditMode)
            return false;

        return super.onTouchEvent(ev);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (isEditMode)
            return false;
        
        return super.onInterceptTouchEvent(ev);
    }

    public void setEditMode(boolean editMode){
        this.isEditMode = editMode;
    }
}
