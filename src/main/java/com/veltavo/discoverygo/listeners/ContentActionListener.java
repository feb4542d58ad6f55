package com.veltavo.discoverygo.listeners;

import com.veltavo.discoverygo.models.api.Curatedlist;
import com.veltavo.discoverygo.models.api.CuratedlistItem;
import com.veltavo.discoverygo.models.api.Video;

/**
 * Host of CuratedlistFragment.
 */
public interface ContentActionListener {
    void onCuratedlistLoaded(Curatedlist curatedlist);

    void onCuratedlistItemClicked(CuratedlistItem curatedlistItem);

    /** The watch-later add button of a video row. */
    void onVideoClicked(Video video);

    /** The watch-later remove button of a video row. */
    void onVideoLongClicked(Video video);

    /** The info button of a video row. */
    void onVideoOptionsClicked(Video video);
}
