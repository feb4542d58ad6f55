// Stand-in for the Braze/Appboy SDK (not on Maven Central): only the members the app calls.
// Sends nothing anywhere; keeps no state beyond the installed notification factory, the current
// user, the activity whose session is open and the custom events logged, in memory.
package com.appboy;

import android.app.Activity;
import android.content.Context;

import com.appboy.models.outgoing.AppboyProperties;

import java.util.ArrayList;
import java.util.List;

public class Appboy {
    private static Appboy sInstance;
    private static volatile IAppboyNotificationFactory sNotificationFactory;

    private AppboyUser mCurrentUser = new AppboyUser(null);
    private Activity mSessionActivity;
    private final List<String> mCustomEvents = new ArrayList<>();

    public static synchronized Appboy getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new Appboy();
        }
        return sInstance;
    }

    public static void setCustomAppboyNotificationFactory(IAppboyNotificationFactory factory) {
        sNotificationFactory = factory;
    }

    public static IAppboyNotificationFactory getCustomAppboyNotificationFactory() {
        return sNotificationFactory;
    }

    /** Makes the user with this id the current one; the same id keeps the current user. */
    public synchronized void changeUser(String userId) {
        if (userId != null && !userId.equals(mCurrentUser.getUserId())) {
            mCurrentUser = new AppboyUser(userId);
        }
    }

    public synchronized AppboyUser getCurrentUser() {
        return mCurrentUser;
    }

    public synchronized void openSession(Activity activity) {
        mSessionActivity = activity;
    }

    /** Closes the session only if this activity opened it. */
    public synchronized void closeSession(Activity activity) {
        if (mSessionActivity == activity) {
            mSessionActivity = null;
        }
    }

    /** Recorded as the event name and, after a space, its properties. */
    public synchronized void logCustomEvent(String eventName, AppboyProperties properties) {
        mCustomEvents.add(properties == null ? eventName : eventName + " " + properties.getProperties());
    }

    public synchronized List<String> getCustomEvents() {
        return new ArrayList<>(mCustomEvents);
    }

    public synchronized Activity getSessionActivity() {
        return mSessionActivity;
    }
}
