/*
 * Holds the roadblock settings as nine strings that Gson fills by field name. There are getters
 * only and no setters, and any key the document omits stays null. It is Serializable so it can be
 * serialized within the settings Entries.
 */
package com.veltavo.discoverygo.models.api.settings;

import java.io.Serializable;

/**
 * The roadblock promotion from settings: its splash images, background videos, banner, the web
 * page it opens and the FreeWheel csid of videos started from it.
 */
public class Roadblock implements Serializable {
    private String splashLogoImageUrl;
    private String splashDescriptionImageUrl;
    private String splashButtonImageUrl;
    private String splashButtonDismissImageUrl;
    /**
     * Separate portrait and landscape addresses, and nothing here chooses between them, so the
     * screen that shows the roadblock has to.
     */
    private String backgroundMediaPortraitUrl;
    private String backgroundMediaLandscapeUrl;
    private String bannerImageUrl;
    private String webViewUrl;
    private String fwCsid;

    public String getSplashLogoImageUrl() {
        return splashLogoImageUrl;
    }

    public String getSplashDescriptionImageUrl() {
        return splashDescriptionImageUrl;
    }

    public String getSplashButtonImageUrl() {
        return splashButtonImageUrl;
    }

    public String getSplashButtonDismissImageUrl() {
        return splashButtonDismissImageUrl;
    }

    public String getBackgroundMediaPortraitUrl() {
        return backgroundMediaPortraitUrl;
    }

    public String getBackgroundMediaLandscapeUrl() {
        return backgroundMediaLandscapeUrl;
    }

    public String getBannerImageUrl() {
        return bannerImageUrl;
    }

    public String getWebViewUrl() {
        return webViewUrl;
    }

    public String getFwCsid() {
        return fwCsid;
    }
}
