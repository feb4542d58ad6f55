/*
 * Handles a failed welcome-pages request: it logs the error, stores it as the result on the
 * initializer's worker and counts that worker's latch down so WelcomePagesTask stops waiting.
 */
package com.veltavo.discoverygo.api;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.veltavo.discoverygo.util.CrashlyticsLogger;

final class WelcomePagesErrorListener implements Response.ErrorListener {
    final WelcomePagesTask welcomePagesTask;

    WelcomePagesErrorListener(WelcomePagesTask welcomePagesTask) {
        this.welcomePagesTask = welcomePagesTask;
    }

    @Override
    public final void onErrorResponse(VolleyError error) {
        error.getMessage();
        CrashlyticsLogger.recordException(error);
        welcomePagesTask.appInitializer.mAsyncWorker.setException(error);
        welcomePagesTask.appInitializer.mAsyncWorker.mCountDownLatch.countDown();
    }
}
