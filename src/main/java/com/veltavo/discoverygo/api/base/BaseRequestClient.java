/*
 * Base for API clients that track the Volley requests they queue and own one AsyncWorker for
 * running fetches. addRequest records each request and hands it to the RequestManager singleton.
 * cancelRequests cancels each tracked request and the queued requests sharing its tag, then
 * cancels the worker's unfinished task.
 */
package com.veltavo.discoverygo.api.base;

import com.android.volley.Request;
import com.veltavo.discoverygo.api.async.AsyncWorker;
import com.veltavo.discoverygo.auth.RequestManager;
import com.veltavo.discoverygo.util.CrashlyticsLogger;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseRequestClient {

    private String TAG = CrashlyticsLogger.getTag(getClass());
    public AsyncWorker mAsyncWorker;
    private List<Request> mRequests;

    /**
     * The size sets how many latch countdowns each fetch waits for.
     */
    public BaseRequestClient(int countDownLatchSize) {
        mAsyncWorker = new AsyncWorker(countDownLatchSize);
        mRequests = new ArrayList<>();
    }

    public BaseRequestClient() {
        this(1);
    }

    public void cancelRequests() {
        //clean up Request
        if (getRequests().size()>0) {
            for (Request request : getRequests()) {
                CrashlyticsLogger.logInfo2(String.format("%s - Request cancelled", request.getTag()));
                // cancel every queued request that carries this request's tag
                RequestManager requestManager = RequestManager.getInstance();
                final Object tag = request.getTag();
                // Tags are compared by reference, not with equals.
                requestManager.mContentQueue.cancelAll(queuedRequest -> queuedRequest.getTag() == tag);
                request.cancel();
            }
            // Dropped after cancelling; getRequests builds an empty list on the next add.
            mRequests = null;
        }

        //clean up AsyncTask
        mAsyncWorker.cancelTask();
    }

    private List<Request> getRequests() {
        if (mRequests ==null) {
            mRequests = new ArrayList<>();
        }
        return mRequests;
    }

    public final void addRequest(Request request) {
        // Tracked here so cancelRequests can cancel it later.
        getRequests().add(request);
        RequestManager.getInstance().addRequest(request);
    }
}
