/*
 * Handles a failed genres-page request by storing the error as the worker's exception and counting
 * down the latch so GenresTask stops waiting; nothing is logged.
 */
package com.veltavo.discoverygo.api;

import com.android.volley.Response;
import com.android.volley.VolleyError;

final class GenresErrorListener implements Response.ErrorListener {

    final GenresTask task;

    GenresErrorListener(GenresTask task) {
        this.task = task;
    }

    @Override
    public final void onErrorResponse(VolleyError error) {
        task.fetcher.mAsyncWorker.setException(error);
        task.fetcher.mAsyncWorker.mCountDownLatch.countDown();
    }
}
