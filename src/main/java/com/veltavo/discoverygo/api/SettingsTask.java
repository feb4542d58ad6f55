/*
 * Runs on the manager's AsyncWorker. computeResult enqueues a settings request whose success and
 * error listeners count down the worker's latch. It waits for that latch, then returns the base
 * computeResult.
 */
package com.veltavo.discoverygo.api;

import android.content.Context;

import com.veltavo.discoverygo.api.async.AsyncWorkTask;
import com.veltavo.discoverygo.api.async.AsyncWorker;
import com.veltavo.discoverygo.api.async.WorkerResult;
import com.veltavo.discoverygo.api.base.TaskCallback;
import com.veltavo.discoverygo.controls.requests.ApiRequests;
import com.veltavo.discoverygo.models.api.Settings;
import com.veltavo.discoverygo.util.CrashlyticsLogger;

// An asynchronous callable to download, parse, and return the settings.
final class SettingsTask extends AsyncWorkTask {
    final Context context;
    final SettingsManager manager;
    final String settingsHref;

    SettingsTask(SettingsManager manager, AsyncWorker asyncWorker, TaskCallback<Settings> callback, Context context, String settingsHref) {
        super(asyncWorker, callback);
        this.manager = manager;
        this.context = context;
        this.settingsHref = settingsHref;
    }

    @Override
    public final WorkerResult<Settings> computeResult(Object... params) {
        // The listeners receive this task so they can reach manager.mAsyncWorker to store the
        // settings or the error.
        manager.addRequest(ApiRequests.getSettings(context, settingsHref, new SettingsSuccessListener(this), new SettingsErrorListener(this)));

        try {
            manager.mAsyncWorker.mCountDownLatch.await();
        }
        catch (InterruptedException e) {
            // On interrupt the flag is restored and the wait ends early, so the base result may be
            // built before either listener has stored anything.
            Thread.currentThread().interrupt();
            e.getMessage();
            CrashlyticsLogger.recordException(e);
        }

        return super.computeResult(params);
    }
}
