package com.veltavo.api;

import com.annimon.stream.function.Consumer;
import com.veltavo.models.api.Video;

import java.util.List;

/**
 * Consumer to collect the video list.
 */
final class VideoListCollector implements Consumer {
    private final List videos;

    private VideoListCollector(final List videos) {
        this.videos = videos;
    }

    public static Consumer of(final List videos){
        return new VideoListCollector(videos);
    }

    public static Consumer create(final List videos){
        return new VideoListCollector(videos);
    }

    /**
     * Hands each video to addVideo together with the list given to of() or create(), which is not
     * copied.
     */
    @Override
    public void accept(final Object video) {
        ContentProgressRepository.addVideo(videos, (Video) video);
    }
}
