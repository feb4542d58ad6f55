package com.veltavo.discoverygo.util;

import android.os.Handler;
import android.os.Looper;
import android.util.Pair;

import java.util.ArrayList;
import java.util.List;

/**
 * Runs runnables at given uptimes on the main thread. Runnables posted before the handler exists
 * wait in mRunAfterCreated and are posted once it is created.
 */
public final class DelayedRunnableQueue {
    public final Object mHandlerCreatedLock = new Object();
    public final List<Pair<Runnable, Long>> mRunAfterCreated = new ArrayList<>();
    public Handler mHandler;

    public void postAtTime(Runnable runnable, long uptimeMillis) {
        synchronized (mHandlerCreatedLock) {
            if (mHandler == null && Looper.getMainLooper() != null) {
                mHandler = new Handler(Looper.getMainLooper());
                for (Pair<Runnable, Long> waiting : mRunAfterCreated) {
                    mHandler.postAtTime(waiting.first, waiting.second);
                }
                mRunAfterCreated.clear();
            }
            if (mHandler == null) {
                mRunAfterCreated.add(new Pair<>(runnable, uptimeMillis));
            } else {
                mHandler.postAtTime(runnable, uptimeMillis);
            }
        }
    }
}
