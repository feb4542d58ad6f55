/*
 * Keeps one eagerly created comScore setup for the whole app. init passes the app context,
 * customer settings and app name to the comScore SDK and creates the streaming tag that stop ends;
 * stop does nothing before init.
 */
package com.veltavo.discoverygo.tracking;

import android.content.Context;

import com.comscore.analytics.comScore;
import com.comscore.streaming.StreamingTag;

public final class ComScoreTracker {

    private static ComScoreTracker mInstance = new ComScoreTracker();

    public StreamingTag mStreamingTag;

    private ComScoreTracker() {}

    public static ComScoreTracker getInstance() {
        return mInstance;
    }

    public final void init(Context context, String appName) {
        comScore.setAppContext(context);
        comScore.setCustomerC2("YOUR_COMSCORE_CUSTOMER_C2");
        comScore.setPublisherSecret("YOUR_COMSCORE_PUBLISHER_SECRET");
        comScore.setAppName(appName);
        mStreamingTag = new StreamingTag();
    }

    public final void stop() {
        if (mStreamingTag == null) {
            return;
        }
        mStreamingTag.stop();
    }
}
