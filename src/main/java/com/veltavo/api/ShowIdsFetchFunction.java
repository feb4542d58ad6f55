/*
 * flatMap step of loadPaginatedVideos that turns one video page into an observable of that same
 * page with shows attached. It collects the distinct show ids of the videos, fetches those shows
 * with fetchPaginatedShows, and zips the original page with the show page through
 * ShowResultMerger.
 */
package com.veltavo.api;

import com.veltavo.models.api.PaginatedResult;
import com.veltavo.models.api.Show;
import com.veltavo.models.api.Video;

import java.util.List;

final class ShowIdsFetchFunction implements io.reactivex.functions.Function {
    private final ContentProgressRepository repository;

    @Override
    public final Object apply(Object item) {
        ContentProgressRepository r = repository;
        io.reactivex.Observable<PaginatedResult<List<Video>>> source = io.reactivex.Observable.just((PaginatedResult<List<Video>>) item);
        // Shows 3, 3 and 7 give "3,7"; an empty page gives an empty string, which
        // fetchPaginatedShows answers with an empty page and no request. Every video needs a
        // non-null show here.
        String showIds = (String) com.annimon.stream.Stream.of(((PaginatedResult<List<Video>>)item).getResult()).map(VideoShowIdFunction.getInstance()).distinct().collect(com.annimon.stream.Collectors.joining(","));
        io.reactivex.Observable<PaginatedResult<List<Show>>> shows = r.fetchPaginatedShows(showIds);
        return io.reactivex.Observable.zip(source, shows, new ShowResultMerger(r));
    }

    private ShowIdsFetchFunction(ContentProgressRepository repository) {
        this.repository = repository;
    }

    public static io.reactivex.functions.Function of(ContentProgressRepository repository) {
        return new ShowIdsFetchFunction(repository);
    }
}
