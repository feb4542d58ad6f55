package com.veltavo.discoverygo.listeners;

import android.widget.ImageView;

/**
 * Host of the settings list and its row listeners.
 */
public interface ISettingsActivityListener {
    void onAffiliateLogoDisplayed(ImageView affiliateImageView);

    void onOpenNielsenUrl(String url);

    void onOpenUrl(String url);

    void onSignInSelected();
}
