/*
 * Maps a tracking URL string to a Beacon bound to one ad container and beacon type;
 * BeaconUtility.createBeacons applies it after AdUrlFunction inside a stream over the container's
 * tracking URLs.
 */
package com.veltavo.ads;

import com.veltavo.models.api.streams.Beacon;
import com.veltavo.models.enums.BeaconTypeEnum;
import com.veltavo.models.interfaces.api.streams.IAdContainer;

final class AdBeaconFunction implements com.annimon.stream.function.Function {

    private final IAdContainer container;
    private final BeaconTypeEnum beaconType;

    private AdBeaconFunction(final IAdContainer container, final BeaconTypeEnum beaconType) {
        this.container = container;
        this.beaconType = beaconType;
    }

    public static com.annimon.stream.function.Function create(final IAdContainer container, final BeaconTypeEnum beaconType) {
        return new AdBeaconFunction(container, beaconType);
    }

    @Override
    public Object apply(Object input) {
        // The input must be a String, or the cast throws ClassCastException.
        return new Beacon(this.container, this.beaconType, (String) input);
    }
}
