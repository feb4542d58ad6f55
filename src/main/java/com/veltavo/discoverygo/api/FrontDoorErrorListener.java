/*
 * Handles a failed front-door request: it records the error, stores it as the fetcher's worker
 * exception, then counts down the latch that the waiting FrontDoorTask blocks on.
 */
package com.veltavo.discoverygo.api;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.veltavo.discoverygo.util.CrashlyticsLogger;

final class FrontDoorErrorListener implements Response.ErrorListener {

    final FrontDoorTask task;

    FrontDoorErrorListener(FrontDoorTask task) {
        this.task = task;
    }

    @Override
    public final void onErrorResponse(VolleyError error) {
        error.getMessage();
        CrashlyticsLogger.recordException(error);
        task.fetcher.mAsyncWorker.setException(error);
        task.fetcher.mAsyncWorker.mCountDownLatch.countDown();
    }
}
