/*
 * Loads a curated list page on a background thread, using the content loader both to queue the
 * request and as the holder of the worker whose latch this task waits on. A
 * CuratedlistResponseListener built with this task handles the success path. The inline error
 * listener logs the failure, stores the Volley error on the loader's worker and counts the latch
 * down. computeResult returns the base result once the latch opens or the wait is interrupted.
 */
package com.veltavo.discoverygo.api;

import android.content.Context;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.veltavo.discoverygo.controls.requests.ApiRequests;
import com.veltavo.discoverygo.controls.network.PagedResponse;
import com.veltavo.discoverygo.api.async.AsyncWorkTask;
import com.veltavo.discoverygo.api.async.AsyncWorker;
import com.veltavo.discoverygo.api.async.WorkerResult;
import com.veltavo.discoverygo.api.base.TaskCallback;
import com.veltavo.discoverygo.models.api.Curatedlist;
import com.veltavo.discoverygo.util.CrashlyticsLogger;

public final class CuratedlistTask extends AsyncWorkTask {
    /**
     * Queues the request and owns the worker whose latch and result the listeners use; the
     * asyncWorker passed to the constructor goes only to the base class.
     */
    final ContentLoader contentLoader;
    final Context context;
    final String curatedlistHref;

    public CuratedlistTask(ContentLoader contentLoader,
                           AsyncWorker asyncWorker,
                           TaskCallback callback,
                           Context context,
                           String curatedlistHref) {
        super(asyncWorker, callback);
        this.contentLoader = contentLoader;
        this.context = context;
        this.curatedlistHref = curatedlistHref;
    }

    @Override
    public final Object doInBackground(Object[] os) {
        return computeResult(os);
    }

    @Override
    public final WorkerResult<PagedResponse<Curatedlist>> computeResult(Object... os) {
        contentLoader.addRequest(ApiRequests
                .getSeasonsWithShowsEmbedded(context,
                        curatedlistHref,
                        new CuratedlistResponseListener(this),
                        new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                CrashlyticsLogger.recordException(error);
                                contentLoader.mAsyncWorker.setException(error);
                                // Counted down after the error is stored, so the waiting thread
                                // sees the error once it wakes.
                                contentLoader.mAsyncWorker.mCountDownLatch.countDown();
                            }
                        }
                )
        );
        try {
            // An interrupt is logged and stored as the error, and the thread's interrupt status is kept.
            contentLoader.mAsyncWorker.mCountDownLatch.await();
        } catch (InterruptedException e) {
            CrashlyticsLogger.recordException(e);
            // The stored error has the same VolleyError type the error listener stores.
            contentLoader.mAsyncWorker.setException(new VolleyError(e));
            Thread.currentThread().interrupt();
        }

        // Runs after the wait on every path, including an interrupted one.
        return super.computeResult(os);
    }

}
