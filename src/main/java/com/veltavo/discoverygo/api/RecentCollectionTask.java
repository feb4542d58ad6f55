/*
 * Loads a page of a recent editorial collection on a background thread, using the content loader
 * to queue the request and as the owner of the worker whose latch this task waits on. A
 * RecentCollectionResponseListener built with this task handles the success path. The inline error
 * listener logs the failure, stores the Volley error on the loader's worker and counts its latch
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
import com.veltavo.discoverygo.models.api.EditorialCollection;
import com.veltavo.discoverygo.util.CrashlyticsLogger;

public final class RecentCollectionTask extends AsyncWorkTask {
    /**
     * Queues the request and owns the worker whose latch and result the listeners use; the
     * asyncWorker passed to the constructor goes only to the base class.
     */
    final ContentLoader contentLoader;
    final Context context;
    final String recentHref;

    public RecentCollectionTask(ContentLoader contentLoader,
                                AsyncWorker asyncWorker,
                                TaskCallback callback,
                                Context context,
                                String recentHref) {
        super(asyncWorker, callback);
        this.contentLoader = contentLoader;
        this.context = context;
        this.recentHref = recentHref;
    }

    @Override
    public final Object doInBackground(Object[] os) {
        return computeResult(os);
    }

    @Override
    public final WorkerResult<PagedResponse<EditorialCollection>> computeResult(Object... os) {
        contentLoader.addRequest(ApiRequests
                .getSeasonsWithShowsEmbedded(context,
                        recentHref,
                        new RecentCollectionResponseListener(this),
                        new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                CrashlyticsLogger.recordException(error);
                                contentLoader.mAsyncWorker.setException(error);
                                // Counted down after the error is stored, so the waiting thread
                                // sees the error when it wakes.
                                contentLoader.mAsyncWorker.mCountDownLatch.countDown();
                            }
                        }
                )
        );
        try {
            // An interruption is logged, kept on the thread and reported as the task's error.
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
