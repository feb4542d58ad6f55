/*
 * Single callback passing on the live stream chosen in the adapter.
 */
package com.veltavo.discoverygo.listeners.content;

import com.veltavo.discoverygo.models.api.LiveStream;

/**
 * Listener of LiveStreamsAdapter.
 */
public interface LiveStreamsFragmentListener {
    void onLiveStreamSelected(LiveStream liveStream);
}
