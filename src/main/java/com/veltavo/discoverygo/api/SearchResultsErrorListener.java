package com.veltavo.discoverygo.api;

import com.a.a.p;
import com.a.a.u;
import com.veltavo.discoverygo.util.CrashlyticsLogger;

final class SearchResultsErrorListener implements p.a_2 {
    final SearchResultsTask task;

    SearchResultsErrorListener(SearchResultsTask task) {
        this.task = task;
    }

    /**
     * Stores the error on the loader's worker before releasing the latch, so the waiting task sees
     * it.
     */
    @Override
    public final void a(u vError) {
        vError.getMessage();
        CrashlyticsLogger.recordException(vError);

        task.loader.mAsyncWorker.setException(vError);
        task.loader.mAsyncWorker.mCountDownLatch.countDown();
    }
}
