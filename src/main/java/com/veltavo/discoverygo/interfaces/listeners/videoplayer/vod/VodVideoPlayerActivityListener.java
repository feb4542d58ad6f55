package com.veltavo.discoverygo.interfaces.listeners.videoplayer.vod;

import com.veltavo.discoverygo.models.api.Show;
import com.veltavo.discoverygo.models.api.Video;

/**
 * Host of the VOD player and its up-next fragments.
 */
public interface VodVideoPlayerActivityListener {
    /** The video to play has been loaded. */
    void setVideo(Video video);

    void onShowSelected(Show show);

    void onNextVideoSelected(Video video);
}
