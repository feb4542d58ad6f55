/*
 * Reports a failed search-results request. It records the error, stores it as the loader worker's
 * exception, then counts down the latch that SearchResultsTask waits on.
 */
package com.veltavo.discoverygo.api;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.veltavo.discoverygo.util.CrashlyticsLogger;

final class SearchResultsErrorListener implements Response.ErrorListener {
    final SearchResultsTask task;

    SearchResultsErrorListener(SearchResultsTask task) {
        this.task = task;
    }

    @Override
    public final void onErrorResponse(VolleyError vError) {
        vError.getMessage();
        CrashlyticsLogger.recordException(vError);

        task.loader.mAsyncWorker.setException(vError);
        task.loader.mAsyncWorker.mCountDownLatch.countDown();
    }
}
