/*
 * Fetches pages of videos and live streams, and single video streams, from hrefs, and delivers
 * each outcome to a TaskCallback. Each fetch runs as one AsyncWorkTask on the inherited
 * mAsyncWorker. The task's background computeResult queues a Volley request through addRequest and
 * then blocks on the worker's latch. The request's listener stores data or an exception in the
 * worker's result and counts the latch down, after which the base computeResult checks that result
 * and the task's post-execute step hands it to the callback. Starting a fetch cancels an
 * unfinished earlier one on the same instance, and the single-item methods reuse the paged ones
 * and keep the first element.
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
import com.veltavo.discoverygo.controls.network.PagedResponse;
import com.veltavo.discoverygo.models.api.LiveStream;
import com.veltavo.discoverygo.models.api.Video;
import com.veltavo.discoverygo.models.api.VideoStream;
import com.veltavo.discoverygo.util.CrashlyticsLogger;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class ContentFetcher extends BaseRequestClient
{
    private String TAG = CrashlyticsLogger.getTag(getClass());

    public ContentFetcher()
    {
        // Latch size 1 means one countDown, from either the response listener or the error
        // listener, releases the background wait of each fetch.
        super(1);
    }

    /**
     * Attempts to load Video object
     * @param videosHref Videos href whose first Video object is returned.
     * @param listener Response listener, err, if response is empty/null
     */
    public final void getSingleVideoByHref2(final Context context,
                                            final String videosHref,
                                            final TaskCallback<Video> listener)
    {
        CrashlyticsLogger.logError(String.format("getSingleVideoByHref(%s)", videosHref));

        // Reuses the paged fetch, so a null href or an empty page reaches listener.onError through
        // the forwarding below; like any fetch, this cancels an unfinished earlier one on this
        // instance.
        getVideosByHref2(context, videosHref, new TaskCallback<PagedResponse<List<Video>>>() {

            @Override
            public void onSuccess(final PagedResponse<List<Video>> response) {
                try {
                    // A page built by getVideosByHref2 is never empty, so index 0 exists on
                    // success; the catch also turns an exception thrown by listener.onSuccess
                    // itself into a listener.onError call.
                    listener.onSuccess(response.mResponseData.get(0));
                }
                catch(Exception e) {
                    listener.onError(e);
                }
            }

            @Override
            public void onError(final Exception exception) {
                // Errors and cancellation pass through unchanged.
                listener.onError(exception);
            }

            @Override
            public void onCancelled() {
                listener.onCancelled();
            }
        });
    }

    /**
     * Attempts to load Videos PagedResponse
     * @param videosHref Videos href that returns a limited list of Video objects.
     * @param callback Response listener, err, if response is empty/null
     */
    public final void getVideosByHref2(final Context context,
                                       final String videosHref,
                                       final TaskCallback<PagedResponse<List<Video>>> callback)
    {
        CrashlyticsLogger.logError(String.format("getVideosByHref(%s)", videosHref));
        // A null href fails at once on the calling thread, with no task started and no earlier
        // task cancelled.
        if (videosHref == null) {
            callback.onError(new Exception("Videos Href is null"));
        } else {
            // startTask cancels any unfinished task on this worker, gives the worker a fresh
            // result and latch, then executes this task, whose computeResult runs on a background
            // thread.
            mAsyncWorker.startTask(new AsyncWorkTask(mAsyncWorker, callback) {
                @Override
                protected WorkerResult<PagedResponse<List<Video>>> computeResult(Object[] params) {
                    // The request is queued from the background thread; its listeners fill the
                    // worker's result and then release the latch this thread waits on below.
                    addRequest(ApiRequests.getVideosPage(context, videosHref, new Response.Listener<PagedResponse<Video[]>>() {
                        @Override
                        public void onResponse(PagedResponse<Video[]> response) {
                            try {
                                // An empty page counts as a failure, e.g. a zero-length array
                                // becomes an exception, so callers never receive an empty list
                                // through onSuccess.
                                if (response == null || response.mResponseData == null || response.mResponseData.length == 0) {
                                    throw new Exception("Videos response is null or empty");
                                }
                                // Arrays.asList is fixed-size and backed by the array, so it is
                                // copied into an ArrayList; mNextUrl is carried over unchanged
                                // into the new page.
                                final ArrayList<Video> videos = new ArrayList<>(Arrays.asList(response.mResponseData));
                                mAsyncWorker.setData(new PagedResponse<>(videos, response.mNextUrl));
                            } catch (Exception e) {
                                mAsyncWorker.setException(e);
                            }
                            // Counted down only after the result is set, whether data or
                            // exception, so the waiting thread sees that result when await
                            // returns; skipping it would leave the background thread blocked.
                            mAsyncWorker.mCountDownLatch.countDown();
                        }
                    }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            // VolleyError is an Exception, so it is stored as the failure without
                            // wrapping.
                            final Exception exception = error;
                            exception.getMessage();
                            CrashlyticsLogger.recordException(exception);
                            mAsyncWorker.setException(exception);
                            // Releases the wait on failure too; without it the task would never
                            // finish.
                            mAsyncWorker.mCountDownLatch.countDown();
                        }
                    }));

                    try {
                        // Blocks the background thread until one of the two listeners counts down.
                        mAsyncWorker.mCountDownLatch.await();
                    } catch (InterruptedException e) {
                        // Restores the interrupt flag cleared by the exception; cancelTask
                        // interrupts this thread with cancel(true), so isCancelled is true and the
                        // base check records a cancellation failure unless data was already set.
                        Thread.currentThread().interrupt();
                        e.getMessage();
                        CrashlyticsLogger.recordException(e);
                    }
                    // The base check turns success with null data into an error and returns the
                    // worker's shared result, which then goes to onPostExecute or onCancelled.
                    return super.computeResult(params);
                }
            });
        }
    }

    /**
     * Attempts to load LiveStream PagedResponse
     * @param liveStreamsHref LiveStreams href that returns a limited list of LiveStream objects.
     * @param callback Response listener, err, if response is empty/null
     */
    public final void getLiveStreamsByHref2(final Context context,
                                            final String liveStreamsHref,
                                            final TaskCallback<PagedResponse<List<LiveStream>>> callback)
    {
        CrashlyticsLogger.logError(String.format("getLiveStreamsByHref(%s)", liveStreamsHref));
        // Same flow as getVideosByHref2 but for LiveStream pages; a null href fails synchronously
        // without starting a task.
        if (liveStreamsHref == null) {
            callback.onError(new Exception("LiveStreams Href is null"));
        } else {
            mAsyncWorker.startTask(new AsyncWorkTask(mAsyncWorker, callback) {
                @Override
                protected WorkerResult<PagedResponse<List<LiveStream>>> computeResult(Object[] params) {
                    addRequest(ApiRequests.getLiveStreamsPage(context, liveStreamsHref, new Response.Listener<PagedResponse<LiveStream[]>>() {
                        @Override
                        public void onResponse(PagedResponse<LiveStream[]> response) {
                            try {
                                // Null or zero-length data is turned into an exception, so success
                                // always carries at least one LiveStream.
                                if (response == null || response.mResponseData == null || response.mResponseData.length == 0) {
                                    throw new Exception("LiveStreams response is null or empty");
                                }
                                // Copied out of the fixed-size Arrays.asList view so the delivered
                                // list is a plain ArrayList.
                                final ArrayList<LiveStream> liveStreams = new ArrayList<>(Arrays.asList(response.mResponseData));
                                mAsyncWorker.setData(new PagedResponse<>(liveStreams, response.mNextUrl));
                            } catch (Exception e) {
                                mAsyncWorker.setException(e);
                            }
                            // Must follow the set call in both branches so the awaiting thread
                            // reads the finished result.
                            mAsyncWorker.mCountDownLatch.countDown();
                        }
                    }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            final Exception exception = error;
                            exception.getMessage();
                            CrashlyticsLogger.recordException(exception);
                            mAsyncWorker.setException(exception);
                            // Releases the wait after a Volley failure.
                            mAsyncWorker.mCountDownLatch.countDown();
                        }
                    }));

                    try {
                        // Blocks the background thread until one of the listeners counts down.
                        mAsyncWorker.mCountDownLatch.await();
                    } catch (InterruptedException e) {
                        // Keeps the interrupt visible so the base check can report cancellation.
                        Thread.currentThread().interrupt();
                        e.getMessage();
                        CrashlyticsLogger.recordException(e);
                    }
                    // Validates and returns the worker's shared result.
                    return super.computeResult(params);
                }
            });
        }
    }

    /**
     * Attempts to load LiveStream object
     * @param liveStreamsHref LiveStreams href whose first LiveStream object is returned.
     * @param listener Response listener, err, if response is empty/null
     */
    public final void getSingleLiveStreamByHref2(final Context context,
                                                 final String liveStreamsHref,
                                                 final TaskCallback<LiveStream> listener)
    {
        CrashlyticsLogger.logError(String.format("getSingleLiveStreamByHref(%s)", liveStreamsHref));

        // Wraps getLiveStreamsByHref2 and keeps the first element; any page reaching onSuccess
        // here holds at least one item.
        getLiveStreamsByHref2(context, liveStreamsHref, new TaskCallback<PagedResponse<List<LiveStream>>>() {

            @Override
            public void onSuccess(PagedResponse<List<LiveStream>> response) {
                try {
                    // An exception from get(0) or from listener.onSuccess itself is routed to
                    // listener.onError.
                    listener.onSuccess(response.mResponseData.get(0));
                }
                catch(Exception e) {
                    listener.onError(e);
                }
            }

            @Override
            public void onError(Exception exception) {
                // Errors and cancellation pass through unchanged.
                listener.onError(exception);
            }

            @Override
            public void onCancelled() {
                listener.onCancelled();
            }
        });
    }

    /**
     * Attempts to load VideoStream object
     * @param videoStreamHref VideoStream href that returns a single VideoStream object.
     * @param callback response listener object, err, if response is null
     */
    public final void getVideoStreamByHref2(final Context context,
                                            final String videoStreamHref,
                                            final TaskCallback<VideoStream> callback)
    {
        CrashlyticsLogger.logError(String.format("getVideoStreamByHref(%s)", videoStreamHref));
        // A null href fails synchronously without starting a task.
        if (videoStreamHref == null) {
            callback.onError(new Exception("VideoStream Href is null"));
        } else {
            mAsyncWorker.startTask(new AsyncWorkTask(mAsyncWorker, callback) {
                @Override
                protected WorkerResult<VideoStream> computeResult(Object[] params) {
                    addRequest(ApiRequests.getVideoStream(context, videoStreamHref, new Response.Listener<VideoStream>() {
                        @Override
                        public void onResponse(VideoStream response) {
                            try {
                                // A single object rather than a page, so only a null response is
                                // rejected and there is no emptiness check.
                                if (response == null) {
                                    throw new Exception("VideoStream response is null");
                                }
                                // The response object itself becomes the data delivered to the
                                // callback.
                                mAsyncWorker.setData(response);
                            } catch (Exception e) {
                                mAsyncWorker.setException(e);
                            }
                            // Releases the wait once the result is set, on success and on a null
                            // response alike.
                            mAsyncWorker.mCountDownLatch.countDown();
                        }
                    }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            final Exception exception = error;
                            exception.getMessage();
                            CrashlyticsLogger.recordException(exception);
                            mAsyncWorker.setException(exception);
                            // Releases the wait after a Volley failure.
                            mAsyncWorker.mCountDownLatch.countDown();
                        }
                    }));

                    try {
                        // Blocks the background thread until one of the listeners counts down.
                        mAsyncWorker.mCountDownLatch.await();
                    } catch (InterruptedException e) {
                        // Restores the interrupt flag so isCancelled-based cancellation reporting
                        // still applies.
                        Thread.currentThread().interrupt();
                        e.getMessage();
                        CrashlyticsLogger.recordException(e);
                    }
                    // The base check rejects success with null data and returns the shared result.
                    return super.computeResult(params);
                }
            });
        }
    }
}
