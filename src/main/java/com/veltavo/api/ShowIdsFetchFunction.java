package com.veltavo.api;

import com.veltavo.models.api.PaginatedResult;
import com.veltavo.models.api.Show;
import com.veltavo.models.api.Video;

import java.util.List;

/**
 * Attaches shows to the videos of a page. Because ShowResultMerger returns the original page, its
 * pagination is preserved.
 */
final class ShowIdsFetchFunction implements b.b.d.g {
    private final ContentProgressRepository repository;

    @Override
    public final Object apply(Object item) {
        ContentProgressRepository r = repository;
        b.b.d_2<PaginatedResult<List<Video>>> source = b.b.d_2.a((PaginatedResult<List<Video>>) item);
        // Every video in the page must carry a non-null show.
        String showIds = (String) com.b.a.g.a(((PaginatedResult<List<Video>>)item).getResult()).a(VideoShowIdFunction.getInstance()).a().a(com.b.a.b_2.a(","));
        b.b.d_2<PaginatedResult<List<Show>>> shows = r.fetchPaginatedShows(showIds);
        return b.b.d_2.a(source, shows, new ShowResultMerger(r));
    }

    private ShowIdsFetchFunction(ContentProgressRepository repository) {
        this.repository = repository;
    }

    public static b.b.d.g of(ContentProgressRepository repository) {
        return new ShowIdsFetchFunction(repository);
    }
}
