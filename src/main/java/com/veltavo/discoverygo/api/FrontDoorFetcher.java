/*
 * Keeps the app's API front door: one lazily created, process-wide instance holds the last
 * validated FrontDoor, looks up link hrefs by RelEnum for other fetchers, and supplies the URL the
 * front door is requested from.
 */
package com.veltavo.discoverygo.api;

import com.veltavo.discoverygo.BuildConfig;
import com.veltavo.discoverygo.api.base.BaseRequestClient;
import com.veltavo.discoverygo.auth.AppPreferences;
import com.veltavo.discoverygo.models.api.FrontDoor;
import com.veltavo.discoverygo.models.api.enums.RelEnum;
import com.veltavo.discoverygo.util.CrashlyticsLogger;

public class FrontDoorFetcher extends BaseRequestClient {

    private static volatile FrontDoorFetcher sInstance = null;

    String TAG = CrashlyticsLogger.getTag(getClass());

    FrontDoor mFrontDoor;

    public FrontDoorFetcher() {
        super(1);
    }

    public static FrontDoorFetcher getRequests() {
        // Double-checked locking: the volatile field lets threads that skip the lock see the fully
        // built instance.
        if (sInstance == null) {
            synchronized (FrontDoorFetcher.class) {
                if (sInstance == null) {
                    sInstance = new FrontDoorFetcher();
                }
            }
        }
        return sInstance;
    }

    public final String getLinkHref(RelEnum key) {
        // Null until a front door has been stored.
        return mFrontDoor != null ? mFrontDoor.getLinksHref(key) : null;
    }

    public static String getFrontDoorUrl() {
        String url = AppPreferences.getApiUrl().toString();
        return url != null ? url : BuildConfig.API_FRONT_DOOR_URL;
    }
}
