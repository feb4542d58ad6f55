/*
 * Validates a front-door response, which must be non-null and carry a NETWORKS link, and only then
 * stores it on the fetcher and as the worker's data; a failed check becomes the worker's exception
 * instead.
 */
package com.veltavo.discoverygo.api;

import com.android.volley.Response;
import com.veltavo.discoverygo.models.api.FrontDoor;
import com.veltavo.discoverygo.models.api.enums.RelEnum;
import com.veltavo.discoverygo.util.CrashlyticsLogger;

final class FrontDoorSuccessListener implements Response.Listener<FrontDoor> {

    final FrontDoorTask task;

    FrontDoorSuccessListener(FrontDoorTask task) {
        this.task = task;
    }

    @Override
    public final void onResponse(FrontDoor frontDoor) {

        try {
            if (frontDoor == null) throw new Exception("FrontDoor response is null");
            if (frontDoor.getLinksHref(RelEnum.NETWORKS) == null) throw new Exception("FrontDoor Networks link is null");
            CrashlyticsLogger.logInfo2("success ");
            task.fetcher.mFrontDoor = frontDoor;
            task.fetcher.mAsyncWorker.setData(task.fetcher.mFrontDoor);
        } catch (Exception e) {
            task.fetcher.mAsyncWorker.setException(e);
        }
        // Runs on both paths, so the task awaiting the latch always wakes.
        task.fetcher.mAsyncWorker.mCountDownLatch.countDown();
    }
}
