/*
 * zip combiner used by ShowIdsFetchFunction. It calls attachShow for each video in the page with
 * the fetched show list, then returns the same page object, so the emitted page is the input one
 * with matched shows set on its videos.
 */
package com.veltavo.api;

import com.veltavo.models.api.PaginatedResult;
import com.veltavo.models.api.Show;
import com.veltavo.models.api.Video;

import java.util.List;

final class ShowResultMerger implements io.reactivex.functions.BiFunction {
    private final ContentProgressRepository repository;

    ShowResultMerger(ContentProgressRepository repository) {
        this.repository = repository;
    }

    @Override
    public final Object apply(Object item, Object item2) {
        ContentProgressRepository r = repository;
        PaginatedResult<List<Video>> paged = (PaginatedResult<List<Video>>)item;
        PaginatedResult<List<Show>> shows = (PaginatedResult<List<Show>>)item2;
        com.annimon.stream.Stream.of(paged.getResult()).forEach(VideoShowResultConsumer.of(r, shows));
        return paged;
    }
}
