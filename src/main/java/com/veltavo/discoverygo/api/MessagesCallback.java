/*
 * Third step of the start chain. Once messages have loaded, it reads the settings link from the
 * front-door data and starts a SettingsTask on the settings manager's worker, with a
 * SettingsCallback to continue. Errors and cancellation end the chain by counting down the
 * initializer's latch that InitializationTask waits on.
 */
package com.veltavo.discoverygo.api;

import android.content.Context;

import com.veltavo.discoverygo.api.base.TaskCallback;
import com.veltavo.discoverygo.models.api.enums.RelEnum;
import com.veltavo.discoverygo.util.CrashlyticsLogger;

final class MessagesCallback implements TaskCallback {
    final FrontDoorCallback frontDoorCallback;

    MessagesCallback(FrontDoorCallback frontDoorCallback) {
        this.frontDoorCallback = frontDoorCallback;
    }

    @Override
    public final void onSuccess(Object dataItem) {
        SettingsManager settingsManager = SettingsManager.getRequests();
        Context context = frontDoorCallback.initializationTask.context;
        TaskCallback callback = new SettingsCallback(this);
        CrashlyticsLogger.logError("loadSettings");
        String settingsHref = FrontDoorFetcher.getRequests().getLinkHref(RelEnum.SETTINGS);
        // A missing settings link goes through the SettingsCallback's onError, which stores the
        // error and releases the latch as a failed request would.
        if (settingsHref == null) {
            callback.onError(new Exception("Settings Href is null from Front Door"));
            return;
        }
        settingsManager.mAsyncWorker.startTask(new SettingsTask(settingsManager, settingsManager.mAsyncWorker, callback, context, settingsHref));
    }

    @Override
    public final void onError(Exception error) {
        // The error is stored unless a result is already set. The count-down runs regardless, so the
        // initializer does not wait on a failed chain.
        if (!frontDoorCallback.initializationTask.appInitializer.mAsyncWorker.mWorkerResult.mState) {
            frontDoorCallback.initializationTask.appInitializer.mAsyncWorker.setException(error);
        }
        frontDoorCallback.initializationTask.appInitializer.mAsyncWorker.mCountDownLatch.countDown();
    }

    @Override
    public final void onCancelled() {
        // Cancellation stores no error; the latch is only released, so InitializationTask returns
        // whatever result was already set.
        frontDoorCallback.initializationTask.appInitializer.mAsyncWorker.mCountDownLatch.countDown();    }
}
