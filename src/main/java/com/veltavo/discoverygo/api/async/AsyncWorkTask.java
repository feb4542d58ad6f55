/*
 * Runs a fetch as an Android AsyncTask and reports its WorkerResult to a TaskCallback at most
 * once. doInBackground calls computeResult, which subclasses override to do the work and then call
 * this base version to validate the result held by the AsyncWorker. Android then calls
 * onPostExecute, or onCancelled after a cancel, on the main thread, and mIsFinished lets only the
 * first of them notify the listener.
 */
package com.veltavo.discoverygo.api.async;

import android.os.AsyncTask;

import com.veltavo.discoverygo.api.base.TaskCallback;
import com.veltavo.discoverygo.util.CrashlyticsLogger;

import java.util.concurrent.atomic.AtomicBoolean;

public class AsyncWorkTask<T> extends AsyncTask {

    TaskCallback<T> mListener;
    AsyncWorker<T> mWorker;
    /**
     * Set by whichever of onCancelled or onPostExecute runs first; AsyncWorker.cancelTask also
     * reads it to skip tasks that already finished.
     */
    AtomicBoolean mIsFinished;
    private String TAG = CrashlyticsLogger.getTag(getClass());

    public AsyncWorkTask(final AsyncWorker<T> worker,
                         final TaskCallback<T> listener) {
        mListener = listener;
        mWorker = worker;
        mIsFinished = new AtomicBoolean(false);
    }

    @Override
    protected Object doInBackground(Object[] params) {
        return computeResult(params);
    }

    @Override
    protected void onCancelled(Object result) {
        final WorkerResult<T> castedResult = (WorkerResult<T>)result;
        CrashlyticsLogger.logInfo2(String.format("onCancelled(%s)", castedResult == null ? null : castedResult.mState));
        super.onCancelled(castedResult);
        if (!mIsFinished.getAndSet(true)) {
            CrashlyticsLogger.logInfo2("onCancelled");
            mListener.onCancelled();
        }
    }

    @Override
    protected void onPostExecute(Object result) {
        final WorkerResult<T> castedResult = (WorkerResult<T>)result;
        CrashlyticsLogger.logInfo2(String.format("onPostExecute(%s)", castedResult == null ? null : castedResult.mState));
        super.onPostExecute(castedResult);
        if (!mIsFinished.getAndSet(true)) {
            if (castedResult != null && castedResult.mState) {
                CrashlyticsLogger.logInfo2("onPostExecute.success");
                mListener.onSuccess(castedResult.mData);
            } else {
                // A null result is reported as an "Unknown error" exception.
                Exception exception = castedResult != null ? castedResult.mException : new Exception("Unknown error");
                CrashlyticsLogger.recordException(exception);
                mListener.onError(exception);
            }
        }
    }

    protected WorkerResult<T> computeResult(Object[] params) {

        // E.g. cancelled with no data set gives a cancellation exception, and success with null
        // data gives "Data is null"; a result already holding data survives cancellation.
        if (isCancelled() && !mWorker.mWorkerResult.mState) {
            mWorker.setException(new Exception(String.format("%s AsyncTask cancelled", TAG)));
        } else if (mWorker.mWorkerResult.mState && mWorker.mWorkerResult.mData == null) {
            mWorker.setException(new Exception("Data is null"));
        }
        return mWorker.mWorkerResult;
    }

}
