package com.veltavo.discoverygo.listeners.video;

import com.veltavo.discoverygo.models.api.FeaturedItem;

/**
 * Host of the featured carousel: told when a featured item is tapped.
 */
public interface HomeActivityFeaturedListener {
    void onFeaturedItemClicked(FeaturedItem featuredItem);
}
