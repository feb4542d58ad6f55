/*
 * Builds one tab view per page of a ViewPager's adapter inside a horizontal TabStrip and keeps the
 * tabs in step with the pager. setViewPager attaches an internal page listener and builds the
 * tabs. The listener then moves the indicator, scrolls the row toward the current tab, marks the
 * selected tab, and passes each event on to the listener from setOnPageChangeListener. The custom
 * tab layout and even distribution are read only while tabs are built, so they must be set before
 * setViewPager.
 */
package com.veltavo.discoverygo.controls.slidingtablayout;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

/**
 * Row of tabs for a ViewPager: one tab per page, titled with the adapter's page title, with a
 * coloured line under the selected tab. Tapping a tab shows its page.
 */
public class SlidingTabLayout extends HorizontalScrollView {

    private final TabStrip mTabStrip;
    private ViewPager mViewPager;
    private ViewPager.OnPageChangeListener mViewPagerPageChangeListener;
    /**
     * Attached to each pager this layout is given, and detached when that pager is replaced.
     */
    private final InternalViewPagerListener mInternalListener = new InternalViewPagerListener();
    /**
     * Zero means no custom layout, so each tab is a plain padded TextView.
     */
    private int mTabViewLayoutId;
    private boolean mDistributeEvenly;
    private boolean mEditMode;

    public SlidingTabLayout(Context context) {
        this(context, null);
    }

    public SlidingTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        // Fill viewport stretches the strip to the full width when the tabs are narrower, which
        // even distribution relies on.
        setFillViewport(true);
        mTabStrip = new TabStrip(context);
        addView(mTabStrip, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
    }

    /**
     * @param layoutResId layout of one tab; its title goes into the layout's (first) TextView.
     */
    public void setCustomTabView(int layoutResId) {
        mTabViewLayoutId = layoutResId;
    }

    public void setDistributeEvenly(boolean distributeEvenly) {
        mDistributeEvenly = distributeEvenly;
    }

    public void setSelectedIndicatorColors(int color) {
        // The paint stays black, its default, until this is called.
        mTabStrip.mIndicatorPaint.setColor(color);
        mTabStrip.invalidate();
    }

    /**
     * In edit mode the tabs do not switch pages.
     */
    public void setEditMode(boolean editMode) {
        mEditMode = editMode;
    }

    /**
     * Page changes of the pager are passed on to this listener.
     */
    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        mViewPagerPageChangeListener = listener;
    }

    public void setViewPager(ViewPager viewPager) {
        // Old tabs are dropped first; a null pager leaves the row empty.
        mTabStrip.removeAllViews();
        if (mViewPager != null) {
            // Detached so the old pager no longer moves this strip.
            mViewPager.removeOnPageChangeListener(mInternalListener);
        }
        mViewPager = viewPager;
        if (viewPager != null) {
            viewPager.addOnPageChangeListener(mInternalListener);
            populateTabStrip();
        }
    }

    private void populateTabStrip() {
        final PagerAdapter adapter = mViewPager.getAdapter();
        if (adapter == null) {
            return;
        }
        // Tabs are built once from the adapter's current pages; later changes to those pages show
        // only after setViewPager runs again.
        for (int i = 0; i < adapter.getCount(); i++) {
            View tabView;
            TextView tabTitleView;
            if (mTabViewLayoutId != 0) {
                tabView = LayoutInflater.from(getContext()).inflate(mTabViewLayoutId, mTabStrip, false);
                tabTitleView = findTextView(tabView);
            } else {
                tabTitleView = new TextView(getContext());
                // 16dp on every side, converted to pixels for the screen density.
                int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, getResources().getDisplayMetrics());
                tabTitleView.setPadding(padding, padding, padding, padding);
                tabView = tabTitleView;
            }
            if (mDistributeEvenly) {
                // Width 0 with weight 1 gives every tab an equal share of the strip; this replaces
                // any layout params from the inflated layout.
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1);
                tabView.setLayoutParams(lp);
            }
            // A custom layout without a TextView gives a tab with no title.
            if (tabTitleView != null) {
                tabTitleView.setText(adapter.getPageTitle(i));
            }
            final int position = i;
            tabView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Edit mode is checked at tap time, so toggling it needs no rebuild.
                    if (!mEditMode) {
                        mViewPager.setCurrentItem(position);
                    }
                }
            });
            tabView.setSelected(i == mViewPager.getCurrentItem());
            mTabStrip.addView(tabView);
        }
        // Puts the indicator under the current page straight away, before any scroll event.
        mTabStrip.onPageScrolled(mViewPager.getCurrentItem(), 0f);
    }

    /**
     * Depth-first search that returns the view itself if it is a TextView, otherwise the first
     * TextView in child order, or null.
     */
    private static TextView findTextView(View view) {
        if (view instanceof TextView) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                TextView found = findTextView(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private void scrollToTab(int tabIndex, float positionOffset) {
        View selectedChild = mTabStrip.getChildAt(tabIndex);
        if (selectedChild != null) {
            // For example, tab left 300, width 120 and offset 0.5 scroll the row to x 360, keeping
            // pace with the pager between two pages.
            scrollTo(selectedChild.getLeft() + (int) (positionOffset * selectedChild.getWidth()), 0);
        }
    }

    private class InternalViewPagerListener implements ViewPager.OnPageChangeListener {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            // The indicator and row move first; the outside listener is told afterwards.
            mTabStrip.onPageScrolled(position, positionOffset);
            scrollToTab(position, positionOffset);
            if (mViewPagerPageChangeListener != null) {
                mViewPagerPageChangeListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
            }
        }

        @Override
        public void onPageSelected(int position) {
            for (int i = 0; i < mTabStrip.getChildCount(); i++) {
                // Only the tab at the new position is marked selected, for styling through the
                // selected state.
                mTabStrip.getChildAt(i).setSelected(position == i);
            }
            if (mViewPagerPageChangeListener != null) {
                mViewPagerPageChangeListener.onPageSelected(position);
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            if (mViewPagerPageChangeListener != null) {
                mViewPagerPageChangeListener.onPageScrollStateChanged(state);
            }
        }
    }

    /**
     * The tabs, with the selected-tab line drawn under them.
     */
    private static class TabStrip extends LinearLayout {
        private final Paint mIndicatorPaint = new Paint();
        private final int mIndicatorThickness;
        private int mSelectedPosition;
        private float mSelectionOffset;

        TabStrip(Context context) {
            super(context);
            // Without this, a LinearLayout with no background skips onDraw and the line would
            // never appear.
            setWillNotDraw(false);
            mIndicatorThickness = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 3, getResources().getDisplayMetrics());
        }

        void onPageScrolled(int position, float positionOffset) {
            mSelectedPosition = position;
            // Offset from 0 to 1 towards the next tab, stored for onDraw.
            mSelectionOffset = positionOffset;
            invalidate();
        }

        @Override
        protected void onDraw(Canvas canvas) {
            View selectedTab = getChildAt(mSelectedPosition);
            if (selectedTab == null) {
                // With no tabs yet, or a position past the last tab, nothing is drawn.
                return;
            }
            int left = selectedTab.getLeft();
            int right = selectedTab.getRight();
            View nextTab = getChildAt(mSelectedPosition + 1);
            if (mSelectionOffset > 0f && nextTab != null) {
                // Blends the line between the two tabs: with the selected tab spanning 0 to 100,
                // the next spanning 100 to 250 and offset 0.4, the line spans 40 to 160.
                left = (int) (mSelectionOffset * nextTab.getLeft() + (1f - mSelectionOffset) * left);
                right = (int) (mSelectionOffset * nextTab.getRight() + (1f - mSelectionOffset) * right);
            }
            // Drawn along the strip's bottom edge.
            canvas.drawRect(left, getHeight() - mIndicatorThickness, right, getHeight(), mIndicatorPaint);
        }
    }
}
