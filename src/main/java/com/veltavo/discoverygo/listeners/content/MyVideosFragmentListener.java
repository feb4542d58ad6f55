/*
 * Callbacks from a my-videos tab to its parent: video and show clicks, a change in a video's
 * selection, and turning edit mode on or off.
 */
package com.veltavo.discoverygo.listeners.content;

import com.veltavo.discoverygo.models.api.Show;
import com.veltavo.discoverygo.models.api.Video;

/**
 * Parent of the my-videos tabs (MyVideosFragment).
 */
public interface MyVideosFragmentListener {
    void onVideoClicked(Video video);

    void onVideoSelectionChanged(Video video);

    void onShowClicked(Show show);

    void setEditMode(boolean editMode);
}
