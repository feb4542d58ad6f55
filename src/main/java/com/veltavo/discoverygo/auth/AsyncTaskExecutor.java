/*
 * Starts AsyncTasks either on a thread pool held in a static field or on the platform's default
 * AsyncTask executor. When a task cannot be started, it logs the failure instead of throwing.
 */
package com.veltavo.discoverygo.auth;

import android.annotation.SuppressLint;
import android.os.AsyncTask;

import com.veltavo.discoverygo.util.CrashlyticsLogger;

import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class AsyncTaskExecutor {
    private static final int corePoolSize = Integer.MAX_VALUE;
    private static final int maxPoolSize = Integer.MAX_VALUE;
    private static final long keepAliveTime = 10000;

    private static final String TAG = AsyncTaskExecutor.class.getSimpleName();

    /**
     * Core and maximum size are both Integer.MAX_VALUE, so each submission starts a new thread,
     * even when others are idle, and the queue is practically never used. The static block below
     * lets idle threads end after 10000 ms.
     */
    private static Executor mExecutor = new ThreadPoolExecutor(corePoolSize, maxPoolSize, keepAliveTime, TimeUnit.MILLISECONDS,
            new LinkedBlockingQueue<Runnable>(Integer.MAX_VALUE));

    static {
        ((ThreadPoolExecutor) mExecutor).allowCoreThreadTimeOut(true);
    }

    @SuppressLint("NewApi")
    public static <P> void executeTask(AsyncTask<P, ?, ?> task, boolean async, P... params){
        try{
            if(async){
                task.executeOnExecutor(mExecutor, params);
            }
            else{
                task.execute(params);
            }
            CrashlyticsLogger.logDebug2( "executed");
        }
        catch (RejectedExecutionException | OutOfMemoryError  e){
            CrashlyticsLogger.logDebug2( "error could not execute " + e.getMessage());
            CrashlyticsLogger.logWarning("Could not execute task: " + e.getMessage());
        }
    }
}
