/*
 * Final step of the start chain. On a successful network load it caches the network codes, marks
 * the initializer's result true, makes the first network current, flags the app as past splash,
 * then releases the latch and tells the task's listener. Errors and cancellation only store the
 * error (if no result is set yet) and release the latch.
 */
package com.veltavo.discoverygo.api;

import com.veltavo.discoverygo.DiscoveryApplication;
import com.veltavo.discoverygo.auth.AppPreferences;
import com.veltavo.discoverygo.api.base.TaskCallback;
import com.veltavo.discoverygo.models.api.Network;

import java.util.List;

final class NetworkCallback implements TaskCallback {
    final SettingsCallback settingsCallback;

    NetworkCallback(SettingsCallback settingsCallback) {
        this.settingsCallback = settingsCallback;
    }

    @Override
    public final void onSuccess(Object dataItem) {
        // The list is expected to hold at least one network, since the first one is made current
        // below.
        List<Network> networkList = (List<Network>) dataItem;

        AppPreferences.setCachedNetworkCodes(settingsCallback.messagesCallback.frontDoorCallback.initializationTask.context, NetworkManager.getRequests().getNetworkCodes());

        // mState is checked so that a result already stored, such as an earlier error, is not
        // overwritten.
        if (!settingsCallback.messagesCallback.frontDoorCallback.initializationTask.appInitializer.mAsyncWorker.mWorkerResult.mState) {
            settingsCallback.messagesCallback.frontDoorCallback.initializationTask.appInitializer.mAsyncWorker.setData(true);
        }

        //Set the first network as the current network
        NetworkManager.getRequests().setCurrentNetwork(networkList.get(0));

        // The start chain is complete: the other screens no longer send the user back to Splash.
        DiscoveryApplication.getInstance().mIsSplashInitialized = true;

        // The latch is released before the listener is called; in loadStartup that listener does
        // nothing.
        settingsCallback.messagesCallback.frontDoorCallback.initializationTask.appInitializer.mAsyncWorker.mCountDownLatch.countDown();
        settingsCallback.messagesCallback.frontDoorCallback.initializationTask.listener.onSuccess(true);
    }

    @Override
    public final void onError(Exception error) {
        if (!settingsCallback.messagesCallback.frontDoorCallback.initializationTask.appInitializer.mAsyncWorker.mWorkerResult.mState) {
            settingsCallback.messagesCallback.frontDoorCallback.initializationTask.appInitializer.mAsyncWorker.setException(error);
        }
        settingsCallback.messagesCallback.frontDoorCallback.initializationTask.appInitializer.mAsyncWorker.mCountDownLatch.countDown();
    }

    @Override
    public final void onCancelled() {
        settingsCallback.messagesCallback.frontDoorCallback.initializationTask.appInitializer.mAsyncWorker.mCountDownLatch.countDown();
    }
}
