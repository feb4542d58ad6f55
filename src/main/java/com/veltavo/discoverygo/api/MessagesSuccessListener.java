/*
 * Stores a messages answer both on the provider and in its async worker, or an exception if the
 * answer is null, then releases the worker's latch.
 */
package com.veltavo.discoverygo.api;

import com.android.volley.Response;
import com.veltavo.discoverygo.models.api.Messages;

// Success listener for the messages request: keeps the messages for ErrorMessageProvider.
final class MessagesSuccessListener implements Response.Listener<Messages> {
    final MessagesTask task;

    MessagesSuccessListener(MessagesTask task) {
        this.task = task;
    }

    @Override
    public final void onResponse(Messages messages) {
        try {
            if (messages == null) throw new Exception("Messages response is null");
            // Only a non-null answer replaces the provider's messages; on failure whatever was
            // there stays.
            task.provider.mMessages = messages;
            task.provider.mAsyncWorker.setData(messages);
        } catch (Exception e) {
            task.provider.mAsyncWorker.setException(e);
        }
        task.provider.mAsyncWorker.mCountDownLatch.countDown();
    }
}
