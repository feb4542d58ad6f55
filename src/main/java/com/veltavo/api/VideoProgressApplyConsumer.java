/*
 * Per-video consumer behind applyProgressMarkers. It holds the marker list and calls the
 * repository's applyMarkerProgress for each video, so progress is set on the video objects
 * themselves.
 */
package com.veltavo.api;

import com.veltavo.models.api.Marker;
import com.veltavo.models.api.Video;

import java.util.List;

final class VideoProgressApplyConsumer implements com.annimon.stream.function.Consumer {
    private final ContentProgressRepository repository;
    private final List list;

    private VideoProgressApplyConsumer(ContentProgressRepository repository, List list) {
        this.repository = repository;
        this.list = list;
    }

    public static com.annimon.stream.function.Consumer of(ContentProgressRepository repository, List list) {
        return new VideoProgressApplyConsumer(repository, list);
    }

    @Override
    public final void accept(Object item) {
        repository.applyMarkerProgress((List<Marker>)list, (Video)item);
    }
}
