/*
 * Holds the display texts of the error messages as plain strings, and no text is parsed further.
 * Gson fills each field from the JSON key with the same name and leaves it null when the key is
 * missing. The class is Serializable, so it can be serialized together with the Entries object
 * that holds it.
 */
package com.veltavo.discoverygo.models.api.messages;

import java.io.Serializable;

/**
 * The texts of the error messages, from the MESSAGES document.
 */
public class MessageEntries implements Serializable {
    /**
     * Gson matches keys to field names exactly, so renaming any field here means its message is no
     * longer read.
     */
    private String minimumVersionError;
    private String watchlistError;
    private String welcomePagesError;
    private String networksError;
    private String homeScreenError;
    private String featuredScreenError;
    private String featureCollectionError;
    private String recentCollectionError;
    private String showsError;
    private String moreShowsError;
    private String searchError;
    private String settingsError;
    private String signInError;
    private String videoPlayerError;
    private String genresError;
    private String curatedListError;
    private String liveStreamError;
    private String upNextError;
    private String unauthorizedContentError;
    private String unauthorizedNetworkError;
    private String networkConnectionError;
    private String unknownApplicationError;
    /**
     * streamingOverCellEnabled is also one of the message texts read from the document, like the
     * error fields around it.
     */
    private String streamingOverCellDisabledError;
    private String streamingOverCellEnabled;
    private String affiliateLoginError;

    public String getMinimumVersionError() {
        return minimumVersionError;
    }

    public String getWatchlistError() {
        return watchlistError;
    }

    public String getWelcomePagesError() {
        return welcomePagesError;
    }

    public String getNetworksError() {
        return networksError;
    }

    public String getHomeScreenError() {
        return homeScreenError;
    }

    public String getFeaturedScreenError() {
        return featuredScreenError;
    }

    public String getFeatureCollectionError() {
        return featureCollectionError;
    }

    public String getRecentCollectionError() {
        return recentCollectionError;
    }

    public String getShowsError() {
        return showsError;
    }

    public String getMoreShowsError() {
        return moreShowsError;
    }

    public String getSearchError() {
        return searchError;
    }

    public String getSettingsError() {
        return settingsError;
    }

    public String getSignInError() {
        return signInError;
    }

    public String getVideoPlayerError() {
        return videoPlayerError;
    }

    public String getGenresError() {
        return genresError;
    }

    public String getCuratedListError() {
        return curatedListError;
    }

    public String getLiveStreamError() {
        return liveStreamError;
    }

    public String getUpNextError() {
        return upNextError;
    }

    public String getUnauthorizedContentError() {
        return unauthorizedContentError;
    }

    public String getUnauthorizedNetworkError() {
        return unauthorizedNetworkError;
    }

    public String getNetworkConnectionError() {
        return networkConnectionError;
    }

    public String getUnknownApplicationError() {
        return unknownApplicationError;
    }

    /**
     * The last three accessors have no get prefix, unlike the others, so they must be called by
     * exactly these names, and code that looks for getX accessors will not find them.
     */
    public String streamingOverCellDisabledError() {
        return streamingOverCellDisabledError;
    }

    public String streamingOverCellEnabled() {
        return streamingOverCellEnabled;
    }

    public String affiliateLoginError() {
        return affiliateLoginError;
    }
}
