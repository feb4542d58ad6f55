package com.veltavo.api;

import com.veltavo.models.api.Marker;
import com.veltavo.models.api.PaginatedResult;
import com.veltavo.models.api.Video;

import java.util.List;

/**
 * Applies progress from a marker page to each video of a video page, then returns the video page
 * mutated in place.
 */
final class PaginatedResultMerger implements b.b.d.b_2 {
    private final ContentProgressRepository repository;

    PaginatedResultMerger(ContentProgressRepository repository) {
        this.repository = repository;
    }

    @Override
    public final Object a(Object item, Object item2) {
        ContentProgressRepository r = repository;
        PaginatedResult<List<Video>> paged = (PaginatedResult<List<Video>>)item;
        PaginatedResult<List<Marker>> markers = (PaginatedResult<List<Marker>>)item2;
        com.b.a.g.a(paged.getResult()).a(VideoProgressResultConsumer.of(r, markers));
        return paged;
    }
}
