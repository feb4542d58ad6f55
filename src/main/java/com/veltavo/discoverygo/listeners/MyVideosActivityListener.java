package com.veltavo.discoverygo.listeners;

import com.veltavo.discoverygo.models.api.Show;
import com.veltavo.discoverygo.models.api.Video;

/**
 * Host of MyVideosFragment.
 */
public interface MyVideosActivityListener {
    void openShow(Show show);

    /** Plays a video of the watch-later list. */
    void openVideo(Video video);

    /** Plays a video of the continue-watching list. */
    void openVideoDetails(Video video);
}
