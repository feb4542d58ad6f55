package com.veltavo.discoverygo.api;

import com.a.a.p;
import com.a.a.u;

final class GenresErrorListener implements p.a_2 {

    final GenresTask task;

    GenresErrorListener(GenresTask task) {
        this.task = task;
    }

    /**
     * Stores the error without recording it, then releases the waiting GenresTask.
     */
    @Override
    public final void a(u error) {
        task.fetcher.mAsyncWorker.setException(error);
        task.fetcher.mAsyncWorker.mCountDownLatch.countDown();
    }
}
