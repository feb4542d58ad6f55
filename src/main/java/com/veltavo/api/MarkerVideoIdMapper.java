package com.veltavo.api;

import com.annimon.stream.function.Function;
import com.veltavo.models.api.Marker;

/**
 * Mapper instance to extract the video id of a marker.
 */
final class MarkerVideoIdMapper implements Function {

    private static final MarkerVideoIdMapper INSTANCE = new MarkerVideoIdMapper();

    private MarkerVideoIdMapper() {
    }

    public static Function getInstance() {
        return INSTANCE;
    }

    /**
     * Maps a marker to its video id. A non-Marker argument fails the cast.
     */
    @Override
    public Object apply(final Object marker) {
        return ((Marker) marker).getVideoId();
    }
}
