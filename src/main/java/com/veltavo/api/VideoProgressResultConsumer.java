/*
 * Per-video consumer used by PaginatedResultMerger. It keeps the whole marker page and reads its
 * result list on every call, passing it to applyMarkerProgress; a null result list only gives zero
 * progress to videos that have none.
 */
package com.veltavo.api;

import com.veltavo.models.api.Marker;
import com.veltavo.models.api.PaginatedResult;
import com.veltavo.models.api.Video;

import java.util.List;

final class VideoProgressResultConsumer implements com.annimon.stream.function.Consumer {
    private final ContentProgressRepository repository;
    private final PaginatedResult result;

    private VideoProgressResultConsumer(ContentProgressRepository repository, PaginatedResult result) {
        this.repository = repository;
        this.result = result;
    }

    public static com.annimon.stream.function.Consumer of(ContentProgressRepository repository, PaginatedResult result) {
        return new VideoProgressResultConsumer(repository, result);
    }

    @Override
    public final void accept(Object item) {
        repository.applyMarkerProgress((List<Marker>)result.getResult(), (Video)item);
    }
}
