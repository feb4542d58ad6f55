package com.veltavo.discoverygo.util;

import android.os.Handler;
import android.os.Looper;
import android.util.Pair;

import java.util.ArrayList;
import java.util.List;

/**
 * Runs runnables at given uptimes on a thread of its own, started by the first post. Runnables
 * posted before that thread's looper and handler exist wait in mRunAfterCreated and are posted once
 * the handler is created.
 */
public final class DelayedRunnableQueue extends Thread {
    public final Object mHandlerCreatedLock = new Object();
    public final List<Pair<Runnable, Long>> mRunAfterCreated = new ArrayList<>();
    public Handler mHandler;

    public DelayedRunnableQueue() {
        super("DelayedRunnableQueue");
        setDaemon(true);
    }

    @Override
    public void run() {
        Looper.prepare();
        synchronized (mHandlerCreatedLock) {
            mHandler = new Handler(Looper.myLooper());
            for (Pair<Runnable, Long> waiting : mRunAfterCreated) {
                mHandler.postAtTime(waiting.first, waiting.second);
            }
            mRunAfterCreated.clear();
        }
        Looper.loop();
    }

    public void postAtTime(Runnable runnable, long uptimeMillis) {
        synchronized (mHandlerCreatedLock) {
            if (getState() == State.NEW) {
                start();
            }
            if (mHandler == null) {
                mRunAfterCreated.add(new Pair<>(runnable, uptimeMillis));
            } else {
                mHandler.postAtTime(runnable, uptimeMillis);
            }
        }
    }
}
