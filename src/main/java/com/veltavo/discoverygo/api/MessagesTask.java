/*
 * Runs on the provider's AsyncWorker. computeResult enqueues a messages request whose success and
 * error listeners both count down the worker's shared latch. It then blocks until one of them
 * does, and returns the base computeResult.
 */
package com.veltavo.discoverygo.api;

import android.content.Context;

import com.veltavo.discoverygo.api.async.AsyncWorkTask;
import com.veltavo.discoverygo.api.async.AsyncWorker;
import com.veltavo.discoverygo.api.async.WorkerResult;
import com.veltavo.discoverygo.api.base.TaskCallback;
import com.veltavo.discoverygo.controls.requests.ApiRequests;
import com.veltavo.discoverygo.models.api.Messages;
import com.veltavo.discoverygo.util.CrashlyticsLogger;

// An asynchronous callable to download, parse, and return the messages.
final class MessagesTask extends AsyncWorkTask {
    final Context context;
    final String messagesHref;
    final ErrorMessageProvider provider;

    MessagesTask(ErrorMessageProvider provider, AsyncWorker asyncWorker, TaskCallback<Messages> callback, Context context, String messagesHref) {
        super(asyncWorker, callback);
        this.provider = provider;
        this.context = context;
        this.messagesHref = messagesHref;
    }

    @Override
    public final WorkerResult<Messages> computeResult(Object... params) {
        // Both listeners receive this task so they can reach provider.mAsyncWorker to store data
        // or an exception before releasing the latch.
        provider.addRequest(ApiRequests.getMessages(context, messagesHref, new MessagesSuccessListener(this), new MessagesErrorListener(this)));

        try {
            provider.mAsyncWorker.mCountDownLatch.await();
        }
        catch (InterruptedException e) {
            // On interrupt the flag is restored and the wait is abandoned, so the base result may
            // be built before either listener has stored data or an exception.
            Thread.currentThread().interrupt();
            e.getMessage();
            CrashlyticsLogger.recordException(e);
        }

        return super.computeResult(params);
    }
}
