/*
 * Stateless shared predicate that passes a beacon marked sent; addAndCheckVideoBeacons uses it to
 * report whether every beacon tracked for a video stream has been sent.
 */
package com.veltavo.ads;

import com.veltavo.models.interfaces.api.streams.IBeacon;

final class VideoSentBeaconPredicate implements com.annimon.stream.function.Predicate {

    private static final VideoSentBeaconPredicate instance = new VideoSentBeaconPredicate();

    private VideoSentBeaconPredicate() {
        // Suppress default constructor for noninstantiability
    }

    public static com.annimon.stream.function.Predicate getInstance() {
        return instance;
    }

    @Override
    public boolean test(Object input) {
        return ((IBeacon)input).isSent();
    }
}
