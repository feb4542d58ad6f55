/*
 * Turns an ErrorCode into a Message for the UI. The user-facing text comes from the Messages
 * content held in mMessages, and the analytics code and, for some codes, the analytics label come
 * from Android string resources. A single shared instance is created lazily through getRequests.
 * getErrorMessage reads mMessages again on each call, so it only yields text once that field holds
 * loaded content. Any Exception during the lookup is swallowed, so a Message object is still
 * returned, with some or all of its fields unset.
 */
package com.veltavo.discoverygo.api;

import android.content.Context;

import com.veltavo.desgo.R;
import com.veltavo.discoverygo.device.ErrorCode;
import com.veltavo.discoverygo.models.api.Message;
import com.veltavo.discoverygo.models.api.Messages;
import com.veltavo.discoverygo.models.api.messages.MessageEntries;
import com.veltavo.discoverygo.api.base.BaseRequestClient;
import com.veltavo.discoverygo.util.CrashlyticsLogger;

/**
 * Provides the right error messages for the API
 */
public class ErrorMessageProvider extends BaseRequestClient {
    /**
     * Volatile so that, with the double-checked locking in getRequests, a thread that sees a
     * non-null reference also sees a fully constructed instance.
     */
    private static volatile ErrorMessageProvider sInstance;
    /**
     * getErrorMessage reads getEntries().getMessageEntries() from this on every call. A null here,
     * or at any level of that chain, ends in the catch and leaves the Message blank.
     */
    Messages mMessages;
    String TAG = CrashlyticsLogger.getTag(getClass());

    /**
     * The unlocked first check keeps the common path free of locking once the instance exists. The
     * second check inside the lock stops two threads that both saw null from each creating their
     * own instance.
     */
    public static ErrorMessageProvider getRequests() {
        if(sInstance == null) {
            synchronized (ErrorMessageProvider.class) {
                if(sInstance == null) {
                    sInstance = new ErrorMessageProvider();
                }
            }
        }
        return sInstance;
    }

    /**
     * Provide friendly error messages to the UI from the loaded messages
     * @param context context used to resolve analytics strings
     * @param currentError error to build the message for
     */
    public final Message getErrorMessage(Context context, ErrorCode currentError) {
        // Created before the try so there is something to return even if the lookup fails on its
        // very first step.
        Message message = new Message();

        try {
            MessageEntries messages = mMessages.getEntries().getMessageEntries();

            // Switching on a null currentError throws NullPointerException, which the catch turns
            // into a blank Message. Codes from MINIMUM_VERSION_ERROR through
            // RECENT_COLLECTION_ERROR set the text, the analytics code and the label. The later
            // codes set only text and code, except LIVESTREAM_ERROR, which also sets a label, and
            // POPULAR_COLLECTION_ERROR, which sets only text.
            switch(currentError) {
                case MINIMUM_VERSION_ERROR:
                    message.setErrorMessage(messages.getMinimumVersionError());
                    // If context is null, getString throws after the text is already set, so the
                    // caught result carries text but no analytics code or label.
                    message.setErrorAnalyticCode(context.getString(R.string.analytics_e_minimum_version_error));
                    message.setErrorAnalyticLabel(context.getString(R.string.app_name));
                    break;
                case WATCH_LIST:
                    message.setErrorMessage(messages.getWatchlistError());
                    message.setErrorAnalyticCode(context.getString(R.string.analytics_e_watchlist_error));
                    message.setErrorAnalyticLabel(context.getString(R.string.app_name));
                    break;
                case WELCOME_PAGES_ERROR:
                    message.setErrorMessage(messages.getWelcomePagesError());
                    message.setErrorAnalyticCode(context.getString(R.string.analytics_e_welcome_pages_error));
                    message.setErrorAnalyticLabel(context.getString(R.string.app_name));
                    break;
                case NETWORKS_ERROR:
                    message.setErrorMessage(messages.getNetworksError());
                    message.setErrorAnalyticCode(context.getString(R.string.analytics_e_networks_error));
                    // Unlike its neighbours, this label is not the app name: "DES".toLowerCase()
                    // gives "des".
                    message.setErrorAnalyticLabel("DES".toLowerCase());
                    break;
                case HOME_SCREEN_ERROR:
                    message.setErrorMessage(messages.getHomeScreenError());
                    message.setErrorAnalyticCode(context.getString(R.string.analytics_e_home_screen_error));
                    message.setErrorAnalyticLabel(context.getString(R.string.app_name));
                    break;
                // HOME_FEATURED_SCREEN and FEATURED_SCREEN_ERROR share the featured-screen text
                // and analytics code; only this case also sets the app-name label.
                case HOME_FEATURED_SCREEN:
                    message.setErrorMessage(messages.getFeaturedScreenError());
                    message.setErrorAnalyticCode(context.getString(R.string.analytics_e_featured_screen_error));
                    message.setErrorAnalyticLabel(context.getString(R.string.app_name));
                    break;
                case FEATURED_COLLECTION_ERROR:
                    message.setErrorMessage(messages.getFeatureCollectionError());
                    message.setErrorAnalyticCode(context.getString(R.string.analytics_e_feature_collection_error));
                    message.setErrorAnalyticLabel(context.getString(R.string.app_name));
                    break;
                case RECENT_COLLECTION_ERROR:
                    message.setErrorMessage(messages.getRecentCollectionError());
                    message.setErrorAnalyticCode(context.getString(R.string.analytics_e_recent_collection_error));
                    message.setErrorAnalyticLabel(context.getString(R.string.app_name));
                    break;
                case POPULAR_COLLECTION_ERROR:
                    message.setErrorMessage(messages.getRecentCollectionError());
                    break;
                case SHOWS_ERROR:
                    message.setErrorMessage(messages.getShowsError());
                    message.setErrorAnalyticCode(context.getString(R.string.analytics_e_shows_error));
                    break;
                case MORE_SHOWS_ERROR:
                    message.setErrorMessage(messages.getMoreShowsError());
                    message.setErrorAnalyticCode(context.getString(R.string.analytics_e_more_shows_error));
                    break;
                case SEARCH_ERROR:
                    message.setErrorMessage(messages.getSearchError());
                    message.setErrorAnalyticCode(context.getString(R.string.analytics_e_search_error));
                    break;
                case SETTINGS_ERROR:
                    message.setErrorMessage(messages.getSettingsError());
                    message.setErrorAnalyticCode(context.getString(R.string.analytics_e_settings_error));
                    break;
                case SIGN_IN_ERROR:
                    message.setErrorMessage(messages.getSignInError());
                    message.setErrorAnalyticCode(context.getString(R.string.analytics_e_sign_in_error));
                    break;
                case VIDEO_PLAYER_ERROR:
                    message.setErrorMessage(messages.getVideoPlayerError());
                    message.setErrorAnalyticCode(context.getString(R.string.analytics_e_video_player_error));
                    break;
                case FEATURED_SCREEN_ERROR:
                    message.setErrorMessage(messages.getFeaturedScreenError());
                    message.setErrorAnalyticCode(context.getString(R.string.analytics_e_featured_screen_error));
                    break;
                case GENRES_ERROR:
                    message.setErrorMessage(messages.getGenresError());
                    message.setErrorAnalyticCode(context.getString(R.string.analytics_e_genres_error_error));
                    break;
                case CURATEDLIST_ERROR:
                    message.setErrorMessage(messages.getCuratedListError());
                    message.setErrorAnalyticCode(context.getString(R.string.analytics_e_curated_list_error));
                    break;
                case LIVESTREAM_ERROR:
                    message.setErrorMessage(messages.getLiveStreamError());
                    message.setErrorAnalyticCode(context.getString(R.string.analytics_e_live_stream_error));
                    // The label becomes "des-live", which is the NETWORKS_ERROR label plus
                    // "-live".
                    message.setErrorAnalyticLabel("DES".toLowerCase()+"-live");
                    break;
                case UP_NEXT_ERROR:
                    message.setErrorMessage(messages.getUpNextError());
                    message.setErrorAnalyticCode(context.getString(R.string.analytics_e_up_next_error));
                    break;
                case UNNAUTHORIZED_CONTENT_ERROR:
                    message.setErrorMessage(messages.getUnauthorizedContentError());
                    message.setErrorAnalyticCode(context.getString(R.string.analytics_e_unauthorized_content_error));
                    break;
                case UNNAUTHORIZED_NETWORK_ERROR:
                    message.setErrorMessage(messages.getUnauthorizedNetworkError());
                    message.setErrorAnalyticCode(context.getString(R.string.analytics_e_unauthorized_network_error));
                    break;
                case NETWORK_CONNECTION_ERROR:
                    message.setErrorMessage(messages.getNetworkConnectionError());
                    message.setErrorAnalyticCode(context.getString(R.string.analytics_e_network_connection_error));
                    break;
                case STREAMING_OVER_CELLUAR_DISABLED_ERROR:
                    message.setErrorMessage(messages.streamingOverCellDisabledError());
                    message.setErrorAnalyticCode(context.getString(R.string.analytics_e_streaming_over_cell_disabled_error));
                    break;
                case STREAMING_OVER_CELLUAR_ENABLED:
                    message.setErrorMessage(messages.streamingOverCellEnabled());
                    message.setErrorAnalyticCode(context.getString(R.string.analytics_e_streaming_over_cell_enabled_error));
                    break;
                case AFFILIATE_LOGIN_ERROR:
                    message.setErrorMessage(messages.affiliateLoginError());
                    message.setErrorAnalyticCode(context.getString(R.string.analytics_e_affiliate_login_error));
                    break;
                // Reuses the unauthorized-content text and analytics code, so in analytics a
                // forbidden stream is reported the same way as UNNAUTHORIZED_CONTENT_ERROR.
                case STREAM_FORBIDDEN_ERROR:
                    message.setErrorMessage(messages.getUnauthorizedContentError());
                    message.setErrorAnalyticCode(context.getString(R.string.analytics_e_unauthorized_content_error));
                    break;
                // Any ErrorCode constant not named above gets the unknown-application text and
                // analytics code, with no label.
                default:
                    message.setErrorMessage(messages.getUnknownApplicationError());
                    message.setErrorAnalyticCode(context.getString(R.string.analytics_e_unknown_application_error));
                    break;
            }
        }
        catch(Exception e){
            // messages not loaded yet: return the message as built so far
        }
        // Returned even when the switch failed part-way. For example, with mMessages null the
        // first getEntries() call throws, and the Message comes back with nothing set.
        return message;
    }


}
