/*
 * Searches the adapter for the now-playing stream and scrolls the list to it, marking the listener
 * done so later layouts stop posting.
 */
package com.veltavo.discoverygo.fragments.livestreams;

import com.veltavo.discoverygo.adapters.LiveStreamsAdapter;

/**
 * Scrolls the list to the now playing live stream, once it is found past the first position.
 */
final class ScrollToFirstItemRunnable implements Runnable {
    final InitialScrollListener listener;

    ScrollToFirstItemRunnable(InitialScrollListener initialScrollListener) {
        listener = initialScrollListener;
    }

    @Override
    public final void run() {
        LiveStreamsAdapter liveStreamsAdapter = listener.fragment.mLiveStreamsAdapter;
        // Stays -1 when no item is the now-playing stream.
        int linePos = -1;
        for (int i = 0; i < liveStreamsAdapter.getDataCount(); ++i) {
            if (liveStreamsAdapter.isNowPlaying(liveStreamsAdapter.getItem(i))) {
                linePos = i;
                break;
            }
        }
        // Position 0 is excluded: a match at 3 sets the flag and scrolls to 3, while a match at 0
        // or none does nothing and the next layout retries.
        if (linePos > 0) {
            listener.isListScrollPositionInitialized = true;
            if (listener.fragment.mLiveStreamsRecyclerView != null) {
                listener.fragment.mLiveStreamsRecyclerView.scrollToPosition(linePos);
            }
        }
    }
}
