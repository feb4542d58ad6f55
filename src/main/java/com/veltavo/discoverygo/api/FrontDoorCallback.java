/*
 * Continues the start chain after the front-door fetch. On success it reads the messages link from
 * the front-door data and starts a MessagesTask on the message provider's worker, with a
 * MessagesCallback that carries the chain on. Failure or cancellation ends the chain by counting
 * down the initializer's latch, which InitializationTask is blocked on.
 */
package com.veltavo.discoverygo.api;

import android.content.Context;

import com.veltavo.discoverygo.api.base.TaskCallback;
import com.veltavo.discoverygo.models.api.enums.RelEnum;

final class FrontDoorCallback implements TaskCallback {
    final InitializationTask initializationTask;

    FrontDoorCallback(InitializationTask initializationTask) {
        this.initializationTask = initializationTask;
    }

    @Override
    public final void onSuccess(Object dataItem) {
        ErrorMessageProvider messageProvider = ErrorMessageProvider.getRequests();
        Context context = initializationTask.context;
        TaskCallback callback = new MessagesCallback(this);
        String messagesHref = FrontDoorFetcher.getRequests().getLinkHref(RelEnum.MESSAGES);
        // A missing link is routed through the next callback's onError, so it ends the chain the
        // same way a failed request would.
        if (messagesHref == null) {
            callback.onError(new Exception("Messages Href is null from Front Door"));
            return;
        }
        messageProvider.mAsyncWorker.startTask(new MessagesTask(messageProvider, messageProvider.mAsyncWorker, callback, context, messagesHref));
    }

    @Override
    public final void onError(Exception error) {
        // The error is stored unless a result is already set. The latch is released in every case.
        if (!initializationTask.appInitializer.mAsyncWorker.mWorkerResult.mState) {
            initializationTask.appInitializer.mAsyncWorker.setException(error);
        }
        initializationTask.appInitializer.mAsyncWorker.mCountDownLatch.countDown();
    }

    @Override
    public final void onCancelled() {
        initializationTask.appInitializer.mAsyncWorker.mCountDownLatch.countDown();
    }
}
