/*
 * Starts background loads of paged content, either a popular editorial collection or a
 * more-episodes list, each addressed by an href. Each public method checks the href, reports a
 * null one straight to the callback, and otherwise starts an anonymous task on this client's
 * worker. That task queues a request and blocks on the worker's latch until a listener has parsed
 * the JSON array or recorded an error. It then returns the base class's computeResult. Data,
 * exception and latch for both kinds of load live on this client's mAsyncWorker.
 */
package com.veltavo.discoverygo.api;

import android.content.Context;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.veltavo.discoverygo.controls.requests.ApiRequests;
import com.veltavo.discoverygo.controls.network.PagedResponse;
import com.veltavo.discoverygo.api.async.AsyncWorkTask;
import com.veltavo.discoverygo.api.async.WorkerResult;
import com.veltavo.discoverygo.api.base.BaseRequestClient;
import com.veltavo.discoverygo.api.base.TaskCallback;
import com.veltavo.discoverygo.models.api.EditorialCollection;
import com.veltavo.discoverygo.models.api.Moreepisodes;
import com.veltavo.discoverygo.models.api.parsers.EditorialCollectionParser;
import com.veltavo.discoverygo.models.api.parsers.MoreepisodesParser;
import com.veltavo.discoverygo.util.CrashlyticsLogger;

import org.json.JSONArray;

/**
 * Request client that loads paged content collections.
 */
public final class ContentLoader extends BaseRequestClient {
    /**
     * Log tag derived from the runtime class.
     */
    private String TAG = CrashlyticsLogger.getTag(getClass());

    // ==================================================================================================================
    // PUBLIC METHODS
    // ==================================================================================================================

    public final void loadPopularCollection(final Context context, final String popularHref, TaskCallback<PagedResponse<EditorialCollection>> callback) {
        // A null href never reaches the worker: onError is called at once on the calling thread
        // and no task is started.
        if (popularHref != null) {
            mAsyncWorker.startTask(new AsyncWorkTask(mAsyncWorker, callback) {
                @Override
                public final Object doInBackground(Object[] os) {
                    return computeResult(os);
                }

                @Override
                public final WorkerResult<PagedResponse<EditorialCollection>> computeResult(Object... os) {
                    // The request is queued through this client, and both listeners report through
                    // ContentLoader.this.mAsyncWorker rather than through the task.
                    ContentLoader.this.addRequest(ApiRequests.getSeasonsWithShowsEmbedded(context, popularHref, new Response.Listener() {
                        @Override
                        public void onResponse(Object o) {
                            JSONArray response = (JSONArray) o;
                            try {
                                // A JSON array of length 0 is treated like a null response and
                                // ends as a stored exception, not as data.
                                if (response == null || response.length() == 0) {
                                    throw new Exception("Popular response is null or empty");
                                }
                                // Parsing sits inside the try. A parser exception, a null
                                // collection, or an exception while reading the pagination link
                                // all end as the worker's exception instead of escaping the
                                // listener.
                                EditorialCollectionParser parser = new EditorialCollectionParser(response);
                                EditorialCollection collection = parser.getCollection();
                                if (collection == null) {
                                    throw new Exception("Popular is null");
                                }
                                // The next-page link is read from the collection's embedded
                                // pagination and travels with the data in the PagedResponse.
                                ContentLoader.this.mAsyncWorker.setData(new PagedResponse<EditorialCollection>(collection, collection.getEmbedPagination().getNext()));
                            } catch (Exception e) {
                                ContentLoader.this.mAsyncWorker.setException(e);
                            }
                            // Reached on both the data and the exception path, after the value is
                            // stored, so the awaiting task always wakes and sees it.
                            ContentLoader.this.mAsyncWorker.mCountDownLatch.countDown();
                        }
                    }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            CrashlyticsLogger.recordException(error);
                            ContentLoader.this.mAsyncWorker.setException(error);
                            ContentLoader.this.mAsyncWorker.mCountDownLatch.countDown();
                        }
                    }));
                    try {
                        // Blocks the background thread until one listener counts down. An
                        // interrupt restores the thread's flag and is logged, and nothing is
                        // stored on the worker in that case.
                        ContentLoader.this.mAsyncWorker.mCountDownLatch.await();
                    } catch (InterruptedException e) {
                        Thread.currentThread().interrupt();
                        CrashlyticsLogger.recordException(e);
                    }

                    return super.computeResult(os);
                }

            });
        } else {
            callback.onError(new Exception("Popular Href is null"));
        }
    }

    public final void loadMoreEpisodes(final Context context, final String moreepisodesHref, TaskCallback<PagedResponse<Moreepisodes>> callback) {
        // The href is logged before the null check, so a null href is formatted as the text null.
        CrashlyticsLogger.logDebug2(String.format("getMoreepisodesByHref(%s)", moreepisodesHref));
        // As with the popular load, a null href goes straight to onError and no task is started.
        if (moreepisodesHref != null) {
            mAsyncWorker.startTask(new AsyncWorkTask(mAsyncWorker, callback) {
                @Override
                public final Object doInBackground(Object[] os) {
                    return computeResult(os);
                }

                @Override
                public final WorkerResult<PagedResponse<Moreepisodes>> computeResult(Object... os) {
                    ContentLoader.this.addRequest(ApiRequests.getFirstSeasonWithShow(context, moreepisodesHref, new Response.Listener() {
                        @Override
                        public void onResponse(Object o) {
                            JSONArray response = (JSONArray) o;
                            try {
                                // Same rule as the popular load: a null response or an empty array
                                // is a failure.
                                if (response == null || response.length() == 0) {
                                    throw new Exception("Moreepisodes response is null or empty");
                                }
                                // A parser exception, a null result or an exception from the
                                // pagination read is caught below and stored as the worker's
                                // exception.
                                MoreepisodesParser parser = new MoreepisodesParser(response);
                                Moreepisodes moreepisodes = parser.getMoreepisodes();
                                if (moreepisodes == null) {
                                    throw new Exception("Moreepisodes is null");
                                }
                                // The next link from the embedded pagination is paired with the
                                // parsed data for the following page request.
                                ContentLoader.this.mAsyncWorker.setData(new PagedResponse<Moreepisodes>(moreepisodes, moreepisodes.getEmbedPagination().getNext()));
                            } catch (Exception e) {
                                ContentLoader.this.mAsyncWorker.setException(e);
                            }
                            // Counted down only after data or exception is set, on either path, so
                            // the waiting thread sees the stored value.
                            ContentLoader.this.mAsyncWorker.mCountDownLatch.countDown();
                        }
                    }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            CrashlyticsLogger.recordException(error);
                            ContentLoader.this.mAsyncWorker.setException(error);
                            ContentLoader.this.mAsyncWorker.mCountDownLatch.countDown();
                        }
                    }));
                    try {
                        // Waits for the listener; an interrupt keeps the thread's flag, is logged,
                        // and leaves the worker unchanged.
                        ContentLoader.this.mAsyncWorker.mCountDownLatch.await();
                    } catch (InterruptedException e) {
                        Thread.currentThread().interrupt();
                        CrashlyticsLogger.recordException(e);
                    }

                    return super.computeResult(os);
                }

            });
        } else {
            callback.onError(new Exception("Moreepisodes Href is null"));
        }
    }
}
