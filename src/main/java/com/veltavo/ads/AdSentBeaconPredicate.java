/*
 * Stateless shared predicate that passes a beacon when it is marked sent;
 * BeaconUtility.addAndCheckAdBeacons uses it to check that every tracked ad beacon has been sent.
 */
package com.veltavo.ads;

import com.veltavo.models.interfaces.api.streams.IBeacon;

final class AdSentBeaconPredicate implements com.annimon.stream.function.Predicate {

    private static final AdSentBeaconPredicate instance = new AdSentBeaconPredicate();

    private AdSentBeaconPredicate() {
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
