/*
 * Fetches one page of affiliates on a background thread and turns the asynchronous request into a
 * single blocking result. computeResult queues a request through the manager. It then waits on the
 * latch of the manager's worker until either the success or the error listener has stored data or
 * an exception on that worker and counted the latch down. Only then does it return the base
 * class's computeResult, so the outcome must already be on the worker when the latch opens.
 */
package com.veltavo.discoverygo.api;

import android.content.Context;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.veltavo.discoverygo.controls.requests.ApiRequests;
import com.veltavo.discoverygo.controls.network.PagedResponse;
import com.veltavo.discoverygo.api.async.AsyncWorkTask;
import com.veltavo.discoverygo.api.async.AsyncWorker;
import com.veltavo.discoverygo.api.async.WorkerResult;
import com.veltavo.discoverygo.api.base.TaskCallback;
import com.veltavo.discoverygo.models.api.Affiliate;
import com.veltavo.discoverygo.util.CrashlyticsLogger;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class AffiliatesTask extends AsyncWorkTask {
    /**
     * Queues the request and owns the worker whose latch and result slots the listeners write to;
     * the asyncWorker passed to the constructor goes only to the base class.
     */
    final SignedInAffiliateManager manager;
    final Context context;
    final String affiliatesHref;

    public AffiliatesTask(SignedInAffiliateManager manager,
                          AsyncWorker asyncWorker,
                          TaskCallback callback,
                          Context context,
                          String affiliatesHref) {
        super(asyncWorker, callback);
        this.manager = manager;
        this.context = context;
        this.affiliatesHref = affiliatesHref;
    }

    @Override
    public final Object doInBackground(Object[] os) {
        return computeResult(os);
    }

    @Override
    public final WorkerResult<PagedResponse<List<Affiliate>>> computeResult(Object... os) {
        manager.addRequest(
                ApiRequests.getAffiliatesPage(context, affiliatesHref,
                        new Response.Listener() {
                            @SuppressWarnings("unchecked")
                            @Override
                            public void onResponse(Object o) {
                                // The cast expects a PagedResponse whose data is an Affiliate
                                // array. A null response, null data or an array of length 0 all
                                // end as a stored exception, not as an empty page.
                                PagedResponse response = (PagedResponse) o;
                                try {
                                    if (response == null ||
                                            response.mResponseData == null ||
                                            ((Affiliate[]) response.mResponseData).length == 0) {
                                        throw new Exception("Affiliates response is null or empty");
                                    }
                                    // Arrays.asList gives a fixed-size view of the array, so it is
                                    // copied into an ArrayList. A page of three affiliates becomes
                                    // a three-element list paired with the page's next URL.
                                    List<Affiliate> data = new ArrayList<>(Arrays.asList((Affiliate[]) response.mResponseData));
                                    manager.mAsyncWorker.setData(new PagedResponse<List<Affiliate>>(data, response.mNextUrl));
                                } catch (Exception e) {
                                    manager.mAsyncWorker.setException(e);
                                }
                                // Runs on both the data and the exception path, after the value is
                                // stored, so the waiting thread always wakes and sees it.
                                manager.mAsyncWorker.mCountDownLatch.countDown();
                            }
                        },
                        new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                CrashlyticsLogger.recordException(error);
                                manager.mAsyncWorker.setException(error);
                                manager.mAsyncWorker.mCountDownLatch.countDown();
                            }
                        })
        );
        try {
            // Blocks until one listener counts down. On interrupt the thread's flag is restored
            // and the exception logged, but nothing is stored on the worker here.
            manager.mAsyncWorker.mCountDownLatch.await();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            CrashlyticsLogger.recordException(e);
        }

        return super.computeResult(os);
    }
}
