/*
 * Single callback passing the chosen collection item from the watch-more adapter to its listener.
 */
package com.veltavo.discoverygo.listeners.content;

import com.veltavo.discoverygo.models.api.CollectionItem;

/**
 * Listener of WatchMoreAdapter.
 */
public interface HomeWatchMoreAdapterListener {
    void onItemClick(CollectionItem collectionItem);
}
