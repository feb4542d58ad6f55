package com.veltavo.api;

import com.veltavo.models.api.Video;

/**
 * Maps a Video to its show id; the video's show must not be null.
 */
final class VideoShowIdFunction implements com.b.a.a.c_2 {
    private static final VideoShowIdFunction instance = new VideoShowIdFunction();

    private VideoShowIdFunction() {}

    public static com.b.a.a.c_2 getInstance() {
        return instance;
    }

    @Override
    public final Object apply(Object item) {
        return ((Video)item).getShow().getId();
    }
}
