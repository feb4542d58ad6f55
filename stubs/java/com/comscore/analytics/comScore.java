// Stand-in for comScore's old static analytics API (vendor SDK, not on Maven Central): only the
// members the app calls. Sends nothing; keeps no state beyond the settings given and whether the
// app is in the foreground.
package com.comscore.analytics;

import android.content.Context;

public final class comScore {
    private static Context sAppContext;
    private static String sCustomerC2;
    private static String sPublisherSecret;
    private static String sAppName;
    private static boolean sInForeground;

    private comScore() {
    }

    public static synchronized void setAppContext(Context context) {
        sAppContext = context == null ? null : context.getApplicationContext();
    }

    public static synchronized void setCustomerC2(String customerC2) {
        sCustomerC2 = customerC2;
    }

    public static synchronized void setPublisherSecret(String publisherSecret) {
        sPublisherSecret = publisherSecret;
    }

    public static synchronized void setAppName(String appName) {
        sAppName = appName;
    }

    public static synchronized void onEnterForeground() {
        sInForeground = true;
    }

    public static synchronized void onExitForeground() {
        sInForeground = false;
    }

    public static synchronized boolean isInForeground() {
        return sInForeground;
    }
}
