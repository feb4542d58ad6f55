/*
 * Single shared stateless instance for stream mapping; each item is cast to Video, so any other
 * type fails before correct is called.
 */
package com.veltavo.api;

import com.annimon.stream.function.Function;
import com.veltavo.models.api.Video;

/**
 * Mapper instance applying {@link ContentProgressRepository#correct(Video)} to a video.
 */
final class VideoMapper implements Function {

    private static final VideoMapper INSTANCE = new VideoMapper();

    private VideoMapper() {
    }

    public static Function getInstance() {
        return INSTANCE;
    }

    @Override
    public Object apply(final Object video) {
        return ContentProgressRepository.correct((Video) video);
    }
}
