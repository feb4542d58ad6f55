/*
 * Reports the chosen affiliate and a completed sign-in to the host, and passes it the URL of each
 * help link tapped.
 */
package com.veltavo.discoverygo.listeners;

import com.veltavo.discoverygo.models.api.Affiliate;

/**
 * Host of the sign-in fragments.
 */
public interface SignInCallbacks {
    void onAffiliateSelected(Affiliate affiliate);

    void onAffiliateSignedIn(Affiliate affiliate);

    void onFaqClicked(String url);

    void onForgotPasswordClicked(String url);

    void onMissingProviderClicked(String url);
}
