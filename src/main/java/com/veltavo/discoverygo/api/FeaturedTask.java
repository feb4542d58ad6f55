/*
 * Loads a featured page on a background thread, using the content loader to queue the request and
 * as the owner of the worker whose latch this task blocks on. A FeaturedResponseListener given
 * this task handles the success path. The inline error listener logs the failure, stores the error
 * on the loader's worker and counts the latch down. computeResult then returns the base class
 * result.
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
import com.veltavo.discoverygo.models.api.Featured;
import com.veltavo.discoverygo.util.CrashlyticsLogger;

public final class FeaturedTask extends AsyncWorkTask {
    /**
     * Supplies the request queue and the worker whose latch and result slots the listeners use;
     * the constructor's asyncWorker goes only to the base class.
     */
    final ContentLoader contentLoader;
    final Context context;
    final String featuredHref;

    public FeaturedTask(ContentLoader contentLoader,
                        AsyncWorker asyncWorker,
                        TaskCallback callback,
                        Context context,
                        String featuredHref) {
        super(asyncWorker, callback);
        this.contentLoader = contentLoader;
        this.context = context;
        this.featuredHref = featuredHref;
    }

    @Override
    public final Object doInBackground(Object[] os) {
        return computeResult(os);
    }

    @Override
    public final WorkerResult<PagedResponse<Featured>> computeResult(Object... os) {
        contentLoader.addRequest(ApiRequests
                .getSeasonsWithShowsEmbedded(context,
                        featuredHref,
                        new FeaturedResponseListener(this),
                        new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                CrashlyticsLogger.recordException(error);
                                contentLoader.mAsyncWorker.setException(error);
                                // Counted down after the error is stored, so the awaiting thread
                                // sees it once released.
                                contentLoader.mAsyncWorker.mCountDownLatch.countDown();
                            }
                        }
                )
        );
        try {
            // On interrupt the thread's flag is restored and the exception logged, but no error is
            // stored on the worker, unlike the curated and recent tasks.
            contentLoader.mAsyncWorker.mCountDownLatch.await();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            CrashlyticsLogger.recordException(e);
        }

        // Reached on every path, after the wait ends or is interrupted.
        return super.computeResult(os);
    }

}
