/*
 * Reports a failed messages request back to the MessagesTask that is waiting on the provider's
 * worker latch.
 */
package com.veltavo.discoverygo.api;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.veltavo.discoverygo.util.CrashlyticsLogger;

// Error listener for errors requesting messages.
final class MessagesErrorListener implements Response.ErrorListener {
    final MessagesTask task;

    MessagesErrorListener(MessagesTask task) {
        this.task = task;
    }

    @Override
    public final void onErrorResponse(VolleyError vError) {
        vError.getMessage();
        CrashlyticsLogger.recordException(vError);
        // Stored before the countDown so the thread released from await already sees the exception
        // when it builds its result.
        task.provider.mAsyncWorker.setException(vError);
        task.provider.mAsyncWorker.mCountDownLatch.countDown();
    }
}
