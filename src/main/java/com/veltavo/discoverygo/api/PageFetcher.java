/*
 * Loads page content for the app's screens (the featured page, support pages and editorial curated
 * lists), each on a background task from the fetcher's worker. Every public method follows one
 * pattern: it starts an anonymous AsyncWorkTask whose computeResult queues a Volley request and
 * then blocks on the worker's mCountDownLatch. The success listener validates and converts the
 * response and stores it with setData, or stores a failure with setException. The error listener
 * stores the Volley error, and both listeners then count the latch down. The curated and
 * watch-more methods take their hrefs from the FrontDoorFetcher singleton.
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
import com.veltavo.discoverygo.models.api.CollectionItem;
import com.veltavo.discoverygo.models.api.EditorialCollection;
import com.veltavo.discoverygo.models.api.SupportPage;
import com.veltavo.discoverygo.models.api.enums.RelEnum;
import com.veltavo.discoverygo.models.api.parsers.EditorialCollectionParser;
import com.veltavo.discoverygo.models.api.parsers.pages.FeaturedPageParser;
import com.veltavo.discoverygo.util.CrashlyticsLogger;
import com.google.gson.Gson;

import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public final class PageFetcher extends BaseRequestClient {

    private String TAG = CrashlyticsLogger.getTag(getClass());

    /**
     * Gets the Featured Page from the API
     *
     * @param context The Context the request is attached to
     * @param callback The callback for the request
     */
    public final void getFeaturedPageByHref2(final Context context, final String featuredPageHref, final TaskCallback<FeaturedPageParser> callback) {
        // The lookup and its href are logged before the null check, so a null href also leaves a
        // trace.
        CrashlyticsLogger.logError(String.format("getFeaturedPageByHref(%s)", featuredPageHref));
        // A null href is reported at once through onError and no task is started, so the latch is
        // never touched.
        if (featuredPageHref == null) {
            callback.onError(new Exception("Featured Page Href is null"));
            return;
        }

        mAsyncWorker.startTask(new AsyncWorkTask(mAsyncWorker, callback) {
            @Override
            public final Object doInBackground(Object[] params) {
                return computeResult(params);
            }

            @Override
            public final WorkerResult<FeaturedPageParser> computeResult(Object... params) {
                // The request yields a raw JSONArray, from which FeaturedPageParser exposes the
                // featured, recent, shortform, recommended and popular sections read below.
                PageFetcher.this.addRequest(ApiRequests.getSeasonsWithShowsByHref(context, featuredPageHref,
                        new Response.Listener<JSONArray>() {
                            @Override
                            public final void onResponse(JSONArray response) {
                                try {
                                    // An empty array fails before parsing, so the parser is only
                                    // built from at least one element.
                                    if (response == null || response.length() == 0)
                                        throw new Exception("Featured Page response is null or empty");

                                    FeaturedPageParser featuredPageParser = new FeaturedPageParser(response);

                                    // Featured, recent and shortform are required: if any of them
                                    // is null, has null items or has zero items, this throws and
                                    // the whole page is rejected.
                                    if (featuredPageParser.getFeatured() == null
                                            || featuredPageParser.getFeatured().getItems() == null
                                            || featuredPageParser.getFeatured().getItems().size() == 0)
                                        throw new Exception("Featured content is null");

                                    if (featuredPageParser.getRecent() == null
                                            || featuredPageParser.getRecent().getItems() == null
                                            || featuredPageParser.getRecent().getItems().size() == 0)
                                        throw new Exception("Recent content is null or empty");

                                    if (featuredPageParser.getShortform() == null
                                            || featuredPageParser.getShortform().getItems() == null
                                            || featuredPageParser.getShortform().getItems().size() == 0)
                                        throw new Exception("Shortform content is null or empty");

                                    // Recommended and popular are optional; when missing or empty
                                    // they are only logged at debug level and the page is still
                                    // accepted.
                                    if (featuredPageParser.getRecommended() == null
                                            || featuredPageParser.getRecommended().getItems() == null
                                            || featuredPageParser.getRecommended().getItems().size() == 0)
                                        CrashlyticsLogger.logDebug2("Recommended content is null or empty");

                                    if (featuredPageParser.getPopular() == null
                                            || featuredPageParser.getPopular().getItems() == null
                                            || featuredPageParser.getPopular().getItems().size() == 0)
                                        CrashlyticsLogger.logDebug2("Popular content is null or empty");

                                    // The stored data is a new parser built from the same
                                    // response, not the instance just validated.
                                    PageFetcher.this.mAsyncWorker.setData(new FeaturedPageParser(response));
                                } catch (Exception e) {
                                    // Any parse or validation failure, including the ones thrown
                                    // above, becomes the worker's exception in place of data.
                                    PageFetcher.this.mAsyncWorker.setException(e);
                                }
                                // Counted down on every path, so the waiting background code
                                // always resumes, whether the page was accepted or rejected.
                                PageFetcher.this.mAsyncWorker.mCountDownLatch.countDown();
                            }
                        }, new Response.ErrorListener() {
                            @Override
                            public final void onErrorResponse(VolleyError error) {
                                // Network and HTTP failures reported by Volley are stored as they
                                // are, without logging, before the latch is released.
                                PageFetcher.this.mAsyncWorker.setException(error);
                                PageFetcher.this.mAsyncWorker.mCountDownLatch.countDown();
                            }
                        }
                ));

                // An interrupt ends the wait without rethrowing, so computeResult continues with
                // the interrupt stored as the exception and the thread's flag restored.
                try {
                    PageFetcher.this.mAsyncWorker.mCountDownLatch.await();
                } catch (InterruptedException e) {
                    e.getMessage();
                    CrashlyticsLogger.recordException(e);
                    Thread.currentThread().interrupt();
                    PageFetcher.this.mAsyncWorker.setException(e);
                }

                return super.computeResult(params);
            }
        });
    }

    /**
     * Gets a Support Page from the API
     *
     * @param context The Context the request is attached to
     * @param callback The callback for the request
     */

    public final void getSupportPageByHref2(final Context context, final String supportPageHref, final TaskCallback<SupportPage> callback) {
        CrashlyticsLogger.logError(String.format("getSupportPageByHref(%s)", supportPageHref));

        // Same early exit as the featured page: a null href goes straight to onError with no task
        // or request.
        if (supportPageHref == null) {
            callback.onError(new Exception("Support Page Href is null"));
            return;
        }

        mAsyncWorker.startTask(new AsyncWorkTask(mAsyncWorker, callback) {
            @Override
            public final Object doInBackground(Object[] params) {
                return computeResult(params);
            }

            @Override
            public final WorkerResult<SupportPage> computeResult(Object... params) {
                // This listener receives a SupportPage array, and only its first element is
                // delivered.
                PageFetcher.this.addRequest(ApiRequests.getSupportPages(context, supportPageHref,
                        new Response.Listener<SupportPage[]>() {
                            @Override
                            public final void onResponse(SupportPage[] response) {
                                try {
                                    // Null and zero-length arrays are rejected alike; for a
                                    // two-element reply only response[0] becomes the data.
                                    if (response == null || response.length == 0) {
                                        throw new Exception("Support Page response is null or empty");
                                    }
                                    PageFetcher.this.mAsyncWorker.setData(response[0]);
                                } catch (Exception e) {
                                    PageFetcher.this.mAsyncWorker.setException(e);
                                }
                                // Outside the try block, so a rejected reply still releases the
                                // waiting task.
                                PageFetcher.this.mAsyncWorker.mCountDownLatch.countDown();
                            }
                        }, new Response.ErrorListener() {
                            @Override
                            public final void onErrorResponse(VolleyError error) {
                                // Unlike the featured-page error path, this one records the Volley
                                // error through CrashlyticsLogger before storing it.
                                error.getMessage();
                                CrashlyticsLogger.recordException(error);
                                PageFetcher.this.mAsyncWorker.setException(error);
                                PageFetcher.this.mAsyncWorker.mCountDownLatch.countDown();
                            }
                        }
                ));

                try {
                    // Blocks the task until one listener has stored its outcome; the latch orders
                    // those writes before super.computeResult runs.
                    PageFetcher.this.mAsyncWorker.mCountDownLatch.await();
                } catch (InterruptedException e) {
                    // Here the interrupt is only logged and the flag restored; unlike the
                    // featured-page wait, it is not stored with setException.
                    Thread.currentThread().interrupt();
                    e.getMessage();
                    CrashlyticsLogger.recordException(e);
                }

                return super.computeResult(params);
            }
        });
    }

    /**
     * Gets the curated list from the API
     *
     * @param callback The callback for the request
     */
    public final void getCuratedList(final Context context, final TaskCallback<EditorialCollectionParser> callback) {
        // Read once when this method is called, not when the task runs, so the front door must
        // already be loaded. Before that, getLinkHref returns null, and that null is what reaches
        // ApiRequests, since no href check is made here.
        final String curatedListHref = FrontDoorFetcher.getRequests().getLinkHref(RelEnum.COLLECTION_WITH_SLUG);

        mAsyncWorker.startTask(new AsyncWorkTask(mAsyncWorker, callback) {
            @Override
            public final Object doInBackground(Object[] params) {
                return computeResult(params);
            }

            @Override
            public final WorkerResult<EditorialCollectionParser> computeResult(Object... params) {
                PageFetcher.this.addRequest(ApiRequests.getCuratedLists(
                        context,
                        curatedListHref,
                        new Response.Listener<EditorialCollection[]>() {
                            @Override
                            public final void onResponse(EditorialCollection[] response) {
                                try {
                                    // A null or empty array fails; otherwise only the first
                                    // collection is used.
                                    if (response == null || response.length == 0)
                                        throw new Exception("curated list home Page response is null or empty");
                                    // Arrays.asList(response[0]) gives a one-element list holding
                                    // the first collection, so the JSON built next is an array of
                                    // exactly one object.
                                    List<EditorialCollection> editorialCollectionList = Arrays.asList(response[0]);
                                    Gson gson = new Gson();

                                    // The collection goes through Gson into JSON text and back
                                    // into a JSONArray, which is given to
                                    // EditorialCollectionParser; a JSONException from that step is
                                    // caught below.
                                    PageFetcher.this.mAsyncWorker.setData(new EditorialCollectionParser(new JSONArray(gson.toJson(editorialCollectionList))));

                                } catch (Exception e) {
                                    PageFetcher.this.mAsyncWorker.setException(e);
                                }
                                // Always reached, so success, rejection and conversion errors each
                                // release the latch once for this response.
                                PageFetcher.this.mAsyncWorker.mCountDownLatch.countDown();
                            }
                        }, new Response.ErrorListener() {
                            @Override
                            public final void onErrorResponse(VolleyError error) {
                                // Volley failures are stored without logging and release the latch
                                // like the success path.
                                PageFetcher.this.mAsyncWorker.setException(error);
                                PageFetcher.this.mAsyncWorker.mCountDownLatch.countDown();
                            }
                        }
                ));

                try {
                    PageFetcher.this.mAsyncWorker.mCountDownLatch.await();
                } catch (InterruptedException e) {
                    // Interrupt handling matches the support page: the flag is restored, the
                    // exception logged, the wait abandoned and the result still built.
                    Thread.currentThread().interrupt();
                    e.getMessage();
                    CrashlyticsLogger.recordException(e);
                }

                return super.computeResult(params);
            }
        });
    }

    /**
     * Gets the expanded curated list from the API
     *
     * @param callback The callback for the request
     */
    public final void getExpandedCuratedList(final Context context, final TaskCallback<EditorialCollectionParser> callback) {
        // Taken from the front door's EXPANDED_CURATED_LIST link at call time; it is null until
        // the front door has been stored.
        final String curatedListHref = FrontDoorFetcher.getRequests().getLinkHref(RelEnum.EXPANDED_CURATED_LIST);

        mAsyncWorker.startTask(new AsyncWorkTask(mAsyncWorker, callback) {
            @Override
            public final Object doInBackground(Object[] params) {
                return computeResult(params);
            }

            @Override
            public final WorkerResult<EditorialCollectionParser> computeResult(Object... params) {

                PageFetcher.this.addRequest(ApiRequests.getCuratedRows(
                        context,
                        curatedListHref,
                        new Response.Listener<EditorialCollection[]>() {
                            @Override
                            public final void onResponse(EditorialCollection[] response) {
                                try {
                                    // Besides this non-empty check, the cast that follows needs
                                    // the first collection to have a first item of type
                                    // CollectionItem. Null or empty items, or another element
                                    // type, throw there, and the catch stores that as the worker's
                                    // exception.
                                    if (response == null || response.length == 0)
                                        throw new Exception("curated list home Page response is null or empty");
                                    // list is for collection we only need 1st item
                                    CollectionItem editorialCollection = (CollectionItem) response[0].getItems().get(0);
                                    Gson gson = new Gson();
                                    // Only the CollectionItem's item field is serialized, and it
                                    // is parsed as a single JSONObject rather than an array, so
                                    // the parser here receives one object.
                                    PageFetcher.this.mAsyncWorker.setData(new EditorialCollectionParser(new JSONObject(gson.toJson(editorialCollection.item))));

                                } catch (Exception e) {
                                    PageFetcher.this.mAsyncWorker.setException(e);
                                }
                                // Released on every path, so the waiting task does not block past
                                // this response.
                                PageFetcher.this.mAsyncWorker.mCountDownLatch.countDown();
                            }
                        }, new Response.ErrorListener() {
                            @Override
                            public final void onErrorResponse(VolleyError error) {
                                // Same error path as the curated list: store the Volley error,
                                // then release the latch.
                                PageFetcher.this.mAsyncWorker.setException(error);
                                PageFetcher.this.mAsyncWorker.mCountDownLatch.countDown();
                            }
                        }
                ));

                try {
                    PageFetcher.this.mAsyncWorker.mCountDownLatch.await();
                } catch (InterruptedException e) {
                    // On interrupt the flag is restored and the wait ends without storing an
                    // exception.
                    Thread.currentThread().interrupt();
                    e.getMessage();
                    CrashlyticsLogger.recordException(e);
                }

                return super.computeResult(params);
            }
        });
    }

    /**
     * Gets the watch more list from the API
     *
     * @param callback The callback for the request
     */
    public final void getWatchMoreList(final Context context, final TaskCallback<EditorialCollectionParser> callback) {
        // Uses the same COLLECTION_WITH_SLUG link as getCuratedList, read at call time, and
        // converts the reply the same way; the two differ in the ApiRequests call they make.
        final String watchMoreListHref = FrontDoorFetcher.getRequests().getLinkHref(RelEnum.COLLECTION_WITH_SLUG);

        mAsyncWorker.startTask(new AsyncWorkTask(mAsyncWorker, callback) {
            @Override
            public final Object doInBackground(Object[] params) {
                return computeResult(params);
            }

            @Override
            public final WorkerResult<EditorialCollectionParser> computeResult(Object... params) {
                PageFetcher.this.addRequest(ApiRequests.getWatchMoreLists(
                        context,
                        watchMoreListHref,
                        new Response.Listener<EditorialCollection[]>() {
                            @Override
                            public final void onResponse(EditorialCollection[] response) {
                                try {
                                    // Null or empty replies fail with the watch-more message and
                                    // become the worker's exception.
                                    if (response == null || response.length == 0)
                                        throw new Exception("watch more page response is null or empty");
                                    // As in getCuratedList, only the first collection is wrapped;
                                    // for a three-collection reply the JSON array built next holds
                                    // one element.
                                    List<EditorialCollection> editorialCollectionList = Arrays.asList(response[0]);
                                    Gson gson = new Gson();

                                    // The Gson output is JSON text that JSONArray parses back
                                    // before it is handed to EditorialCollectionParser.
                                    PageFetcher.this.mAsyncWorker.setData(new EditorialCollectionParser(new JSONArray(gson.toJson(editorialCollectionList))));

                                } catch (Exception e) {
                                    PageFetcher.this.mAsyncWorker.setException(e);
                                }
                                // Always runs after the try, so the latch is released once for
                                // this response.
                                PageFetcher.this.mAsyncWorker.mCountDownLatch.countDown();
                            }
                        }, new Response.ErrorListener() {
                            @Override
                            public final void onErrorResponse(VolleyError error) {
                                // Stores the Volley error without logging and releases the latch.
                                PageFetcher.this.mAsyncWorker.setException(error);
                                PageFetcher.this.mAsyncWorker.mCountDownLatch.countDown();
                            }
                        }
                ));

                try {
                    // Waits on the same worker mCountDownLatch that every method of this class and
                    // its listeners use.
                    PageFetcher.this.mAsyncWorker.mCountDownLatch.await();
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                    e.getMessage();
                    CrashlyticsLogger.recordException(e);
                }

                // Built once the latch opens or the wait is interrupted; on interrupt no exception
                // is stored here.
                return super.computeResult(params);
            }
        });
    }
}
