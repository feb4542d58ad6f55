/*
 * Fetches one page of search results from searchResultsHref on the loader's AsyncWorker thread. It
 * blocks on the worker's latch until SearchResultsSuccessListener or SearchResultsErrorListener
 * counts it down, then returns the base computeResult.
 */
package com.veltavo.discoverygo.api;

import android.content.Context;

import com.veltavo.discoverygo.api.async.AsyncWorkTask;
import com.veltavo.discoverygo.api.async.AsyncWorker;
import com.veltavo.discoverygo.api.async.WorkerResult;
import com.veltavo.discoverygo.api.base.TaskCallback;
import com.veltavo.discoverygo.controls.network.PagedResponse;
import com.veltavo.discoverygo.controls.requests.ApiRequests;
import com.veltavo.discoverygo.models.api.SearchResults;
import com.veltavo.discoverygo.util.CrashlyticsLogger;

/**
 * An asynchronous callable to download, parse, and return search results
 * for the search query that we passed.
 */
public final class SearchResultsTask extends AsyncWorkTask {
    final Context context;
    final String searchResultsHref;
    final SearchResultsLoader loader;

    public SearchResultsTask(SearchResultsLoader loader, AsyncWorker asyncWorker, TaskCallback<PagedResponse<SearchResults>> callback, Context ctx, String searchResultsHref) {
        super(asyncWorker, callback);
        this.loader = loader;
        this.context = ctx;
        this.searchResultsHref = searchResultsHref;
    }

    @Override
    public final WorkerResult<PagedResponse<SearchResults>> computeResult(Object... ignore) {

        // The listeners get this task so they can reach loader.mAsyncWorker to store the page or
        // the error before counting down.
        loader.addRequest(ApiRequests.getSearchResultsPage(context, searchResultsHref, new SearchResultsSuccessListener(this), new SearchResultsErrorListener(this)));

        try {
            loader.mAsyncWorker.mCountDownLatch.await();
        }
        catch (InterruptedException e) {
            e.getMessage();
            CrashlyticsLogger.recordException(e);
            // The interrupt flag is restored after logging. The wait is abandoned, and the base
            // result is built from whatever the worker holds at that moment.
            Thread.currentThread().interrupt();
        }

        return super.computeResult(ignore);
    }
}
