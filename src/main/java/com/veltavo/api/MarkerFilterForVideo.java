/*
 * Predicate bound to one Video, made fresh by each call to of(), that casts each item to Marker
 * and returns ContentProgressRepository.isMarkerOfVideo for that video and marker.
 */
package com.veltavo.api;

import com.annimon.stream.function.Predicate;
import com.veltavo.models.api.Marker;
import com.veltavo.models.api.Video;

/**
 * Filter predicate matching markers against the given video.
 */
final class MarkerFilterForVideo implements Predicate {
    private final Video video;

    private MarkerFilterForVideo(final Video video) {
        this.video = video;
    }

    public static Predicate of(final Video video) {
        return new MarkerFilterForVideo(video);
    }

    @Override
    public boolean test(final Object original) {
        return ContentProgressRepository.isMarkerOfVideo(video, (Marker) original);
    }
}
