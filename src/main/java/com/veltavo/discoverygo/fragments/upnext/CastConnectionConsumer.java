/*
 * Listens to the cast manager for one fragment: on connect it shows the cast player right away,
 * and on disconnect it sets the restart flag and reloads data through DataLoadCallback.
 */
package com.veltavo.discoverygo.fragments.upnext;

import com.veltavo.discoverygo.util.CrashlyticsLogger;
import com.google.android.libraries.cast.companionlibrary.cast.callbacks.VideoCastConsumerImpl;

final class CastConnectionConsumer extends VideoCastConsumerImpl {
    final BaseVideoPlayerFragment fragment;

    CastConnectionConsumer(BaseVideoPlayerFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onConnected() {
        CrashlyticsLogger.logInfo2("onConnected");
        this.fragment.startChromecastPlayer();
    }

    @Override
    public final void onDisconnected() {
        CrashlyticsLogger.logInfo2("onDisconnected");
        // Setting the flag first lets DataLoadCallback start the local player once the reload
        // succeeds.
        fragment.mStartLocalPlayerAfterDisconnectFromChromecast = true;
        this.fragment.loadVideoData(new DataLoadCallback(this.fragment));
    }
}
