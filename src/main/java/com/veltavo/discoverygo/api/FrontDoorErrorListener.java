package com.veltavo.discoverygo.api;

import com.a.a.p;
import com.a.a.u;
import com.veltavo.discoverygo.util.CrashlyticsLogger;

final class FrontDoorErrorListener implements p.a_2 {

    final FrontDoorTask task;

    FrontDoorErrorListener(FrontDoorTask task) {
        this.task = task;
    }

    /**
     * Records and stores the error, then releases the latch so the waiting task resumes with the
     * failure.
     */
    @Override
    public final void a(u error) {
        error.getMessage();
        CrashlyticsLogger.recordException(error);
        task.fetcher.mAsyncWorker.setException(error);
        task.fetcher.mAsyncWorker.mCountDownLatch.countDown();
    }
}
