// Stand-in for the Braze/Appboy SDK (not on Maven Central): only the members the app calls.
// Sends nothing anywhere; keeps no state beyond the current user.
package com.appboy;

import android.app.Activity;
import android.content.Context;

import com.appboy.models.outgoing.AppboyProperties;

public class Appboy {
    private static Appboy sInstance;

    private AppboyUser mCurrentUser = new AppboyUser();

    public static synchronized Appboy getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new Appboy();
        }
        return sInstance;
    }

    public static void setCustomAppboyNotificationFactory(IAppboyNotificationFactory factory) {
    }

    /** Makes a new user current. */
    public synchronized void changeUser(String userId) {
        mCurrentUser = new AppboyUser();
    }

    public synchronized AppboyUser getCurrentUser() {
        return mCurrentUser;
    }

    public void openSession(Activity activity) {
    }

    public void closeSession(Activity activity) {
    }

    public void logCustomEvent(String eventName, AppboyProperties properties) {
    }
}
