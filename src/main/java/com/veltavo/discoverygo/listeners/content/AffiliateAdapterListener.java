package com.veltavo.discoverygo.listeners.content;

import com.veltavo.discoverygo.models.api.Affiliate;

/**
 * Listener of the affiliate (TV provider) lists.
 */
public interface AffiliateAdapterListener {
    void onAffiliateSelected(Affiliate affiliate);
}
