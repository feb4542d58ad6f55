/*
 * Callback that receives one LiveStream per call.
 */
package com.veltavo.discoverygo.listeners;

import com.veltavo.discoverygo.models.api.LiveStream;

public interface LiveStreamListener {

    void onLiveStream(LiveStream liveStream);

}
