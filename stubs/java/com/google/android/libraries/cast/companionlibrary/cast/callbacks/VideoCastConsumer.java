// Stand-in for the Cast Companion Library's video session callbacks (never published to a
// registry): the callbacks the app calls or overrides.
package com.google.android.libraries.cast.companionlibrary.cast.callbacks;

import com.google.android.gms.cast.ApplicationMetadata;

public interface VideoCastConsumer extends BaseCastConsumer {
    void onApplicationConnected(ApplicationMetadata appMetadata, String sessionId, boolean wasLaunched);

    void onVolumeChanged(double volume, boolean isMute);

    void onTextTrackEnabledChanged(boolean isEnabled);

    void onRemoteMediaPlayerMetadataUpdated();

    void onRemoteMediaPlayerStatusUpdated();

    void onMediaLoadResult(int statusCode);

    void onDataMessageReceived(String message);
}
