/*
 * Loads show pages, show lists and video lists from API hrefs and delivers each result through a
 * TaskCallback. Each load method checks the href, then starts a task on this client's worker; the
 * task queues a request through addRequest and blocks on the worker's latch. The success listener
 * parses the response into the worker's data or exception, and the error listener logs and stores
 * the error. Both count the latch down, after which the task returns super.computeResult, the
 * result the listeners stored. Every task uses the same worker's latch and result.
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
import com.veltavo.discoverygo.models.api.Show;
import com.veltavo.discoverygo.models.api.Video;
import com.veltavo.discoverygo.models.api.parsers.pages.ShowPageParser;
import com.veltavo.discoverygo.util.CrashlyticsLogger;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;

public final class ShowLoader extends BaseRequestClient {
    private String TAG = CrashlyticsLogger.getTag(this.getClass());

    /**
     * Fetches an embedded show page and hands the listener a ShowPageParser built from the JSON
     * array; a null href fails at once on the calling thread without starting a task.
     */
    public final void loadShowPage(final Context context, final String showPageHref, final TaskCallback<ShowPageParser> listener) {
        CrashlyticsLogger.logError("getShowPageByHref");
        if (showPageHref == null) {
            listener.onError(new Exception("Show Page Href is null"));
        } else {
            mAsyncWorker.startTask(new AsyncWorkTask<ShowPageParser>(mAsyncWorker, listener) {
                @Override
                public final WorkerResult<ShowPageParser> computeResult(Object... params) {
                    // The request is queued on this client through addRequest; its listeners run
                    // later and report back only through the shared worker.
                    ShowLoader.this.addRequest(ApiRequests.getEmbeddedShowDetails(context, showPageHref, new Response.Listener() {
                        @Override
                        public final void onResponse(Object data) {
                            JSONArray response = (JSONArray) data;
                            try {
                                // A null or empty array reaches the listener as an error rather
                                // than as a parser, and any exception from the parser constructor
                                // is caught the same way.
                                if (response == null || response.length() == 0) {
                                    throw new Exception("Show Page response is null or empty");
                                }
                                ShowLoader.this.mAsyncWorker.setData(new ShowPageParser(response));
                            } catch (Exception ex) {
                                ShowLoader.this.mAsyncWorker.setException(ex);
                            }
                            // Counting down after both the success and failure branches is what
                            // releases the waiting task below; skipping it would leave the worker
                            // thread blocked.
                            ShowLoader.this.mAsyncWorker.mCountDownLatch.countDown();
                        }

                    }, new Response.ErrorListener() {
                        @Override
                        public final void onErrorResponse(VolleyError error) {
                            // Network errors are logged and stored as the task's exception before
                            // the latch is released.
                            error.getMessage();
                            CrashlyticsLogger.recordException(error);
                            ShowLoader.this.mAsyncWorker.setException(error);
                            ShowLoader.this.mAsyncWorker.mCountDownLatch.countDown();
                        }
                    }));

                    try {
                        // Blocks the worker thread until one of the two listeners counts down; an
                        // interrupt is logged, the flag restored, and the current stored result is
                        // returned.
                        ShowLoader.this.mAsyncWorker.mCountDownLatch.await();
                    } catch (InterruptedException e) {
                        Thread.currentThread().interrupt();
                        e.getMessage();
                        CrashlyticsLogger.recordException(e);
                    }
                    return super.computeResult(params);
                }
            });
        }
    }

    /**
     * Loads a list through loadShows and passes on only its first show. An empty page already
     * fails inside loadShows, and any exception from reading the list or from the listener's own
     * onSuccess is sent to listener.onError.
     */
    public final void loadSingleShow(final Context context, final String showHref, final TaskCallback<Show> listener) {
        CrashlyticsLogger.logError(String.format("getSingleShowByHref(%s)", showHref));
        loadShows(context, showHref, new TaskCallback<PagedResponse<List<Show>>>() {
            @Override
            public final void onSuccess(PagedResponse<List<Show>> response) {
                try {
                    listener.onSuccess(response.mResponseData.get(0));
                } catch (Exception ex) {
                    listener.onError(ex);
                }
            }

            @Override
            public final void onError(Exception ex) {
                listener.onError(ex);
            }

            @Override
            public final void onCancelled() {
                listener.onCancelled();
            }
        });
    }

    /**
     * Fetches one page of shows and wraps it as a list plus the next-page URL; a null href reports
     * an error right away without a task.
     */
    public final void loadShows(final Context context, final String showsHref, final TaskCallback<PagedResponse<List<Show>>> listener) {
        CrashlyticsLogger.logError(String.format("getShowsByHref(%s)", showsHref));
        if (showsHref == null) {
            listener.onError(new Exception("Shows Href is null"));
        } else {
            mAsyncWorker.startTask(new AsyncWorkTask<PagedResponse<List<Show>>>(mAsyncWorker, listener) {
                @Override
                public final WorkerResult<PagedResponse<List<Show>>> computeResult(Object... params) {
                    ShowLoader.this.addRequest(ApiRequests.getShowsPage(context, showsHref, new Response.Listener() {
                        @Override
                        public final void onResponse(Object data) {
                            PagedResponse<Show[]> response = (PagedResponse<Show[]>) data;
                            try {
                                // A missing or empty array becomes an error, so a successful
                                // result always holds at least one show and callers can read
                                // element 0.
                                if (response == null || response.mResponseData == null || response.mResponseData.length == 0) {
                                    throw new Exception("Shows response is null or empty");
                                }
                                // The array is copied into a new ArrayList so the delivered list
                                // can be resized, unlike the fixed-size view from Arrays.asList.
                                List<Show> showList = new ArrayList<>(Arrays.asList(response.mResponseData));
                                // mNextUrl is carried over unchanged from the raw response.
                                ShowLoader.this.mAsyncWorker.setData(new PagedResponse<>(showList, response.mNextUrl));
                            } catch (Exception ex) {
                                ShowLoader.this.mAsyncWorker.setException(ex);
                            }
                            ShowLoader.this.mAsyncWorker.mCountDownLatch.countDown();
                        }

                    }, new Response.ErrorListener() {
                        @Override
                        public final void onErrorResponse(VolleyError error) {
                            error.getMessage();
                            CrashlyticsLogger.recordException(error);
                            ShowLoader.this.mAsyncWorker.setException(error);
                            ShowLoader.this.mAsyncWorker.mCountDownLatch.countDown();
                        }
                    }));

                    try {
                        // Same wait as in loadShowPage: a listener's count-down releases this
                        // thread.
                        ShowLoader.this.mAsyncWorker.mCountDownLatch.await();
                    } catch (InterruptedException e) {
                        Thread.currentThread().interrupt();
                        e.getMessage();
                        CrashlyticsLogger.recordException(e);
                    }
                    return super.computeResult(params);
                }
            });
        }
    }

    /**
     * Same flow as loadShows, for videos: a null href fails at once, otherwise one page of videos
     * comes back as a resizable list with its next URL.
     */
    public final void loadVideos(final Context context, final String videosHref, final TaskCallback<PagedResponse<List<Video>>> listener) {
        CrashlyticsLogger.logError(String.format("getVideosByHref(%s)", videosHref));
        if (videosHref == null) {
            listener.onError(new Exception("Videos Href is null"));
        } else {
            mAsyncWorker.startTask(new AsyncWorkTask<PagedResponse<List<Video>>>(mAsyncWorker, listener) {
                @Override
                public final WorkerResult<PagedResponse<List<Video>>> computeResult(Object... params) {
                    ShowLoader.this.addRequest(ApiRequests.getVideosPage(context, videosHref, new Response.Listener() {
                        @Override
                        public final void onResponse(Object data) {
                            PagedResponse<Video[]> response = (PagedResponse<Video[]>) data;
                            try {
                                // Zero videos is reported through onError with this message rather
                                // than as an empty list.
                                if (response == null || response.mResponseData == null || response.mResponseData.length == 0) {
                                    throw new Exception("Videos response is null or empty");
                                }
                                List<Video> videosList = new ArrayList<>(Arrays.asList(response.mResponseData));
                                ShowLoader.this.mAsyncWorker.setData(new PagedResponse<>(videosList, response.mNextUrl));
                            } catch (Exception ex) {
                                ShowLoader.this.mAsyncWorker.setException(ex);
                            }
                            // Released in both branches so the waiting task resumes.
                            ShowLoader.this.mAsyncWorker.mCountDownLatch.countDown();
                        }

                    }, new Response.ErrorListener() {
                        @Override
                        public final void onErrorResponse(VolleyError error) {
                            error.getMessage();
                            CrashlyticsLogger.recordException(error);
                            // A network error is stored as the result; the latch is then released
                            // so the task returns it.
                            ShowLoader.this.mAsyncWorker.setException(error);
                            ShowLoader.this.mAsyncWorker.mCountDownLatch.countDown();
                        }
                    }));

                    try {
                        ShowLoader.this.mAsyncWorker.mCountDownLatch.await();
                    } catch (InterruptedException e) {
                        Thread.currentThread().interrupt();
                        e.getMessage();
                        CrashlyticsLogger.recordException(e);
                    }
                    return super.computeResult(params);
                }
            });
        }
    }
}
