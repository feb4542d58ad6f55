/*
 * zip combiner for loadPaginatedVideos that pairs a video page with a marker page. It runs
 * applyMarkerProgress on each video against the marker list, then returns the same video page
 * object, so pagination passes through unchanged while its videos are mutated.
 */
package com.veltavo.api;

import com.veltavo.models.api.Marker;
import com.veltavo.models.api.PaginatedResult;
import com.veltavo.models.api.Video;

import java.util.List;

final class PaginatedResultMerger implements io.reactivex.functions.BiFunction {
    private final ContentProgressRepository repository;

    PaginatedResultMerger(ContentProgressRepository repository) {
        this.repository = repository;
    }

    @Override
    public final Object apply(Object item, Object item2) {
        ContentProgressRepository r = repository;
        PaginatedResult<List<Video>> paged = (PaginatedResult<List<Video>>)item;
        PaginatedResult<List<Marker>> markers = (PaginatedResult<List<Marker>>)item2;
        com.annimon.stream.Stream.of(paged.getResult()).forEach(VideoProgressResultConsumer.of(r, markers));
        return paged;
    }
}
