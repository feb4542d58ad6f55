/*
 * Separates a tap on a whole row, which yields the collection item, from the play, info and lock
 * buttons, which each yield the video.
 */
package com.veltavo.discoverygo.listeners.content;

import com.veltavo.discoverygo.models.api.CollectionItem;
import com.veltavo.discoverygo.models.api.Video;

/**
 * Listener of HomeRecentAdapter's rows and buttons.
 */
public interface HomeRecentAdapterListener {
    void onItemClick(CollectionItem collectionItem);

    void onPlayClick(Video video);

    void onInfoClick(Video video);

    void onLockClick(Video video);
}
