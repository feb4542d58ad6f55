/*
 * Passes a page of search results on to the loader's async worker unchanged, or an exception when
 * the page or its data is null, then counts down the worker's latch.
 */
package com.veltavo.discoverygo.api;

import com.android.volley.Response;
import com.veltavo.discoverygo.controls.network.PagedResponse;
import com.veltavo.discoverygo.models.api.SearchResults;

// Success listener for a page of search results.
final class SearchResultsSuccessListener implements Response.Listener<PagedResponse<SearchResults>> {
    final SearchResultsTask task;

    SearchResultsSuccessListener(SearchResultsTask task) {
        this.task = task;
    }

    @Override
    public final void onResponse(PagedResponse<SearchResults> response) {
        try {
            // A page whose data is null counts as a failure even if it carries a next URL.
            if (response == null || response.mResponseData == null) throw new Exception("Search results response is null");
            task.loader.mAsyncWorker.setData(response);
        } catch (Exception e) {
            task.loader.mAsyncWorker.setException(e);
        }
        task.loader.mAsyncWorker.mCountDownLatch.countDown();
    }
}
