/*
 * Keeps one static count of started activities: onActivityStarted adds one, onActivityStopped
 * takes one away, and isForeground reports whether any remain started. Because the field is
 * static, every instance shares the same count, and the other callbacks leave it untouched.
 */
package com.veltavo.discoverygo.util;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

/**
 * Counts the started activities, so the app knows whether it is in the foreground.
 */
public final class ActivityLifecycleTracker implements Application.ActivityLifecycleCallbacks {
    private static int sStartedActivities;

    public static boolean isForeground() {
        // When switching from activity A to B, B starts before A stops, so the count goes 1, 2, 1
        // and never reaches zero in between.
        return sStartedActivities > 0;
    }

    @Override
    public void onActivityStarted(Activity activity) {
        sStartedActivities++;
    }

    @Override
    public void onActivityStopped(Activity activity) {
        sStartedActivities--;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
