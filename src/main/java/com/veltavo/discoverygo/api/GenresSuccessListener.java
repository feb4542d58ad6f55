/*
 * Turns a paged Genre array response into a PagedResponse of a list with the same next-page URL,
 * stores it as the worker's data, and always counts down the latch; null or empty input becomes
 * the stored exception.
 */
package com.veltavo.discoverygo.api;

import com.android.volley.Response;
import com.veltavo.discoverygo.controls.network.PagedResponse;
import com.veltavo.discoverygo.models.api.Genre;
import com.veltavo.discoverygo.util.CrashlyticsLogger;

import java.util.Arrays;
import java.util.List;

final class GenresSuccessListener implements Response.Listener<PagedResponse<Genre[]>> {

    final GenresTask task;

    GenresSuccessListener(GenresTask task) {
        this.task = task;
    }

    @Override
    public final void onResponse(PagedResponse<Genre[]> response) {
        try {
            if (response == null || response.mResponseData == null || response.mResponseData.length == 0) {
                throw new Exception("Genres response is null or empty");
            }

            // Arrays.asList wraps the array as a fixed-size list, so adding or removing genres
            // later throws.
            List<Genre> genreList = Arrays.asList(response.mResponseData);

            // The next URL is carried over unchanged, so a page of 4 genres yields a list of 4
            // plus the same link for paging.
            PagedResponse<List<Genre>> pagedResponse = new PagedResponse<List<Genre>>(genreList, response.mNextUrl);

            task.fetcher.mAsyncWorker.setData(pagedResponse);
        } catch (Exception e) {
            CrashlyticsLogger.logWarning("exception: " + e.getMessage());
            task.fetcher.mAsyncWorker.setException(e);
        }
        task.fetcher.mAsyncWorker.mCountDownLatch.countDown();
    }
}
