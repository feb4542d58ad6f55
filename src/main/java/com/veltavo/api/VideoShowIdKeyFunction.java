/*
 * Stateless singleton mapper from a Video to its show's id, used by enrichVideosWithShows; a video
 * whose show is null throws NullPointerException.
 */
package com.veltavo.api;

import com.veltavo.models.api.Video;

final class VideoShowIdKeyFunction implements com.annimon.stream.function.Function {
    private static final VideoShowIdKeyFunction instance = new VideoShowIdKeyFunction();

    private VideoShowIdKeyFunction() {}

    public static com.annimon.stream.function.Function getInstance() {
        return instance;
    }

    @Override
    public final Object apply(Object item) {
        return ((Video)item).getShow().getId();
    }
}
