/*
 * Per-video consumer used by VideoListMerger that attaches to each video its matching show from
 * the stored list through attachShow; a null or empty list leaves the video's show as it was.
 */
package com.veltavo.api;

import com.veltavo.models.api.Show;
import com.veltavo.models.api.Video;

import java.util.List;

final class VideoShowAttachConsumer implements com.annimon.stream.function.Consumer {
    private final ContentProgressRepository repository;
    private final List list;

    private VideoShowAttachConsumer(ContentProgressRepository repository, List list) {
        this.repository = repository;
        this.list = list;
    }

    public static com.annimon.stream.function.Consumer of(ContentProgressRepository repository, List list) {
        return new VideoShowAttachConsumer(repository, list);
    }

    @Override
    public final void accept(Object item) {
        ContentProgressRepository.attachShow((List<Show>)list, (Video)item);
    }
}
