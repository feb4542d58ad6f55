/*
 * Scrollable vertical menu that turns a list of SliderItem rows into views inside one vertical
 * LinearLayout strip and paints its own selection highlight. addTabs rebuilds the strip and mTabs
 * in the same loop, so child index i and mTabs.get(i) refer to the same item. A tap goes through
 * TabClickListener, which records the previous and new positions and starts a frame loop. run()
 * advances the frame count and invalidates, and onDraw slides the highlight from the previous row
 * to the new one. When the loop ends, the new item's select() runs after a short delay, and
 * mIsAnimating blocks taps while frames are running.
 */
package com.veltavo.discoverygo.controls.verticalslider.tabs;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import androidx.core.content.ContextCompat;

import com.veltavo.desgo.R;
import com.veltavo.discoverygo.api.NetworkManager;
import com.veltavo.discoverygo.controls.verticalslider.items.SliderItem;
import com.veltavo.discoverygo.controls.verticalslider.navigation.HomeNavigationItem;
import com.veltavo.discoverygo.controls.verticalslider.navigation.NetworkNavigationItem;
import com.veltavo.discoverygo.util.CrashlyticsLogger;
import com.veltavo.discoverygo.models.api.Network;

import java.util.ArrayList;
import java.util.List;

public class VerticalSliderView extends ScrollView implements Runnable {

    String TAG = VerticalSliderView.class.getSimpleName();

    private static final int MILLISECONDS_PER_TAB = 200; // For animation
    private static final int FPS = 60; // For animation
    private static final int POST_SELECTION_DELAY = 100; // Delay before the selection callback

    /**
     * Reused on every draw: one paint for the colored left bar, one for the dark row fill.
     */
    private Paint mBlendedPaint;
    private Paint mBlendedBackgroundPaint;
    /**
     * Index into both mTabs and the strip's children; the highlight ends on this row.
     */
    private int mSelectedPosition;
    /**
     * Row the highlight slides away from; it equals mSelectedPosition when no move is under way.
     */
    private int mPreviousPosition;

    private TabStrip mVerticalSliderStrip;
    private Handler mAnimationHandler = new Handler();
    /**
     * True from a tap that starts a move until the last frame, and taps are ignored meanwhile.
     */
    private boolean mIsAnimating;
    /**
     * During a move mCurrentFrameCount runs from 0 up to mTotalFrames.
     */
    private int mTotalFrames;
    private int mCurrentFrameCount;
    /**
     * Pixel width of the colored bar at the row's left edge.
     */
    private int mSlidingIndicatorWidth;

    private List<SliderItem> mTabs = new ArrayList<>();

    public VerticalSliderView(Context context) {
        this(context, null);
    }

    public VerticalSliderView(Context context, AttributeSet attributeSet) {
        this(context, attributeSet, 0);
    }

    public VerticalSliderView(Context context, AttributeSet attributeSet, int i) {
        super(context, attributeSet, i);

        mVerticalSliderStrip = new TabStrip(context);
        mVerticalSliderStrip.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        mVerticalSliderStrip.setOrientation(LinearLayout.VERTICAL);

        mSlidingIndicatorWidth = context.getResources().getDimensionPixelSize(R.dimen.home_phone_sliding_drawer_indicator_width);

        mBlendedPaint = new Paint();
        mBlendedBackgroundPaint = new Paint();

        // The strip is the scroll view's content, and all rows are added to it rather than to this
        // view.
        addView(mVerticalSliderStrip);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Draws the selection indicator, moving it between tabs while animating
        if (mTabs == null || mTabs.isEmpty()) {
            return;
        }

        // getChildAt returns null for a position outside the strip; addTabs pulls both positions
        // back into range after rebuilding.
        View mSelectedTabView = mVerticalSliderStrip.getChildAt(mSelectedPosition);
        View mPreviousTabView = mVerticalSliderStrip.getChildAt(mPreviousPosition);

        // With 12 frames, frame 6 gives 6/12 = 0.5, squared to 0.25, so a highlight moving from
        // top 0 to top 400 is drawn at 100. At frame 12 the factor is 1 and the highlight sits on
        // the new row. The factor is only used when the two positions differ.
        float transitionFactor = ((float) mCurrentFrameCount / mTotalFrames);
        transitionFactor = (transitionFactor * transitionFactor); //Make animation faster each frame

        mBlendedPaint.setColor(mTabs.get(mSelectedPosition).getIndicatorColor());
        // The row fill uses the black_30 color resource, read again on each draw.
        mBlendedBackgroundPaint.setColor(ContextCompat.getColor(getContext(), R.color.black_30));

        if (mSelectedPosition == mPreviousPosition) { // No transition, draw the indicator in place
            // Dark fill across the whole row, then the colored bar of mSlidingIndicatorWidth over
            // its left edge.
            canvas.drawRect(0, mPreviousTabView.getTop(), mPreviousTabView.getRight(), mPreviousTabView.getBottom(), mBlendedBackgroundPaint);
            canvas.drawRect(0, mPreviousTabView.getTop(), mSlidingIndicatorWidth, mPreviousTabView.getBottom(), mBlendedPaint);
        } else { // Draw background and transition

            // Background indicator
            canvas.drawRect(0, mPreviousTabView.getTop() + (mSelectedTabView.getTop() * transitionFactor) - (mPreviousTabView.getTop() * transitionFactor),
                    mPreviousTabView.getRight(),
                    mPreviousTabView.getBottom() + (mSelectedTabView.getBottom() * transitionFactor) - (mPreviousTabView.getBottom() * transitionFactor), mBlendedBackgroundPaint);

            // Left side color bar indicator
            canvas.drawRect(0, mPreviousTabView.getTop() + (mSelectedTabView.getTop() * transitionFactor) - (mPreviousTabView.getTop() * transitionFactor),
                    mSlidingIndicatorWidth,
                    mPreviousTabView.getBottom() + (mSelectedTabView.getBottom() * transitionFactor) - (mPreviousTabView.getBottom() * transitionFactor), mBlendedPaint);
        }
    }

    @Override
    public void run() {
        // invalidate only schedules a draw, so onDraw reads the count as incremented next. The
        // last pass invalidates at 11 and increments to 12, so the final frame is drawn at factor
        // 1.
        invalidate();
        mCurrentFrameCount++;
        if (mCurrentFrameCount < mTotalFrames) {
            // A delay of 0 posts the next frame to the end of the message queue rather than at a
            // fixed rate.
            mAnimationHandler.postDelayed(this, 0);
        } else {
            // Allow a small delay from the end of the animation and the callback of the item
            new Handler().postDelayed(new Runnable() {

                @Override
                public void run() {
                    if(getSelectedTab() != null) {
                        // select() fires the item's listener and highlights it. This is where a
                        // tab reached by a move gets select().
                        getSelectedTab().select();
                    }
                }
            }, POST_SELECTION_DELAY);

            // Taps are accepted again from here, before the delayed select() has run.
            mIsAnimating = false;
        }
    }

    /**
     * One instance per row; it finds the row by comparing the clicked view with each strip child
     * by identity.
     */
    final class TabClickListener implements OnClickListener {

        private TabClickListener() {
        }

        @Override
        public void onClick(View v) {
            if (mIsAnimating)
                return;

            for (int i = 0; i < mVerticalSliderStrip.getChildCount(); i++) {
                if (v == mVerticalSliderStrip.getChildAt(i)) {
                    SliderItem tabSelected = mTabs.get(i);
                    // Unavailable tabs only forward the click, the selection does not move
                    if (!tabSelected.isAvailable()) {
                        tabSelected.select();
                        return;
                    }

                    // The previous position is overwritten even when the same row is tapped again,
                    // so both positions become equal.
                    mPreviousPosition = mSelectedPosition;
                    mSelectedPosition = i;

                    if (mSelectedPosition == mPreviousPosition) {
                        // Tapping the current row fires it again without any animation.
                        tabSelected.select();
                        return;
                    }
                    // The old row is dimmed at once, while the new row is only highlighted when
                    // the animation ends and select() runs.
                    if (getPreviousTab() != null)
                        getPreviousTab().deselect();

                    mTotalFrames = 12;
                    mCurrentFrameCount = 0;

                    // Animate transition between tabs
                    mIsAnimating = true;
                    // The first frame is posted 50 ms after the tap, and invalidate redraws the
                    // starting position straight away.
                    mAnimationHandler.postDelayed(VerticalSliderView.this, 50);
                    invalidate();

                    break;
                }
            }

        }
    }

    /**
     * Vertical LinearLayout holding the rows; setWillNotDraw(true) means it draws only its
     * children.
     */
    final class TabStrip extends LinearLayout {

        private final byte DEFAULT_BOTTOM_BORDER_COLOR_ALPHA = 0x26;

        private final int mStripColor;
        private final Paint mStripPaint;

        public TabStrip(Context paramContext) {
            this(paramContext, null);
        }

        public TabStrip(Context paramContext, AttributeSet paramAttributeSet) {
            super(paramContext, paramAttributeSet);
            setWillNotDraw(true);

            this.mStripPaint = new Paint();
            // Color.red, green and blue of 0xff0000 give 255, 0 and 0, so the strip color is red
            // at alpha 0x26, which is 38 of 255.
            this.mStripColor = Color.argb(DEFAULT_BOTTOM_BORDER_COLOR_ALPHA, Color.red(0xff0000), Color.green(0xff0000),
                    Color.blue(0xff0000));
            this.mStripPaint.setColor(this.mStripColor);
        }
    }

    /**
     * Restores mPreviousPosition, deselects the current tab and highlights the restored one with
     * setSelected(true), which does not fire its listener. It holds the same lock as addTabs.
     */
    public final synchronized void cancelSelection() {
        // Only positions 5 and above 6 return the selection to the previous tab
        if (mSelectedPosition == 5 || mSelectedPosition > 6) {
            if (getSelectedTab() != null) {
                getSelectedTab().deselect(); // The selected one was deselected
            }
            mSelectedPosition = mPreviousPosition;
            if (getSelectedTab() != null) {
                getSelectedTab().setSelected(true);
            }
            // No animation: with both positions equal, onDraw places the highlight on the restored
            // row at once.
            invalidate();
        }
    }

    /**
     * Replaces the tabs of the slider with the given collection.
     */
    public final void addTabs(List<SliderItem> itemTabs) {
        // Same monitor as cancelSelection, so a rebuild and an undo cannot interleave.
        synchronized (VerticalSliderView.this) {
            CrashlyticsLogger.logError("addTabs");
            CrashlyticsLogger.logError("clearTabs");
            // Views and items are cleared together and re-added in one loop, keeping strip index i
            // and mTabs index i aligned.
            mVerticalSliderStrip.removeAllViews();
            mTabs.clear();

            // Only the dimmed or highlighted look comes from the current network.
            // mSelectedPosition only changes here when it falls outside the new list.
            Network selectedNetwork = NetworkManager.getRequests().getCurrentNetwork();

            // Dynamically create rows of items
            for (SliderItem tab : itemTabs) {
                // The scroll view is passed as parent; NavigationTab's createView only takes the
                // context from it.
                View tabView = tab.createView(VerticalSliderView.this);

                boolean isSelected = false;
                if (tab instanceof NetworkNavigationItem) {
                    // Network rows match by id against the current network, and Home is
                    // highlighted only when no network is current. Any other item stays dimmed.
                    Network currentNetwork = ((NetworkNavigationItem) tab).mNetwork;
                    if (selectedNetwork != null && selectedNetwork.getId().equals(currentNetwork.getId())) {
                        isSelected = true;
                    }
                } else if (tab instanceof HomeNavigationItem) {
                    // If there is no network selected, home tab is selected
                    if (selectedNetwork == null)
                        isSelected = true;
                }

                // Select view for UX grey out
                tab.setSelected(isSelected);

                // A fresh listener per row, which works out the row's index at tap time.
                tabView.setOnClickListener(new VerticalSliderView.TabClickListener());
                mVerticalSliderStrip.addView(tabView);

                mTabs.add(tab);
            }
            // With mSelectedPosition 7 and five new tabs, the position drops to 0, and a previous
            // position of 6 then copies it, so the next draw shows no transition. Positions still
            // in range are kept as they are.
            if (mSelectedPosition >= mTabs.size())
                mSelectedPosition = 0;
            if (mPreviousPosition >= mTabs.size())
                mPreviousPosition = mSelectedPosition;
        }
    }

    /**
     * Returns null for any out-of-range position.
     */
    private SliderItem getSelectedTab() {
        if (mTabs != null && mSelectedPosition >= 0 && mSelectedPosition < mTabs.size())
            return mTabs.get(mSelectedPosition);
        else
            return null;
    }

    /**
     * Same bounds check as getSelectedTab, applied to mPreviousPosition.
     */
    private SliderItem getPreviousTab() {
        if (mTabs != null && mPreviousPosition >= 0 && mPreviousPosition < mTabs.size())
            return mTabs.get(mPreviousPosition);
        else
            return null;
    }

    /**
     * Counts items, which matches the strip's child count after addTabs.
     */
    public int getTabCount() {
        return mTabs.size();
    }
}
