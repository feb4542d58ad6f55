package com.veltavo.discoverygo.api;

import com.a.a.p;
import com.a.a.u;
import com.veltavo.discoverygo.util.CrashlyticsLogger;

/**
 * Stores the request error on the category worker, then releases its latch so CategoryTask stops
 * waiting.
 */
final class CategoryErrorListener implements p.a_2 {
    final CategoryTask categoryTask;

    CategoryErrorListener(CategoryTask categoryTask) {
        this.categoryTask = categoryTask;
    }

    @Override
    public final void a(u error) {
        error.getMessage();
        CrashlyticsLogger.recordException(error);
        categoryTask.showLoader.mAsyncWorker.setException(error);
        categoryTask.showLoader.mAsyncWorker.mCountDownLatch.countDown();
    }
}
