package com.veltavo.discoverygo.controls.endless;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Calls onLoadMore once the list scrolls within mVisibleThreshold items of its end, then stays
 * blocked until the adapter reports more items than before.
 */
public abstract class EndlessScrollListener extends RecyclerView.OnScrollListener {

    public LinearLayoutManager mLayoutManager;
    private int mTotalItemCount;
    private int mFirstVisibleItem;
    private int mVisibleItemCount;
    private int mPreviousTotal;
    private boolean mIsLoading;
    private int mVisibleThreshold;

    public EndlessScrollListener(RecyclerView.LayoutManager layoutManager) {
        if (!(layoutManager instanceof LinearLayoutManager)) {
            throw new IllegalArgumentException("layoutManager is not of type LinearLayoutManager");
        }
        this.mLayoutManager = (LinearLayoutManager) layoutManager;
        resetState();
    }

    // This happens many times a second during a scroll, so be wary of the code you place here.
    // We are given a few useful parameters to help us work out if we need to load some more data,
    // but first we check if we are waiting for the previous load to finish.
    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);

        mVisibleItemCount = recyclerView.getChildCount();
        mTotalItemCount = mLayoutManager.getItemCount();
        mFirstVisibleItem = mLayoutManager.findFirstVisibleItemPosition();

        if (mIsLoading) {
            // Only a larger item count ends the wait. If a load adds nothing, onLoadMore is not
            // called again until resetState().
            if (mTotalItemCount > mPreviousTotal) {
                mIsLoading = false;
                mPreviousTotal = mTotalItemCount;
            }
        }

        // Example: 50 items, 8 children, first visible 32 and threshold 10 gives 42 <= 42, so more
        // is requested.
        if (!mIsLoading && (mTotalItemCount - mVisibleItemCount) <= (mFirstVisibleItem + mVisibleThreshold)) {
            onLoadMore();

            mIsLoading = true;
        }
    }

    public abstract void onLoadMore();

    public final void resetState() {
        mPreviousTotal = 0;
        // Starting in the loading state means the first scroll that sees items only records their
        // count as the baseline, then applies the threshold check.
        mIsLoading = true;
        mVisibleThreshold = 10;
        mFirstVisibleItem = 0;
        mVisibleItemCount = 0;
        mTotalItemCount = 0;
    }

}
