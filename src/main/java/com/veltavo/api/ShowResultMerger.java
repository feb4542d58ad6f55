package com.veltavo.api;

import com.veltavo.models.api.PaginatedResult;
import com.veltavo.models.api.Show;
import com.veltavo.models.api.Video;

import java.util.List;

/**
 * Attaches shows from a show page to each video of a video page and returns the video page,
 * keeping its pagination.
 */
final class ShowResultMerger implements b.b.d.b_2 {
    private final ContentProgressRepository repository;

    ShowResultMerger(ContentProgressRepository repository) {
        this.repository = repository;
    }

    @Override
    public final Object a(Object item, Object item2) {
        ContentProgressRepository r = repository;
        PaginatedResult<List<Video>> paged = (PaginatedResult<List<Video>>)item;
        PaginatedResult<List<Show>> shows = (PaginatedResult<List<Show>>)item2;
        com.b.a.g.a(paged.getResult()).a(VideoShowResultConsumer.of(r, shows));
        return paged;
    }
}
