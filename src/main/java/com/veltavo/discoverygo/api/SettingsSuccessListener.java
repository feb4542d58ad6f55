/*
 * Keeps a settings answer on the manager and in its async worker, or an exception when it is null,
 * then releases the worker's latch.
 */
package com.veltavo.discoverygo.api;

import com.android.volley.Response;
import com.veltavo.discoverygo.models.api.Settings;

// Success listener for the settings request: keeps the settings on SettingsManager.
final class SettingsSuccessListener implements Response.Listener<Settings> {
    final SettingsTask task;

    SettingsSuccessListener(SettingsTask task) {
        this.task = task;
    }

    @Override
    public final void onResponse(Settings settings) {
        try {
            if (settings == null) throw new Exception("Settings response is null");
            // Only a non-null answer replaces the manager's settings; on failure whatever was
            // there stays.
            task.manager.mSettings = settings;
            task.manager.mAsyncWorker.setData(settings);
        } catch (Exception e) {
            task.manager.mAsyncWorker.setException(e);
        }
        task.manager.mAsyncWorker.mCountDownLatch.countDown();
    }
}
