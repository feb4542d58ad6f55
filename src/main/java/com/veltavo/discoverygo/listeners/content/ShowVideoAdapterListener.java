/*
 * Per-row video callbacks: a click on the row, adding to or removing from the watchlist, and
 * opening info, each given the row's video.
 */
package com.veltavo.discoverygo.listeners.content;

import com.veltavo.discoverygo.models.api.Video;

/**
 * Listener of ShowVideoAdapter's rows and buttons.
 */
public interface ShowVideoAdapterListener {
    void onVideoClick(Video video);

    void onVideoWatchlistAdd(Video video);

    void onVideoWatchlistRemove(Video video);

    void onVideoInfoClick(Video video);
}
