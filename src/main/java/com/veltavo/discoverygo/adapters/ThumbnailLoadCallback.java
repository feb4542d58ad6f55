package com.veltavo.discoverygo.adapters;

import com.c.a.h.d_2;

/**
 * Both methods run the same refresh of the holder's watchlist state for the video, and both return
 * false.
 */
final class ThumbnailLoadCallback implements d_2 {

    final ThumbnailLoadRunnable runnable;

    ThumbnailLoadCallback(ThumbnailLoadRunnable runnable) {
        this.runnable = runnable;
    }

    @Override
    public boolean a() {
        runnable.holder.onWatchlistUpdated(runnable.context, runnable.video);
        return false;
    }

    @Override
    public boolean b() {
        runnable.holder.onWatchlistUpdated(runnable.context, runnable.video);
        return false;
    }
}
