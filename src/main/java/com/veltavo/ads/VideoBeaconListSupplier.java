/*
 * Shared supplier that gives a new ArrayList on each call; getVideoViewBeacons collects its
 * VIDEO_VIEW beacons into it, so each result is its own list.
 */
package com.veltavo.ads;

import java.util.ArrayList;

final class VideoBeaconListSupplier implements com.annimon.stream.function.Supplier {

    private static final VideoBeaconListSupplier instance = new VideoBeaconListSupplier();

    private VideoBeaconListSupplier() {
        // Suppress default constructor for noninstantiability
    }

    public static com.annimon.stream.function.Supplier getInstance() {
        return instance;
    }

    @Override
    public Object get() {
        return new ArrayList<>();
    }
}
