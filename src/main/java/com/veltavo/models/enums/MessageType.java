/*
 * Lists the kinds of error message the app can show and sorts them into application errors and the
 * rest.
 */
package com.veltavo.models.enums;

/**
 * Enum defining all of the modes of an error message
 */
public enum MessageType {

    AFFILIATE_LOGIN_ERROR,
    CURATEDLIST_ERROR,
    FEATURED_COLLECTION_ERROR,
    FEATURED_SCREEN_ERROR,
    GENRES_ERROR,
    GEOBLOCK_ERROR,
    HOME_SCREEN_ERROR,
    HOME_FEATURED_SCREEN,
    LIVESTREAM_ERROR,
    MINIMUM_VERSION_ERROR,
    MORE_SHOWS_ERROR,
    NETWORKS_ERROR,
    NETWORK_CONNECTION_ERROR,
    POPULAR_COLLECTION_ERROR,
    RECENT_COLLECTION_ERROR,
    SEARCH_ERROR,
    SETTINGS_ERROR,
    SHOWS_ERROR,
    SIGN_IN_ERROR,
    STREAMING_OVER_CELLUAR_DISABLED_ERROR,
    STREAMING_OVER_CELLUAR_ENABLED,
    STREAM_FORBIDDEN_ERROR,
    UNAUTHORIZED_CONTENT_ERROR,
    UNKNOWN_APPLICATION_ERROR,
    UP_NEXT_ERROR,
    VIDEO_PLAYER_ERROR,
    VIDEO_PLAYER_PLAYBACK_ERROR,
    WATCH_LIST,
    WELCOME_PAGES_ERROR;



    /**
     * Returns true for a null argument, because the flag starts true and the switch is skipped
     * entirely.
     */
    public static boolean isAnApplicationError(MessageType aErrorType) {
        boolean isAnApplicationError = true;
        if (aErrorType != null) {
            // The listed screen, collection and player errors count as application errors. Every
            // other constant falls to default and gives false, for example SIGN_IN_ERROR,
            // GEOBLOCK_ERROR or NETWORK_CONNECTION_ERROR. A newly added constant therefore counts
            // as false unless it is also added to this case list.
            switch (aErrorType) {
                case WATCH_LIST:
                case UP_NEXT_ERROR:
                case LIVESTREAM_ERROR:
                case WELCOME_PAGES_ERROR:
                case HOME_FEATURED_SCREEN:
                case VIDEO_PLAYER_ERROR:
                case SHOWS_ERROR:
                case MORE_SHOWS_ERROR:
                case UNKNOWN_APPLICATION_ERROR:
                case HOME_SCREEN_ERROR:
                case FEATURED_SCREEN_ERROR:
                case FEATURED_COLLECTION_ERROR:
                case RECENT_COLLECTION_ERROR:
                case POPULAR_COLLECTION_ERROR:
                case NETWORKS_ERROR:
                case VIDEO_PLAYER_PLAYBACK_ERROR:
                case GENRES_ERROR:
                case CURATEDLIST_ERROR:
                    isAnApplicationError = true;
                    break;
                default:
                    isAnApplicationError = false;
                    break;
            }
        }

        return isAnApplicationError;
    }




}
