package com.veltavo.api;

import com.b.a.a.d_2;
import com.veltavo.models.api.Marker;
import com.veltavo.models.api.Video;

/**
 * Filter predicate matching markers against the given video.
 */
final class MarkerFilterForVideo implements d_2 {
    private final Video video;

    private MarkerFilterForVideo(final Video video) {
        this.video = video;
    }

    public static d_2 of(final Video video) {
        return new MarkerFilterForVideo(video);
    }

    /**
     * True when isMarkerOfVideo matches the marker to the video captured at construction.
     */
    @Override
    public boolean test(final Object original) {
        return ContentProgressRepository.isMarkerOfVideo(video, (Marker) original);
    }
}
