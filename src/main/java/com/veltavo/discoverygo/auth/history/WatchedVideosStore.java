/*
 * Keeps one shared, lazily created WatchedVideos collection, answers whether a given href is in
 * it, and saves it as JSON through GsonUtility into AppPreferences. getInstance creates the single
 * store with double-checked locking. getStoragePath returns the JSON string currently kept in
 * preferences.
 */
package com.veltavo.discoverygo.auth.history;

import android.content.Context;

import com.veltavo.ads.GsonUtility;
import com.veltavo.discoverygo.auth.AppPreferences;
import com.veltavo.discoverygo.models.watchedvideos.WatchedVideos;
import com.veltavo.discoverygo.util.CrashlyticsLogger;

public class WatchedVideosStore {
    private String TAG;
    private static volatile WatchedVideosStore sInstance;
    public WatchedVideos mWatchedVideos;

    public WatchedVideosStore() {
        TAG = CrashlyticsLogger.getTag(getClass());
    }

    /**
     * The volatile field plus the second null check inside the lock mean only one instance is ever
     * built, and other threads see it fully constructed.
     */
    public static WatchedVideosStore getInstance() {
        if (sInstance == null) {
            synchronized (WatchedVideosStore.class) {
                if (sInstance == null) {
                    sInstance = new WatchedVideosStore();
                }
            }
        }
        return sInstance;
    }

    /**
     * Creates an empty collection on first access, so isVideoWatched never works on null.
     */
    public final WatchedVideos getWatchedVideos() {
        if (mWatchedVideos == null) {
            mWatchedVideos = new WatchedVideos();
        }
        return mWatchedVideos;
    }

    public final boolean isVideoWatched(String href) {
        return getWatchedVideos().containsItem(href);
    }

    public static String getStoragePath(Context context) {
        return AppPreferences.getWatchedVideos(context);
    }

    /**
     * Serializes mWatchedVideos exactly as it stands at the time of the call.
     */
    public final void saveWatchedVideos(Context context) {
        AppPreferences.setWatchedVideos(context, GsonUtility.getGson().toJson(mWatchedVideos));
    }
}
