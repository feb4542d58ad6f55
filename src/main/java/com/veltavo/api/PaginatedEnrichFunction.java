/*
 * Rx function that getMarkerVideos passes to flatMap. It hands each page of videos to the
 * repository's enrichVideosWithShows, whose inner observable attaches shows and emits the plain
 * video list.
 */
package com.veltavo.api;

import com.veltavo.models.api.PaginatedResult;
import com.veltavo.models.api.Video;

import java.util.List;

final class PaginatedEnrichFunction implements io.reactivex.functions.Function {
    private final ContentProgressRepository repository;

    private PaginatedEnrichFunction(ContentProgressRepository repository) {
        this.repository = repository;
    }

    public static io.reactivex.functions.Function of(ContentProgressRepository repository) {
        return new PaginatedEnrichFunction(repository);
    }

    @Override
    public final Object apply(Object item) {
        return repository.enrichVideosWithShows((PaginatedResult<List<Video>>)item);
    }
}
