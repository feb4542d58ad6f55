/*
 * Hands the welcome pages answer to the app initializer's async worker as a list, or stores an
 * exception when the array is null or empty; the latch is counted down after either outcome.
 */
package com.veltavo.discoverygo.api;

import com.android.volley.Response;
import com.veltavo.discoverygo.models.api.WelcomePages;

import java.util.Arrays;

// Success listener for the welcome pages request.
final class WelcomePagesSuccessListener implements Response.Listener<WelcomePages[]> {
    final WelcomePagesTask welcomePagesTask;

    WelcomePagesSuccessListener(WelcomePagesTask welcomePagesTask) {
        this.welcomePagesTask = welcomePagesTask;
    }

    @Override
    public final void onResponse(WelcomePages[] welcomePages) {
        try {
            if (welcomePages == null || welcomePages.length == 0) throw new Exception("Welcome pages response is null or empty");
            // Arrays.asList wraps the array as a fixed-size list backed by it, so the list cannot
            // grow or shrink.
            welcomePagesTask.appInitializer.mAsyncWorker.setData(Arrays.asList(welcomePages));
        } catch (Exception e) {
            welcomePagesTask.appInitializer.mAsyncWorker.setException(e);
        }
        welcomePagesTask.appInitializer.mAsyncWorker.mCountDownLatch.countDown();
    }
}
