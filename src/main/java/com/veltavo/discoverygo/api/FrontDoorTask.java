/*
 * Background task that fetches the front door: it queues the Volley request with its success and
 * error listeners, blocks on the worker latch until one of them has stored data or an exception,
 * then lets the base class build the result.
 */
package com.veltavo.discoverygo.api;

import android.content.Context;

import com.veltavo.discoverygo.api.async.AsyncWorker;
import com.veltavo.discoverygo.api.async.AsyncWorkTask;
import com.veltavo.discoverygo.api.async.WorkerResult;
import com.veltavo.discoverygo.api.base.TaskCallback;
import com.veltavo.discoverygo.controls.requests.ApiRequests;
import com.veltavo.discoverygo.models.api.FrontDoor;
import com.veltavo.discoverygo.util.CrashlyticsLogger;

final class FrontDoorTask extends AsyncWorkTask {

    final FrontDoorFetcher fetcher;
    final Context context;

    FrontDoorTask(FrontDoorFetcher fetcher, AsyncWorker asyncWorker, TaskCallback callback, Context context) {
        super(asyncWorker, callback);
        this.fetcher = fetcher;
        this.context = context;
    }

    @Override
    public final Object doInBackground(Object[] params) {
        return computeResult(params);
    }

    @Override
    public final WorkerResult<FrontDoor> computeResult(Object... params) {
        fetcher.addRequest(ApiRequests.getFrontDoor(
                context,
                FrontDoorFetcher.getFrontDoorUrl(),
                new FrontDoorSuccessListener(this),
                new FrontDoorErrorListener(this))
        );

        try {
            CrashlyticsLogger.logInfo2("calling await");
            // Blocks until a listener counts down; each listener sets its outcome before counting
            // down, so that outcome is in place before super.computeResult runs.
            fetcher.mAsyncWorker.mCountDownLatch.await();
        } catch (InterruptedException e) {
            // On interrupt the flag is restored and the exception logged, but the result is still
            // built.
            Thread.currentThread().interrupt();
            e.getMessage();
            CrashlyticsLogger.recordException(e);
        }

        return super.computeResult(params);
    }
}
