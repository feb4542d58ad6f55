/*
 * Fetches one genre by href on a background task and passes the first element of the Genre array
 * response to the callback. A null href fails at once through callback.onError, and no task is
 * started. Otherwise the anonymous task queues the request and blocks on the fetcher's worker
 * latch. The Volley listeners store the genre or the error in the worker before counting the latch
 * down, and after that the base class builds the result.
 */
package com.veltavo.discoverygo.api;

import android.content.Context;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.veltavo.discoverygo.api.async.AsyncWorkTask;
import com.veltavo.discoverygo.api.async.WorkerResult;
import com.veltavo.discoverygo.api.base.BaseRequestClient;
import com.veltavo.discoverygo.api.base.TaskCallback;
import com.veltavo.discoverygo.controls.requests.ApiRequests;
import com.veltavo.discoverygo.models.api.Genre;
import com.veltavo.discoverygo.util.CrashlyticsLogger;

public final class GenreFetcher extends BaseRequestClient {

    private String TAG = CrashlyticsLogger.getTag(getClass());

    public final void getGenre(final Context context, final String genreHref, final TaskCallback<Genre> callback) {
        CrashlyticsLogger.logError("getGenre");

        // Checked on the calling thread, so the callback gets its error right away and no request
        // is queued.
        if (genreHref == null) {
            callback.onError(new Exception("Genre Href is null"));
            return;
        }

        mAsyncWorker.startTask(new AsyncWorkTask(mAsyncWorker, callback) {
            @Override
            public final Object doInBackground(Object[] params) {
                return computeResult(params);
            }

            @Override
            public final WorkerResult<Genre> computeResult(Object... params) {
                GenreFetcher.this.addRequest(ApiRequests.getGenres(context, genreHref, new Response.Listener<Genre[]>() {
                            @Override
                            public final void onResponse(Genre[] response) {
                                try {
                                    // An empty array is treated like null; only response[0] is
                                    // kept, so for three genres the other two are dropped.
                                    if (response == null || response.length == 0) throw new Exception("Genre response is null or empty");
                                    GenreFetcher.this.mAsyncWorker.setData(response[0]);
                                } catch (Exception e) {
                                    GenreFetcher.this.mAsyncWorker.setException(e);
                                }
                                // Outside the try, so a rejected response still releases the
                                // waiting task.
                                GenreFetcher.this.mAsyncWorker.mCountDownLatch.countDown();
                            }
                        }, new Response.ErrorListener() {
                            @Override
                            public final void onErrorResponse(VolleyError error) {
                                error.getMessage();
                                CrashlyticsLogger.recordException(error);
                                GenreFetcher.this.mAsyncWorker.setException(error);
                                GenreFetcher.this.mAsyncWorker.mCountDownLatch.countDown();
                            }
                        }
                ));

                try {
                    GenreFetcher.this.mAsyncWorker.mCountDownLatch.await();
                } catch (InterruptedException e) {
                    // An interrupt leaves the flag set and the code goes on to the base result.
                    Thread.currentThread().interrupt();
                    e.getMessage();
                    CrashlyticsLogger.recordException(e);
                }

                return super.computeResult(params);
            }
        });
    }
}
