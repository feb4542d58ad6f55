/*
 * Maps a video-view URL string to a Beacon carrying a fixed view time and beacon type;
 * getVideoViewBeacons applies it after VideoViewUrlFunction with the time it was given and
 * VIDEO_VIEW.
 */
package com.veltavo.ads;

import com.veltavo.models.api.streams.Beacon;
import com.veltavo.models.enums.BeaconTypeEnum;

final class ViewTimeBeaconFunction implements com.annimon.stream.function.Function {

    private final int viewTime;
    private final BeaconTypeEnum beaconType;

    private ViewTimeBeaconFunction(final int viewTime, final BeaconTypeEnum beaconType) {
        this.viewTime = viewTime;
        this.beaconType = beaconType;
    }

    public static com.annimon.stream.function.Function create(final int viewTime, final BeaconTypeEnum beaconType) {
        return new ViewTimeBeaconFunction(viewTime, beaconType);
    }

    @Override
    public Object apply(Object input) {
        // The input must be a String, or the cast throws ClassCastException.
        return new Beacon(this.viewTime, this.beaconType, (String) input);
    }
}
