/*
 * Holds one outcome, and each setter clears the other side, so mState tells success from failure;
 * a new result starts as a failure with a null exception.
 */
package com.veltavo.discoverygo.api.async;

public final class WorkerResult<T> {
    public boolean mState;
    T mData;
    Exception mException;

    public WorkerResult()
    {
        setException(null);
    }

    public final void setException(Exception exception)
    {
        mState = false;
        mException = exception;
        mData = null;
    }

    public final void setData(T data)
    {
        mState = true;
        mData = data;
        mException = null;
    }
}
