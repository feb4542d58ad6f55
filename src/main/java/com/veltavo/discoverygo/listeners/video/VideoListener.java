/*
 * Callbacks for a video and its events (added, removed, played, downloaded), plus collection
 * items.
 */
package com.veltavo.discoverygo.listeners.video;

import com.veltavo.discoverygo.models.api.CollectionItem;
import com.veltavo.discoverygo.models.api.Video;

public interface VideoListener {

    void onVideo(Video video);

    void onVideoAdded(Video video);

    void onVideoRemoved(Video video);

    void onVideoPlayed(Video video);

    void onVideoDownloaded(Video video);

    void onCollectionItem(CollectionItem collectionItem);
}
