package com.veltavo.api;

import com.b.a.a.b_2;
import com.veltavo.models.api.Video;

import java.util.List;

/**
 * Consumer to collect the video list.
 */
final class VideoListCollector implements b_2 {
    private final List videos;

    private VideoListCollector(final List videos) {
        this.videos = videos;
    }

    public static b_2 of(final List videos){
        return new VideoListCollector(videos);
    }

    /**
     * Hands each video to addVideo together with the list given to of(), which is not copied.
     */
    @Override
    public void accept(final Object video) {
        ContentProgressRepository.addVideo(videos, (Video) video);
    }
}
