package com.veltavo.discoverygo.api.base;

import com.a.a.n;
import com.a.a.o;
import com.veltavo.discoverygo.api.async.AsyncWorker;
import com.veltavo.discoverygo.auth.RequestManager;
import com.veltavo.discoverygo.util.CrashlyticsLogger;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseRequestClient {

    private String TAG = CrashlyticsLogger.getTag(getClass());
    public AsyncWorker mAsyncWorker;
    private List<n> mRequests;

    /**
     * countDownLatchSize is how many count-downs each task needs before its await returns. It must
     * match the number of requests a task issues.
     */
    public BaseRequestClient(int countDownLatchSize) {
        mAsyncWorker = new AsyncWorker(countDownLatchSize);
        mRequests = new ArrayList<>();
    }

    public BaseRequestClient() {
        this(1);
    }

    /**
     * This marks every queued request whose tag is the same object (==) as a tracked request's
     * tag. Equal but distinct tag objects do not match.
     */
    public void cancelRequests() {
        //clean up Request
        if (getRequests().size()>0) {
            for (n request : getRequests()) {
                CrashlyticsLogger.logInfo(String.format("%s - Request cancelled", request.mTag));
                // cancel every queued request that carries this request's tag
                RequestManager requestManager = RequestManager.getInstance();
                final Object[] tags = {request.mTag};
                o contentQueue = requestManager.mContentQueue;
                o.a_2 filter = new o.a_2() {
                    @Override
                    public boolean a(n queuedRequest) {
                        for (Object tag : tags) {
                            if (queuedRequest.mTag == tag) {
                                return true;
                            }
                        }
                        return false;
                    }
                };
                // The lock on mCurrentRequests is held while walking it so the collection is not
                // changed mid-iteration.
                synchronized (contentQueue.mCurrentRequests) {
                    for (n queuedRequest : contentQueue.mCurrentRequests) {
                        if (filter.a(queuedRequest)) {
                            queuedRequest.mCanceled = true;
                        }
                    }
                }
                request.mCanceled = true;
            }
            // The tracked list is dropped and recreated lazily by getRequests.
            mRequests = null;
        }

        //clean up AsyncTask
        mAsyncWorker.cancelTask();
    }

    private List<n> getRequests() {
        // This covers the null left by cancelRequests.
        if (mRequests ==null) {
            mRequests = new ArrayList<>();
        }
        return mRequests;
    }

    public final void addRequest(n request) {
        // The request is tracked locally before it is queued, so cancelRequests can always find
        // it.
        getRequests().add(request);
        RequestManager.getInstance().addRequest(request);
    }
}
