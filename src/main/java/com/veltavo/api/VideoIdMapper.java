package com.veltavo.api;

import com.annimon.stream.function.Function;
import com.veltavo.models.api.Video;

/**
 * Mapper instance to extract the show id of a video.
 */
final class VideoIdMapper implements Function {

    private static final VideoIdMapper INSTANCE = new VideoIdMapper();

    private VideoIdMapper() {
    }

    public static Function getInstance() {
        return INSTANCE;
    }

    /**
     * Maps a video to the value of ContentProgressRepository.showId. A non-Video argument fails
     * the cast.
     */
    @Override
    public Object apply(final Object video) {
        return ContentProgressRepository.showId((Video) video);
    }
}
