/*
 * Keeps continue-watching videos apart from other video rows, so the listener gets each kind
 * through its own method; show rows report the show.
 */
package com.veltavo.discoverygo.listeners.content;

import com.veltavo.discoverygo.models.api.Show;
import com.veltavo.discoverygo.models.api.Video;

/**
 * Listener of MyVideosAdapter's rows.
 */
public interface MyVideosAdapterListener {
    void onVideoClicked(Video video);

    void onContinueWatchingVideoClicked(Video video);

    void onShowClicked(Show show);
}
