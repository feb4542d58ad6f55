/*
 * Predicate bound to one Video, made fresh by each call to of(), that casts each item to Show and
 * returns ContentProgressRepository.isShowOfVideo for that video and show.
 */
package com.veltavo.api;

import com.annimon.stream.function.Predicate;
import com.veltavo.models.api.Show;
import com.veltavo.models.api.Video;

/**
 * Filter predicate matching shows against the given video.
 */
final class ShowFilterForVideo implements Predicate {
    private final Video video;

    private ShowFilterForVideo(final Video video) {
        this.video = video;
    }

    public static Predicate of(final Video video) {
        return new ShowFilterForVideo(video);
    }

    @Override
    public boolean test(final Object show) {
        return ContentProgressRepository.isShowOfVideo(video, (Show) show);
    }
}
