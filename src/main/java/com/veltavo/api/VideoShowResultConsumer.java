/*
 * Per-video consumer used by ShowResultMerger. It reads the show list from the stored page on
 * every call and passes it to attachShow, so a page with a null or empty result leaves every
 * video's show untouched.
 */
package com.veltavo.api;

import com.veltavo.models.api.PaginatedResult;
import com.veltavo.models.api.Show;
import com.veltavo.models.api.Video;

import java.util.List;

final class VideoShowResultConsumer implements com.annimon.stream.function.Consumer {
    private final ContentProgressRepository repository;
    private final PaginatedResult result;

    private VideoShowResultConsumer(ContentProgressRepository repository, PaginatedResult result) {
        this.repository = repository;
        this.result = result;
    }

    public static com.annimon.stream.function.Consumer of(ContentProgressRepository repository, PaginatedResult result) {
        return new VideoShowResultConsumer(repository, result);
    }

    @Override
    public final void accept(Object item) {
        ContentProgressRepository.attachShow((List<Show>)result.getResult(), (Video) item);
    }
}
