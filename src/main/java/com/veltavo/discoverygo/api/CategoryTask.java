/*
 * Fetches the categories at a given href on the show loader's worker thread. It queues one request
 * on the show loader, then blocks on that worker's latch until a listener counts it down;
 * CategoryErrorListener does so on failure. It then returns whatever result the listeners stored
 * on the worker.
 */
package com.veltavo.discoverygo.api;

import android.content.Context;

import com.veltavo.discoverygo.controls.requests.ApiRequests;
import com.veltavo.discoverygo.api.async.AsyncWorker;
import com.veltavo.discoverygo.api.async.AsyncWorkTask;
import com.veltavo.discoverygo.api.async.WorkerResult;
import com.veltavo.discoverygo.api.base.TaskCallback;
import com.veltavo.discoverygo.models.api.Category;
import com.veltavo.discoverygo.util.CrashlyticsLogger;

import java.util.List;

public final class CategoryTask extends AsyncWorkTask<List<Category>> {
    final ShowLoader showLoader;
    final Context context;
    final String categoryHref;

    public CategoryTask(ShowLoader showLoader, AsyncWorker worker, TaskCallback callback, Context context, String categoryHref) {
        super(worker, callback);
        this.showLoader = showLoader;
        this.context = context;
        this.categoryHref = categoryHref;
    }

    @Override
    public final WorkerResult<List<Category>> computeResult(Object... params) {
        showLoader.addRequest(ApiRequests.getCategories(context, categoryHref, new CategorySuccessListener(this), new CategoryErrorListener(this)));

        try {
            // An interrupt is logged and the thread's interrupt flag restored; the method then
            // returns whatever the listeners have stored so far.
            showLoader.mAsyncWorker.mCountDownLatch.await();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            e.getMessage();
            CrashlyticsLogger.recordException(e);
        }
        return super.computeResult(params);
    }
}
