/*
 * Background task for one page of genres, used with a GenreFetcher whose worker and latch the
 * listeners report to. computeResult queues the page request for genresHref and waits on the latch
 * until GenresSuccessListener or GenresErrorListener has stored data or an exception. It then
 * returns the base class's result.
 */
package com.veltavo.discoverygo.api;

import android.content.Context;

import com.veltavo.discoverygo.api.async.AsyncWorker;
import com.veltavo.discoverygo.api.async.AsyncWorkTask;
import com.veltavo.discoverygo.api.async.WorkerResult;
import com.veltavo.discoverygo.api.base.TaskCallback;
import com.veltavo.discoverygo.controls.network.PagedResponse;
import com.veltavo.discoverygo.controls.requests.ApiRequests;
import com.veltavo.discoverygo.models.api.Genre;
import com.veltavo.discoverygo.util.CrashlyticsLogger;

import java.util.List;

public final class GenresTask extends AsyncWorkTask {

    final GenreFetcher fetcher;
    final Context context;
    /**
     * Passed to ApiRequests as given; this class does not check it for null.
     */
    final String genresHref;

    public GenresTask(GenreFetcher fetcher, AsyncWorker asyncWorker, TaskCallback callback, Context context, String genresHref) {
        super(asyncWorker, callback);
        this.fetcher = fetcher;
        this.context = context;
        this.genresHref = genresHref;
    }

    @Override
    public final Object doInBackground(Object[] params) {
        return computeResult(params);
    }

    @Override
    public final WorkerResult<PagedResponse<List<Genre>>> computeResult(Object... params) {
        fetcher.addRequest(ApiRequests.getGenresPage(
                context,
                genresHref,
                new GenresSuccessListener(this),
                new GenresErrorListener(this))
        );

        try {
            fetcher.mAsyncWorker.mCountDownLatch.await();
        } catch (InterruptedException e) {
            // An interrupt restores the flag and is logged, and the result is still built.
            Thread.currentThread().interrupt();
            e.getMessage();
            CrashlyticsLogger.recordException(e);
        }

        return super.computeResult(params);
    }
}
