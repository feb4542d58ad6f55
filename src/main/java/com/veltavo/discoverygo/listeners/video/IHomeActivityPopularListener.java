package com.veltavo.discoverygo.listeners.video;

import com.veltavo.discoverygo.models.api.CollectionItem;

/**
 * Host of PopularFragment: told when a popular item is tapped.
 */
public interface IHomeActivityPopularListener {
    void onItemClick(CollectionItem collectionItem);
}
