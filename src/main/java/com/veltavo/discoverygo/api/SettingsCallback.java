/*
 * Fourth step of the start chain. It checks whether the loaded settings demand an app upgrade,
 * applies the event intervals to MediaAnalytics and asks NetworkManager to load networks with a
 * NetworkCallback. An upgrade requirement, an error or a cancel ends the chain by releasing the
 * initializer's latch.
 */
package com.veltavo.discoverygo.api;

import com.veltavo.discoverygo.tracking.MediaAnalytics;
import com.veltavo.discoverygo.api.base.TaskCallback;
import com.veltavo.discoverygo.models.api.Settings;

import java.util.concurrent.TimeUnit;

final class SettingsCallback implements TaskCallback {
    final MessagesCallback messagesCallback;

    SettingsCallback(MessagesCallback messagesCallback) {
        this.messagesCallback = messagesCallback;
    }

    @Override
    public final void onSuccess(Object dataItem) {
        Settings settings = (Settings) dataItem;

        // An upgrade requirement stores an error regardless of mState and stops before networks
        // load, so start-up reports failure.
        if (SettingsManager.getRequests().isSettingsUpgradeRequired()) {
            messagesCallback.frontDoorCallback.initializationTask.appInitializer.mAsyncWorker.setException(new Exception("Version upgrade required"));
            messagesCallback.frontDoorCallback.initializationTask.appInitializer.mAsyncWorker.mCountDownLatch.countDown();
            return;
        }

        // Intervals arrive in milliseconds and are stored as whole seconds, truncating: 2500 ms
        // becomes 2, and anything under 1000 ms becomes 0.
        MediaAnalytics.mDiscoveryEventsInterval = (int) TimeUnit.MILLISECONDS.toSeconds(settings.getEntries().getEvents().getBatchFrequencyInMs());
        MediaAnalytics.mDiscoveryEventsVideoPlaybackInterval = (int) TimeUnit.MILLISECONDS.toSeconds(settings.getEntries().getEvents().getPlaybackProgressFrequencyInMs());

        NetworkManager.getRequests().loadNetworks(messagesCallback.frontDoorCallback.initializationTask.context, new NetworkCallback(this));
    }

    @Override
    public final void onError(Exception error) {
        if (!messagesCallback.frontDoorCallback.initializationTask.appInitializer.mAsyncWorker.mWorkerResult.mState) {
            messagesCallback.frontDoorCallback.initializationTask.appInitializer.mAsyncWorker.setException(error);
        }
        messagesCallback.frontDoorCallback.initializationTask.appInitializer.mAsyncWorker.mCountDownLatch.countDown();
    }

    @Override
    public final void onCancelled() {
        messagesCallback.frontDoorCallback.initializationTask.appInitializer.mAsyncWorker.mCountDownLatch.countDown();
    }
}
