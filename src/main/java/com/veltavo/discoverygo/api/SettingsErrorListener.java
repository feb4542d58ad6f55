/*
 * Reports a failed settings request. It records the error, stores it as the manager worker's
 * exception, then counts down the latch SettingsTask is blocked on.
 */
package com.veltavo.discoverygo.api;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.veltavo.discoverygo.util.CrashlyticsLogger;

// Error listener for errors requesting settings.
final class SettingsErrorListener implements Response.ErrorListener {
    final SettingsTask task;

    SettingsErrorListener(SettingsTask task) {
        this.task = task;
    }

    @Override
    public final void onErrorResponse(VolleyError vError) {
        vError.getMessage();
        CrashlyticsLogger.recordException(vError);
        // Set before the countDown so the released thread sees the exception.
        task.manager.mAsyncWorker.setException(vError);
        task.manager.mAsyncWorker.mCountDownLatch.countDown();
    }
}
