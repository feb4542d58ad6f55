/*
 * Fetches the welcome pages at the given href on the initializer's worker. It queues the request
 * on AppInitializer, blocks on that worker's latch until a listener counts it down, and returns
 * the result the listeners stored. It shares that latch and result with the start chain's
 * callbacks, which use the same initializer worker.
 */
package com.veltavo.discoverygo.api;

import android.content.Context;

import com.veltavo.discoverygo.controls.requests.ApiRequests;
import com.veltavo.discoverygo.api.async.AsyncWorker;
import com.veltavo.discoverygo.api.async.AsyncWorkTask;
import com.veltavo.discoverygo.api.async.WorkerResult;
import com.veltavo.discoverygo.api.base.TaskCallback;
import com.veltavo.discoverygo.models.api.WelcomePages;
import com.veltavo.discoverygo.util.CrashlyticsLogger;

import java.util.List;

public final class WelcomePagesTask extends AsyncWorkTask<List<WelcomePages>> {
    final AppInitializer appInitializer;
    final Context context;
    final String welcomePagesHref;

    public WelcomePagesTask(AppInitializer appInitializer, AsyncWorker worker, TaskCallback callback, Context context, String welcomePagesHref) {
        super(worker, callback);
        this.appInitializer = appInitializer;
        this.context = context;
        this.welcomePagesHref = welcomePagesHref;

    }

    @Override
    public final WorkerResult<List<WelcomePages>> computeResult(Object... params) {
        appInitializer.addRequest(ApiRequests.getWelcomePages(context, welcomePagesHref, new WelcomePagesSuccessListener(this), new WelcomePagesErrorListener(this)));
        try {
            CrashlyticsLogger.logDebug2("sitting at await and is stuck in black screen");
            // The wait has no timeout, so if neither listener counts down, this worker thread
            // stays blocked.
            appInitializer.mAsyncWorker.mCountDownLatch.await();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            e.getMessage();
            CrashlyticsLogger.recordException(e);
        }
        return super.computeResult(params);
    }
}
