// Stand-in for comScore's old static analytics API (vendor SDK, not on Maven Central): only the
// members the app calls; measures and sends nothing.
package com.comscore.analytics;

import android.content.Context;

public final class comScore {

    private comScore() {
    }

    public static void setAppContext(Context context) {
    }

    public static void setCustomerC2(String customerC2) {
    }

    public static void setPublisherSecret(String publisherSecret) {
    }

    public static void setAppName(String appName) {
    }

    public static void onEnterForeground() {
    }

    public static void onExitForeground() {
    }
}
