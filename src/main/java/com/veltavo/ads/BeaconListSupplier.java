/*
 * Shared supplier that gives a new mutable ArrayList on each call; createBeacons collects ad
 * beacons into it, so each result is its own list.
 */
package com.veltavo.ads;

import java.util.ArrayList;

final class BeaconListSupplier implements com.annimon.stream.function.Supplier {

    private static final BeaconListSupplier instance = new BeaconListSupplier();

    private BeaconListSupplier() {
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
