/*
 * Two events from the continue-watching row: an item was chosen, given as its my-videos entry, or
 * a video's info was asked for.
 */
package com.veltavo.discoverygo.listeners.activity.video;

import com.veltavo.discoverygo.models.api.Video;
import com.veltavo.discoverygo.models.myvideos.MyVideosItem;

/**
 * Host of the home continue-watching row.
 */
public interface HomeActivityContinueWatchingListener {
    void onMyVideosItem(MyVideosItem myVideosItem);

    void onVideoInfoClicked(Video video);
}
