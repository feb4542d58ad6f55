/*
 * Single callback through which the adapter hands its listener the chosen featured item.
 */
package com.veltavo.discoverygo.listeners.content;

import com.veltavo.discoverygo.models.api.FeaturedItem;

/**
 * Listener of HomeFeaturedAdapter.
 */
public interface HomeFeaturedAdapterListener {
    void onFeaturedClick(FeaturedItem featuredItem);
}
