package com.veltavo.discoverygo.listeners.videoplayer.live.callbacks;

import com.veltavo.discoverygo.models.api.LiveStream;

/**
 * Host of LiveVideoPlayerFragment.
 */
public interface LiveVideoPlayerListener {
    void onLiveStreamLoaded(LiveStream liveStream);

    /** The live stream's video stream has been loaded. */
    void onLiveVideoStreamLoaded();
}
