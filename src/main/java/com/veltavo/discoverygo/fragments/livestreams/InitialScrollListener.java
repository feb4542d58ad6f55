/*
 * Layout-change hook that, until the initial scroll is done, posts a ScrollToFirstItemRunnable
 * whenever the list is laid out with at least one item.
 */
package com.veltavo.discoverygo.fragments.livestreams;

import android.view.View;

final class InitialScrollListener implements View.OnLayoutChangeListener {
    final HorizontalLiveStreamsFragment fragment;
    /**
     * Set by ScrollToFirstItemRunnable; it stays false while the now-playing stream is absent or
     * first, so later layouts try again.
     */
    boolean isListScrollPositionInitialized;

    InitialScrollListener(HorizontalLiveStreamsFragment horizontalLiveStreamsFragment) {
        fragment = horizontalLiveStreamsFragment;
    }

    @Override
    public final void onLayoutChange(View v, int left, int top, int right, int bottom,
                               int oldLeft, int oldTop, int oldRight, int oldBottom) {
        if (!isListScrollPositionInitialized && fragment.mLiveStreamsAdapter.getDataCount() > 0) {
            // Posting defers the scroll until after the current layout pass.
            fragment.mLiveStreamsRecyclerView.post(new ScrollToFirstItemRunnable(this));
        }
    }
}
