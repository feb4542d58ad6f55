/*
 * Lays out a main content view with a draggable panel over it, and moves the panel between
 * expanded and collapsed by drag or fling through a ViewDragHelper. mSlideOffset is the shared
 * state: layout turns it into the panel's top, the drag callback turns the panel's top back into
 * it, and each change goes to the PanelSlideListener. onInterceptTouchEvent decides whether a
 * touch goes to the panel's views, a list inside it, or the drag helper; settle animations advance
 * in computeScroll.
 */
package com.veltavo.discoverygo.controls.slidingpanel;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.customview.widget.ViewDragHelper;

/**
 * Layout of two children: the main content and, over it, a panel that can be dragged up from the
 * bottom, where it shows its top {@link #setPanelHeight panel height} while collapsed. The slide
 * offset runs from 0 (expanded) to 1 (collapsed).
 */
public class SlidingUpPanelLayout extends ViewGroup {

    /**
     * Told of every move of the panel.
     */
    public interface PanelSlideListener {
        /**
         * Offset 0 is expanded and 1 collapsed; it is called on every drag step and from
         * collapsePanel.
         */
        void onPanelSlide(float slideOffset);

        /** The panel has settled collapsed. */
        default void onPanelCollapsed() {
        }

        /** The panel has settled expanded. */
        default void onPanelExpanded() {
        }
    }

    private final ViewDragHelper mDragHelper;
    private int mPanelHeight;
    private float mSlideOffset = 1f;
    private boolean mEnableDragViewTouchEvents;
    private PanelSlideListener mPanelSlideListener;
    private View mScrollableView;
    /**
     * Y of the last ACTION_DOWN, used to tell an upward from a downward move while expanded.
     */
    private float mInitialMotionY;

    public SlidingUpPanelLayout(Context context) {
        this(context, null);
    }

    public SlidingUpPanelLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mDragHelper = ViewDragHelper.create(this, 1.0f, new DragHelperCallback());
    }

    public void setPanelHeight(int panelHeight) {
        mPanelHeight = panelHeight;
        requestLayout();
    }

    /**
     * @param enabled whether the panel's own views still get their touches (taps) while the panel
     *                can be dragged.
     */
    public void setEnableDragViewTouchEvents(boolean enabled) {
        mEnableDragViewTouchEvents = enabled;
    }

    public void setPanelSlideListener(PanelSlideListener listener) {
        mPanelSlideListener = listener;
    }

    /**
     * The list inside the panel: while it can still scroll up, dragging down scrolls it instead of
     * collapsing the panel.
     */
    public void setScrollableView(View scrollableView) {
        mScrollableView = scrollableView;
    }

    /**
     * Moves the panel back to its collapsed position.
     */
    public void collapsePanel() {
        // Jumps straight to collapsed without animation: layout places the panel, then listeners
        // get offset 1 and the collapsed event.
        mSlideOffset = 1f;
        requestLayout();
        dispatchSlide();
        if (mPanelSlideListener != null) {
            mPanelSlideListener.onPanelCollapsed();
        }
    }

    private View getPanel() {
        // The second child is the panel; with fewer than two children there is none and no touch
        // is intercepted.
        return getChildCount() > 1 ? getChildAt(1) : null;
    }

    private int getSlideRange() {
        // Distance the panel top travels; for example, height 1000 with no padding and a panel
        // height of 100 gives 900. The result is never negative.
        return Math.max(0, getMeasuredHeight() - getPaddingTop() - getPaddingBottom() - mPanelHeight);
    }

    private int topForOffset(float slideOffset) {
        // For example, offset 0.5 with range 900 and top padding 0 gives top 450; at offset 1 only
        // mPanelHeight of the panel shows above the bottom padding.
        return getPaddingTop() + (int) (slideOffset * getSlideRange());
    }

    private void dispatchSlide() {
        if (mPanelSlideListener != null) {
            mPanelSlideListener.onPanelSlide(mSlideOffset);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        setMeasuredDimension(width, height);
        // Every child, panel included, gets the full inner size exactly, so the panel is as tall
        // as the layout and only part of it shows until it is expanded.
        int childWidthSpec = MeasureSpec.makeMeasureSpec(width - getPaddingLeft() - getPaddingRight(), MeasureSpec.EXACTLY);
        int childHeightSpec = MeasureSpec.makeMeasureSpec(height - getPaddingTop() - getPaddingBottom(), MeasureSpec.EXACTLY);
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).measure(childWidthSpec, childHeightSpec);
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            int top = (child == getPanel()) ? topForOffset(mSlideOffset) : getPaddingTop();
            child.layout(getPaddingLeft(), top, getPaddingLeft() + child.getMeasuredWidth(), top + child.getMeasuredHeight());
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        View panel = getPanel();
        if (panel == null) {
            return false;
        }
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            // Kept for later moves: while expanded, an upward move or a list not yet at its top
            // leaves the gesture to the list, so only a downward drag from the list's top moves
            // the panel.
            mInitialMotionY = event.getY();
        } else if (event.getActionMasked() == MotionEvent.ACTION_MOVE && mSlideOffset == 0f && mScrollableView != null
                && (event.getY() < mInitialMotionY || mScrollableView.canScrollVertically(-1))) {
            // Expanded: the list scrolls until it is back at its top.
            return false;
        }
        // While the panel's own views may not take touches, any touch on the panel is taken here
        // so it can be dragged.
        boolean onPanel = mDragHelper.isViewUnder(panel, (int) event.getX(), (int) event.getY());
        if (onPanel && !mEnableDragViewTouchEvents) {
            return true;
        }
        // Otherwise the drag helper intercepts only once a drag past the touch slop starts.
        return mDragHelper.shouldInterceptTouchEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        mDragHelper.processTouchEvent(event);
        // Consuming every event keeps the rest of the gesture here, so the drag helper sees all of
        // it.
        return true;
    }

    @Override
    public void computeScroll() {
        // Advances a settle started in onViewReleased one step per frame until the panel rests.
        if (mDragHelper.continueSettling(true)) {
            postInvalidateOnAnimation();
        }
    }

    private class DragHelperCallback extends ViewDragHelper.Callback {
        @Override
        public boolean tryCaptureView(View child, int pointerId) {
            return child == getPanel();
        }

        @Override
        public int clampViewPositionVertical(View child, int top, int dy) {
            return Math.max(topForOffset(0f), Math.min(top, topForOffset(1f)));
        }

        @Override
        public int getViewVerticalDragRange(View child) {
            return getSlideRange();
        }

        @Override
        public void onViewPositionChanged(View changedView, int left, int top, int dx, int dy) {
            int range = getSlideRange();
            // This is the inverse of topForOffset: top 450 with range 900 gives 0.5. A zero range
            // counts as collapsed and avoids dividing by zero.
            mSlideOffset = range == 0 ? 1f : (float) (top - getPaddingTop()) / range;
            dispatchSlide();
            invalidate();
        }

        @Override
        public void onViewDragStateChanged(int state) {
            // Reported only when the panel rests exactly at an end; a rest in between sends no
            // event.
            if (state == ViewDragHelper.STATE_IDLE && mPanelSlideListener != null) {
                if (mSlideOffset == 0f) {
                    mPanelSlideListener.onPanelExpanded();
                } else if (mSlideOffset == 1f) {
                    mPanelSlideListener.onPanelCollapsed();
                }
            }
        }

        @Override
        public void onViewReleased(View releasedChild, float xvel, float yvel) {
            // A fling decides the direction; otherwise the nearer end wins.
            boolean expand = yvel < 0 || (yvel == 0 && mSlideOffset < 0.5f);
            // For example, a release at 0.3 with no fling settles expanded, and a downward fling
            // at 0.3 settles collapsed; only the vertical position changes.
            mDragHelper.settleCapturedViewAt(releasedChild.getLeft(), topForOffset(expand ? 0f : 1f));
            invalidate();
        }
    }
}
