package com.veltavo.discoverygo.listeners.activity.home;

import com.veltavo.discoverygo.models.api.CollectionItem;

/**
 * Host of HomeWatchMoreFragment: told when a watch-more item is tapped.
 */
public interface HomeActivityWatchMoreListener {
    void onCollectionItemClicked(CollectionItem collectionItem);
}
