package com.veltavo.discoverygo.api;

import com.a.a.p;
import com.a.a.u;
import com.veltavo.discoverygo.util.CrashlyticsLogger;

/**
 * Stores the request error on appInitializer's worker, then releases its latch so WelcomePagesTask
 * stops waiting.
 */
final class WelcomePagesErrorListener implements p.a_2 {
    final WelcomePagesTask welcomePagesTask;

    WelcomePagesErrorListener(WelcomePagesTask welcomePagesTask) {
        this.welcomePagesTask = welcomePagesTask;
    }

    @Override
    public final void a(u error) {
        error.getMessage();
        CrashlyticsLogger.recordException(error);
        welcomePagesTask.appInitializer.mAsyncWorker.setException(error);
        welcomePagesTask.appInitializer.mAsyncWorker.mCountDownLatch.countDown();
    }
}
