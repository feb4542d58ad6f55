package com.veltavo.discoverygo.listeners;

import com.veltavo.discoverygo.models.api.Show;
import com.veltavo.discoverygo.models.api.Video;

/**
 * Host of ShowFragment.
 */
public interface ShowCallbacks {
    /** Plays the show's preview. */
    void onShowPlay(Show show, Video preview);

    void onShowInfo(Show show);

    void onShowTweet(Show show);

    /** Plays an episode. */
    void onVideoSelected(Video video);

    /** Opens a video's info page. */
    void onVideoInfo(Video video);

    /** Adds a video to watch later. */
    void onVideoShare(Video video);

    /** Opens the more-shows page of a show. */
    void onShowDetails(Show show);

    /** Opens another show's page. */
    void onMoreShowSelected(Show show);

    /** Removes a video from watch later. */
    void onVideoPlay(Video video);
}
