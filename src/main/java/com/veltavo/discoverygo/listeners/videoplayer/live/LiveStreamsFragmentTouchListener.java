package com.veltavo.discoverygo.listeners.videoplayer.live;

/**
 * Host of the horizontal live-streams strip: told when a touch on the strip starts and ends.
 */
public interface LiveStreamsFragmentTouchListener {
    void onLiveStreamsTouchDown();

    void onLiveStreamsTouchUp();
}
