/*
 * Single callback through which the adapter hands its listener the chosen collection item.
 */
package com.veltavo.discoverygo.listeners.content;

import com.veltavo.discoverygo.models.api.CollectionItem;

/**
 * Listener of PopularShowsAdapter.
 */
public interface HomePopularAdapterListener {
    void onPopularClick(CollectionItem collectionItem);
}
