/*
 * Reports a failed category request to the crash logger, stores the error as the show loader
 * worker's result and counts down that worker's latch so the waiting CategoryTask resumes.
 */
package com.veltavo.discoverygo.api;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.veltavo.discoverygo.util.CrashlyticsLogger;

final class CategoryErrorListener implements Response.ErrorListener {
    final CategoryTask categoryTask;

    CategoryErrorListener(CategoryTask categoryTask) {
        this.categoryTask = categoryTask;
    }

    @Override
    public final void onErrorResponse(VolleyError error) {
        error.getMessage();
        CrashlyticsLogger.recordException(error);
        categoryTask.showLoader.mAsyncWorker.setException(error);
        categoryTask.showLoader.mAsyncWorker.mCountDownLatch.countDown();
    }
}
