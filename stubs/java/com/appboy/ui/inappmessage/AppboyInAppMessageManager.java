// Stand-in for the Braze/Appboy UI SDK's in-app message manager (not on Maven Central): only the
// members the app calls. No messages ever arrive; keeps no state beyond the registered activity
// and the custom listener.
package com.appboy.ui.inappmessage;

import android.app.Activity;

import com.appboy.ui.inappmessage.listeners.IInAppMessageManagerListener;

public class AppboyInAppMessageManager {
    private static final AppboyInAppMessageManager sInstance = new AppboyInAppMessageManager();

    private Activity mActivity;
    private IInAppMessageManagerListener mCustomListener;

    public static AppboyInAppMessageManager getInstance() {
        return sInstance;
    }

    public synchronized void registerInAppMessageManager(Activity activity) {
        mActivity = activity;
    }

    /** Unregisters only the activity that is registered. */
    public synchronized void unregisterInAppMessageManager(Activity activity) {
        if (mActivity == activity) {
            mActivity = null;
        }
    }

    public synchronized Activity getActivity() {
        return mActivity;
    }

    public synchronized void setCustomInAppMessageManagerListener(IInAppMessageManagerListener listener) {
        mCustomListener = listener;
    }
}
