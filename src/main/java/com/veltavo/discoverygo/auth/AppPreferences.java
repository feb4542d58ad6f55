/*
 * Wraps the app's default SharedPreferences in static getters and setters, each tied to a string
 * key constant, so callers read and write flags, cached response strings, credentials and settings
 * without touching the store directly. Every write goes through putBooleanPref or putStringPref,
 * which log the key and value through CrashlyticsLogger and then commit synchronously. Every read
 * goes through getBooleanPref or getStringPref with a default chosen per key. Affiliate objects
 * are stored as Gson JSON text, and simple ID lists as one comma-joined string. Because
 * migratePreferences can wipe the whole store, values written before it runs may be lost.
 */
package com.veltavo.discoverygo.auth;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.veltavo.discoverygo.AppConstant;
import com.veltavo.discoverygo.models.api.Affiliate;
import com.veltavo.discoverygo.util.CrashlyticsLogger;
import com.google.gson.Gson;

import java.net.URL;
import java.util.Arrays;

/**
 * A class that simplifies the saving and retrieving shared prefs, for easy access across the app
 */
public class AppPreferences {
	private static final String TAG = com.veltavo.discoverygo.util.CrashlyticsLogger.getTag(AppPreferences.class);
	private static final String FIRST_TIME_USER = "first_time_user";
	/**
	 * Besides its own getter, migratePreferences reads this key: a stored false marks an install
	 * that has launched before.
	 */
	private static final String FIRST_LAUNCH_AFTER_INSTALL = "first_launch_after_install";
	/**
	 * These public keys have no dedicated accessor in this class; they fit the key-taking methods
	 * setFlagTrue, isFlagSet, addToList and getStringList.
	 */
	public static final String APPBOY_GENRE_LIST = "appboy_genre_list_visited";
	public static final String APPBOY_CHANNELS_VISITED_LIST = "appboy_channels_visited";
	public static final String APPBOY_HAS_LOGGED_IN = "appboy_has_logged_in";
	public static final String APPBOY_FAVORITE_SHOWS_LIST = "appboy_list_favorite_shows";
	public static final String APPBOY_SHOWS_WATCHED_LIST = "appboy_list_shows_watched";
	public static final String APPBOY_VIDEOS_VIEWED = "app_boy_video_viewed";
	public static final String APPBOY_CLICKED_WATCH_LIVE = "appboy_clicked_watched_live";
	public static final String APPBOY_CLICKED_WATCH_LATER_EPISODE = "appboy_clicked_watch_later_episode";
	public static final String APPBOY_CLICKED_PROVIDER_NOT_LISTED = "appboy_clicked_provider_not_listed";
	public static final String APPBOY_CLICKED_SOCIAL_SHARE = "appboy_clicked_social_share";
	public static final String APPBOY_CLICKED_ADD_TO_FAVORITE_SHOW = "appboy_clicked_add_to_favorite_show";

	private static final String FRONTDOOR_DOMAIN = "frontdoor_domain";

	/**
	 * These keys hold raw response text exactly as passed in, with null as the read default.
	 */
	private static final String MYVIDEOS_PAGEABLE_WATCHLIST = "myvideos_pageable_watchlist";
	private static final String MYVIDEOS_FAVORITES = "myvideos_favorite";
	private static final String MYVIDEOS_WATCHED_VIDEOS = "myvideos_watched_videos";
	private static final String MYVIDEOS_CONTINUE_WATCHING = "myvideos_continue_watching";

	private static final String REFRESH_TOKEN = "refresh_token";
	public static final String DEVICE_ID = "device_id";
	private static final String LAST_LOGGED_IN_AFFILIATE = "last_logged_in_affiliate";
	private static final String GAUTH_AFFILIATE = "gauth_affiliate";
	private static final String USER_AUTHENTICATED = "user_did_authenticate";
	private static final String USER_AGENT_KEY = "user_agent";
	private static final String ADS_ENABLED = "ads_enabled";
	private static final String ADS_BUMPER_ENABLED = "ads_bumper_enabled";
	private static final String PUSH_NOTIFICATIONS_ENABLED = "push_notifications_enabled";
	private static final String STREAMING_OVER_CELLULAR_ENABLED = "streaming_over_cellular_enabled";
	private static final String STREAMING_OVER_CELLULAR_MESSAGE = "streaming_over_cellular_message";
	private static final String CACHED_NETWORK_CODES = "cached_network_codes";
	private static final String CHROMECAST_RECEIVER_ID = "chromecast_receiver_id";
	private static final String CHROMECAST_HAS_BEEN_SHOWCASED = "chromecast_has_been_showcased";
	private static final String CRASHLYTICS_ENABLED = "crashlytics_enabled";
	private static final String CLEAR_STORAGE_ON_LAUNCH = "dsc.hasClearedStorageOnLaunch.v1";
	/**
	 * This is the only key stored as an int, and only migratePreferences reads or writes it.
	 */
	private static final String SHARED_PREFERENCES_VERSION = "shared_preferences_version";
	/**
	 * The value is stored and returned as an opaque string; nothing here parses it or compares it
	 * to the clock.
	 */
	private static final String AUTH_EXPIRES_AT = "auth_session_ttl";
	private static final String FIRST_PLAYBACK = "first_playback";

	/**
	 * Gets the shared pref editor
	 */
	private static SharedPreferences.Editor getEditor(Context context) {
		// Each call fetches a fresh Editor, and each caller chains one change and a commit on it,
		// so writes from separate calls are never batched together.
		return PreferenceManager.getDefaultSharedPreferences(context).edit();
	}

	private static void putBooleanPref(Context context, @NonNull String pref, boolean value) {
		// Every boolean write is logged at error level with its key and value before the commit.
		com.veltavo.discoverygo.util.CrashlyticsLogger.logError(String.format("putBoolean(%s) = %s", pref, String.valueOf(value)));
		// commit() persists synchronously before returning, so a read right after sees the new
		// value; its success flag is not checked.
		getEditor(context).putBoolean(pref, value).commit();
	}

	private static boolean getBooleanPref(Context context, @NonNull String pref, boolean value) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		// The third argument is returned only when the key is absent; if the key holds a
		// non-boolean value, SharedPreferences throws ClassCastException instead.
		return prefs.getBoolean(pref, value);
	}

	private static void putStringPref(Context context, @NonNull String pref, String value) {
		// The refresh token is a credential and is kept out of the log
		String loggedValue = REFRESH_TOKEN.equals(pref) ? "<hidden>" : String.valueOf(value);
		// String.valueOf turns a null value into the text null in the log line rather than
		// failing.
		com.veltavo.discoverygo.util.CrashlyticsLogger.logError(String.format("putString(%s) = %s", pref, loggedValue));
		// Putting a null string removes the key, so a later read returns that getter's default.
		getEditor(context).putString(pref, value).commit();
	}

	private static String getStringPref(Context context, @NonNull String pref, String value) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		// The default is returned only for an absent key; a stored empty string comes back as it
		// is.
		return prefs.getString(pref, value);
	}

	public static void markChromecastShowcased(Context context) {
		putBooleanPref(context, CHROMECAST_HAS_BEEN_SHOWCASED, true);
	}

	public static boolean isChromecastShowcased(Context context) {
		// Defaults to false, and markChromecastShowcased only ever stores true, so once set it
		// stays set until the store is cleared.
		return getBooleanPref(context, CHROMECAST_HAS_BEEN_SHOWCASED, false);
	}

	public static void setNotFirstTimeUser(Context context) {
		putBooleanPref(context, FIRST_TIME_USER, false);
	}

	public static boolean isFirstTimeUser(Context context) {
		// Defaults to true, so a new or cleared store reports a first-time user until
		// setNotFirstTimeUser stores false.
		return getBooleanPref(context, FIRST_TIME_USER, true);
	}

	public static boolean isFirstPlayback(Context context) {
		return getBooleanPref(context, FIRST_PLAYBACK, true);
	}

	public static void setFirstPlayback(Context context, boolean isFirstPlayback) {
		putBooleanPref(context, FIRST_PLAYBACK, isFirstPlayback);
	}

	public static void setNotFirstLaunchAfterInstall(Context context) {
		putBooleanPref(context, FIRST_LAUNCH_AFTER_INSTALL, false);
	}

	public static boolean isFirstLaunchAfterInstall(Context context) {
		// Defaults to true; migratePreferences checks the same key to tell an existing install
		// from a fresh one.
		return getBooleanPref(context, FIRST_LAUNCH_AFTER_INSTALL, true);
	}

	/**
	 * Saves myvideos response to shared prefs
	 */
	public static void setPageableWatchlist(Context context, String myVideosResponse) {
		putStringPref(context, MYVIDEOS_PAGEABLE_WATCHLIST, myVideosResponse);
	}

	/**
	 * Saves myvideos response to shared prefs
	 */
	public static void setFavorites(Context context, String myVideosResponse) {
		putStringPref(context, MYVIDEOS_FAVORITES, myVideosResponse);
	}

	/**
	 * Returns myvideos favorites response object
	 */
	public static String getFavorites(Context context) {
		// Returns null when nothing has been cached under this key; the same holds for the other
		// cached response getters.
		return getStringPref(context, MYVIDEOS_FAVORITES, null);
	}

	/**
	 * Returns myvideos pageable watchlist response object
	 */
	public static String getPageableWatchlist(Context context) {
		return getStringPref(context, MYVIDEOS_PAGEABLE_WATCHLIST, null);
	}

	/**
	 * Saves myvideos response to shared prefs
	 */
	public static void setContinueWatching(Context context, String myVideosResponse) {
		putStringPref(context, MYVIDEOS_CONTINUE_WATCHING, myVideosResponse);
	}

	/**
	 * Returns myvideos continuewatching response object
	 */
	public static String getContinueWatching(Context context) {
		return getStringPref(context, MYVIDEOS_CONTINUE_WATCHING, null);
	}

	/**
	 * Saves myvideos response to shared prefs
	 */
	public static void setWatchedVideos(Context context, String myVideosResponse) {
		putStringPref(context, MYVIDEOS_WATCHED_VIDEOS, myVideosResponse);
	}

	/**
	 * Returns myvideos watched videos response object
	 */
	public static String getWatchedVideos(Context context) {
		return getStringPref(context, MYVIDEOS_WATCHED_VIDEOS, null);
	}

	public static void setRefreshToken(Context context, String refreshToken) {
		// The value is masked in the log line written by putStringPref; passing null removes the
		// stored token.
		putStringPref(context, REFRESH_TOKEN, refreshToken);
	}

	public static String getRefreshToken(Context context) {
		return getStringPref(context, REFRESH_TOKEN, null);
	}

	public static void setLastLoggedInAffiliate(Context context, Affiliate affiliate) {
		// Gson writes the Affiliate as JSON; a null affiliate becomes the text null, which reads
		// back as null.
		String affiliateJson = new Gson().toJson(affiliate, Affiliate.class);
		putStringPref(context, LAST_LOGGED_IN_AFFILIATE, affiliateJson);
	}

	public static Affiliate getLastLoggedInAffiliate(Context context) {
		String affiliateJson = getStringPref(context, LAST_LOGGED_IN_AFFILIATE, null);
		// Gson returns null for a null input string, so an absent key yields a null Affiliate
		// rather than an exception.
		return new Gson().fromJson(affiliateJson, Affiliate.class);
	}

	public static Affiliate getGauthAffiliate(Context context) {
		String affiliateJson = getStringPref(context, GAUTH_AFFILIATE, null);
		// Same JSON round trip as the last logged-in affiliate, under its own key.
		return new Gson().fromJson(affiliateJson, Affiliate.class);
	}

	public static void setGauthAffiliate(Context context, Affiliate affiliate) {
		String affiliateJson = new Gson().toJson(affiliate, Affiliate.class);
		putStringPref(context, GAUTH_AFFILIATE, affiliateJson);
	}
	public static boolean isUserAuthenticated(Context context) {
		// Defaults to false, so a cleared store reads as not authenticated.
		return getBooleanPref(context, USER_AUTHENTICATED, false);
	}

	public static void setUserAuthenticated(Context context, boolean isAuthenticated) {
		putBooleanPref(context, USER_AUTHENTICATED, isAuthenticated);
	}

	public static boolean isAdsBumperEnabled(Context context) {
		return getBooleanPref(context, ADS_BUMPER_ENABLED, true);
	}

	public static void setAdsBumperEnabled(Context context, boolean isAdsBumperEnabled) {
		putBooleanPref(context, ADS_BUMPER_ENABLED, isAdsBumperEnabled);
	}

	public static void setPushNotificationsEnabled(Context context, boolean isPushNotificationsEnabled) {
		putBooleanPref(context, PUSH_NOTIFICATIONS_ENABLED, isPushNotificationsEnabled);
	}

	public static boolean isPushNotificationsEnabled(Context context) {
		// Push notifications and cellular streaming both default to true, so they count as enabled
		// until a false is stored.
		return getBooleanPref(context, PUSH_NOTIFICATIONS_ENABLED, true);
	}

	public static void setStreamingOverCellularEnabled(Context context, boolean isStreamingOverCellularEnabled) {
		putBooleanPref(context, STREAMING_OVER_CELLULAR_ENABLED, isStreamingOverCellularEnabled);
	}

	public static boolean isStreamingOverCellularEnabled(Context context) {
		return getBooleanPref(context, STREAMING_OVER_CELLULAR_ENABLED, true);
	}

	public static boolean isStreamingOverCellularMessageShown(Context context) {
		// Defaults to false, and markStreamingOverCellularMessageShown only ever stores true.
		return getBooleanPref(context, STREAMING_OVER_CELLULAR_MESSAGE, false);
	}

	public static void markStreamingOverCellularMessageShown(Context context) {
		putBooleanPref(context, STREAMING_OVER_CELLULAR_MESSAGE, true);
	}

	public static void setCachedNetworkCodes(Context context, String networkCodes) {
		putStringPref(context, CACHED_NETWORK_CODES, networkCodes);
	}

	public static String getCachedNetworkCodes(Context context) {
		// All codes are kept together as one string, returned unparsed; null means none cached.
		return getStringPref(context, CACHED_NETWORK_CODES, null);
	}

	public static String getChromecastReceiverId(Context context) {
		String receiverId = getStringPref(context, CHROMECAST_RECEIVER_ID, "CAST_RECEIVER_APP_ID");
		// The default covers an absent key; a stored blank value such as a single space trims to
		// empty and gets the same default, so callers never receive null or blank.
		if (receiverId == null || (receiverId != null && TextUtils.isEmpty(receiverId.trim()))) {
			receiverId = "CAST_RECEIVER_APP_ID";
		}
		return receiverId;
	}

	public static void setChromecastReceiverId(Context context, String receiverId) {
		putStringPref(context, CHROMECAST_RECEIVER_ID, receiverId);
	}

	public static String getFrontdoorDomain(Context context) {
		String domain = getStringPref(context, FRONTDOOR_DOMAIN, null);
		// getTrimmedLength counts characters left after trimming, so an absent, empty or
		// whitespace-only domain all fall back to the built-in host, which has a trailing slash
		// and no scheme.
		if (domain == null || TextUtils.getTrimmedLength(domain) == 0) {
			domain = "api.videoservice.example/";
		}

		return domain; // Ensure non -null
	}

	public static void setAuthSessionTtl(Context context, String authExpiresAt) {
		putStringPref(context, AUTH_EXPIRES_AT, authExpiresAt);
	}

	public static String getAuthSessionTtl(Context context) {
		// Returns null when no value has been stored.
		return getStringPref(context, AUTH_EXPIRES_AT, null);
	}

	/**
	 * Builds the URL from AppConstant.API_FRONT_DOOR_URL, not from getFrontdoorDomain; a malformed
	 * constant is recorded through CrashlyticsLogger and null is returned, so callers must check
	 * for null.
	 */
	public static URL getApiUrl() {
		try {
			return new URL(AppConstant.API_FRONT_DOOR_URL);
		} catch (Exception ex) {
			ex.getMessage();
			CrashlyticsLogger.recordException(ex);
		}
		return null;
	}

	public static void setFlagTrue(Context context, String key) {
		putBooleanPref(context, key, true);
	}

	/**
	 * Keys set with setFlagTrue read true; any key never set reads false.
	 */
	public static boolean isFlagSet(Context context, String key) {
		return getBooleanPref(context, key, false);
	}

	/**
	 * Appends id to the comma-joined list under key and returns true, or returns false without
	 * writing when id is already present. Example: stored a,b with id c stores a,b,c; id b returns
	 * false. An id that itself contains a comma is split into separate entries on the next read.
	 */
	public static boolean addToList (Context c, String key, String id) {
		String[] list = getStringList(c, key);
		boolean exist = Arrays.asList(list).contains(id);
		if (!exist) {
			String list_str = TextUtils.join(",", list);
			// With nothing stored, getStringList yields one empty element, which joins to an empty
			// string, so the first id is stored alone rather than after a leading comma.
			if (list_str.length() == 0) {
				putStringPref(c, key, id);
			} else {
				putStringPref(c, key, list_str + "," + id);
			}
			return true;
		} else {
			return false;
		}
	}

	public static String[] getStringList (Context context, String key) {
		String list_str = getStringPref(context, key, "");
		// An empty input still splits into one element, so an unset key gives an array holding a
		// single empty string, never an empty array; trailing empty entries such as those from
		// a,b, are dropped.
		String[] list = list_str.split(",");
		return list;

	}

	/**
	 * Returns null until setDeviceId stores a value, and again after migratePreferences clears the
	 * store.
	 */
	public static String getDeviceId(Context context) {
		return getStringPref(context, DEVICE_ID, null);
	}

	public static void setDeviceId(Context context, String deviceId) {
		putStringPref(context, DEVICE_ID, deviceId);
	}

    public static void setUserAgent(Context ctx, String userAgent) {
        putStringPref(ctx, USER_AGENT_KEY, userAgent);
    }

    public static String getUserAgent(Context ctx) {
        return getStringPref(ctx, USER_AGENT_KEY, null);
    }

	/**
	 * A method to ensure all preferences are correctly set throughout app versions
	 */
	@SuppressLint("CommitPrefEdits")
	public static void migratePreferences(Context context) {
		// Get the current saved shared pref version
		int currentVersion = PreferenceManager.getDefaultSharedPreferences(context).getInt(SHARED_PREFERENCES_VERSION, 0);
		// An install that has already launched before counts as version 1
		if (currentVersion == 0 && !getBooleanPref(context, FIRST_LAUNCH_AFTER_INSTALL, true)) {
			// Example: no stored version, and the first-launch flag already false, means an
			// install that has run before; it is treated as version 1 and keeps its data.
			currentVersion = 1;
		}
		// Check for clearing all preferences
		boolean clearedPreferences = false;
		// Any version other than 1 reaches this branch, including a fresh install with no version
		// and the first-launch flag unset or true.
		if (currentVersion != 1) {
			// Erases every key in the default store, including the refresh token and device id,
			// and commits synchronously before the version is written.
			getEditor(context).clear().commit();
			currentVersion = 1;
			clearedPreferences = true;
		}
		// Set the new version
		if (clearedPreferences) {
			// The version is written only after a clear, so an install promoted to 1 only in
			// memory never stores it and repeats the first-launch check on each call.
			getEditor(context).putInt(SHARED_PREFERENCES_VERSION, currentVersion).commit();
		}
	}

}
