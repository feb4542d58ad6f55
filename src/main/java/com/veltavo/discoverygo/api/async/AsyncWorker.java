/*
 * Holds the state that one fetch shares between its AsyncWorkTask and the request listeners: the
 * current task, its WorkerResult and a CountDownLatch. prepareTask creates the result and latch,
 * so it must run before setData or setException; startTask pairs it with execution.
 */
package com.veltavo.discoverygo.api.async;

import com.veltavo.discoverygo.auth.AsyncTaskExecutor;
import com.veltavo.discoverygo.util.CrashlyticsLogger;

import java.util.concurrent.CountDownLatch;

public final class AsyncWorker<T> {

    private String TAG = CrashlyticsLogger.getTag(getClass());
    private AsyncWorkTask<T> mAsyncTask;
    public WorkerResult<T> mWorkerResult;
    public CountDownLatch mCountDownLatch;
    /**
     * How many countDown calls release each new latch; ContentFetcher passes 1.
     */
    private int mCountDownLatchSize;

    public AsyncWorker(int countDownLatchSize) {
        mCountDownLatchSize = countDownLatchSize;
    }

    public final void cancelTask() {
        if (mAsyncTask != null && !mAsyncTask.mIsFinished.get()) {
            CrashlyticsLogger.logInfo2("AsyncTask cancelled");
            // cancel(true) also interrupts the background thread, waking a task blocked on the
            // latch.
            mAsyncTask.cancel(true);
            mAsyncTask = null;
        }
    }

    public final void setException(Exception exception) {
        mWorkerResult.setException(exception);
    }

    public final void setData(T data) {
        mWorkerResult.setData(data);
    }

    public final void startTask(final AsyncWorkTask<T> task)
    {
        prepareTask(task);
        AsyncTaskExecutor.executeTask(task, true);
    }

    public final void prepareTask(final AsyncWorkTask<T> task) {
        CrashlyticsLogger.logInfo2("cancelling all previous tasks");
        cancelTask();
        CrashlyticsLogger.logInfo2("Executing getFrontdoor");
        mWorkerResult = new WorkerResult<>();
        mCountDownLatch = new CountDownLatch(mCountDownLatchSize);
        mAsyncTask = task;
    }
}
