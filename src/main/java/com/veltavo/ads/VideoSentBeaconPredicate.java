package com.veltavo.ads;

import com.veltavo.models.interfaces.api.streams.IBeacon;

final class VideoSentBeaconPredicate implements com.b.a.a.d_2 {

    private static final VideoSentBeaconPredicate instance = new VideoSentBeaconPredicate();

    private VideoSentBeaconPredicate() {
        // Suppress default constructor for noninstantiability
    }

    public static com.b.a.a.d_2 getInstance() {
        return instance;
    }

    /**
     * True once a beacon is marked sent, which trackSentVideoBeacons does for every beacon it
     * stores in its tracker.
     */
    @Override
    public boolean test(Object input) {
        return ((IBeacon)input).isSent();
    }
}
