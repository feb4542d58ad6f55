/*
 * Holds the loaded Settings on a lazily created shared instance and answers questions about them,
 * returning false or null while nothing is loaded.
 */
package com.veltavo.discoverygo.api;

import com.veltavo.discoverygo.api.base.BaseRequestClient;
import com.veltavo.discoverygo.models.api.Settings;
import com.veltavo.discoverygo.models.api.settings.Roadblock;
import com.veltavo.discoverygo.util.CrashlyticsLogger;

/**
 * Fetches settings from the Discovery API.
 */
public class SettingsManager extends BaseRequestClient {
    /**
     * Volatile for the double-checked locking in getRequests, so no thread sees a partly built
     * instance.
     */
    private static volatile SettingsManager sInstance;
    String TAG = CrashlyticsLogger.getTag(getClass());

    public Settings mSettings;

    public SettingsManager() {
        super(1);
    }

    public static SettingsManager getRequests() {
        if(sInstance == null) {
            synchronized (SettingsManager.class) {
                if(sInstance == null) {
                    sInstance = new SettingsManager();
                }
            }
        }
        return sInstance;
    }

    /*
    Check if settings require an upgrade
     */
    public final boolean isSettingsUpgradeRequired() {
        // False while settings are not loaded, so no upgrade is reported before the first fetch
        // has completed.
        return mSettings != null && mSettings.isUpgradeRequired();
    }

    public static Roadblock getRoadblock2() {
        // Checks each link of mSettings.getEntries().getFeatures().getRoadblock() in turn, so a
        // missing level at any depth gives null instead of a NullPointerException.
        if(getRequests() == null || getRequests().mSettings == null || getRequests().mSettings.getEntries() == null
                || getRequests().mSettings.getEntries().getFeatures() == null
                || getRequests().mSettings.getEntries().getFeatures().getRoadblock() == null) {
            return null;
        }
        return getRequests().mSettings.getEntries().getFeatures().getRoadblock();
    }

}
