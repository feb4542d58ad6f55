/*
 * Runs the app's start-up work on the initializer's worker thread, then waits for the network
 * chain to finish. It first touches the My Videos and watched-videos singletons, restores watched
 * videos from the JSON the store returns, initialises analytics and records the advertising ID
 * when ad tracking is not limited. It then launches a FrontDoorTask whose FrontDoorCallback leads
 * through the messages, settings and networks callbacks. Each of those ends by counting down the
 * initializer's latch, which this task blocks on before returning the stored result.
 */
package com.veltavo.discoverygo.api;

import android.content.Context;

import com.veltavo.ads.GsonUtility;
import com.veltavo.desgo.R;
import com.veltavo.discoverygo.DiscoveryApplication;
import com.veltavo.discoverygo.auth.AsyncTaskExecutor;
import com.veltavo.discoverygo.continuewatching.MyVideosManager;
import com.veltavo.discoverygo.tracking.MediaAnalytics;
import com.veltavo.discoverygo.auth.history.WatchedVideosStore;
import com.veltavo.discoverygo.api.async.AsyncWorker;
import com.veltavo.discoverygo.api.async.AsyncWorkTask;
import com.veltavo.discoverygo.api.async.WorkerResult;
import com.veltavo.discoverygo.api.base.TaskCallback;
import com.veltavo.discoverygo.models.watchedvideos.WatchedVideos;
import com.veltavo.discoverygo.util.CrashlyticsLogger;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.gson.JsonSyntaxException;

import java.io.IOException;

public final class InitializationTask extends AsyncWorkTask<Boolean> {
    final AppInitializer appInitializer;
    final Context context;
    final TaskCallback<Boolean> listener;

    public InitializationTask(AppInitializer appInitializer, AsyncWorker worker, TaskCallback callback, Context context, TaskCallback<Boolean> callback1) {
        super(worker, callback);
        this.appInitializer = appInitializer;
        this.context = context;
        this.listener = callback1;
    }


    @Override
    public final WorkerResult<Boolean> computeResult(Object... params) {

        ///////////////////////
        // Initialize My Videos
        ///////////////////////
        MyVideosManager.getInstance();

        ///////////////////////
        // Initialize Watched Videos
        ///////////////////////
        WatchedVideosStore mWatchedVideosStore = WatchedVideosStore.getInstance();
        Context appContext = DiscoveryApplication.getAppContext();
        String json = WatchedVideosStore.getStoragePath(appContext);
        if (json != null) {
            CrashlyticsLogger.logError("initialize(json) = " + json);
            try {
                mWatchedVideosStore.mWatchedVideos = GsonUtility.getGson().fromJson(json,
                                WatchedVideos.class);
            } catch (JsonSyntaxException jsonSyntaxException) {
                CrashlyticsLogger.recordException(jsonSyntaxException);
                WatchedVideos watchedVideos = mWatchedVideosStore.getWatchedVideos();
                watchedVideos.getItems().clear();
                mWatchedVideosStore.saveWatchedVideos(appContext);
            }
        }

        //Initialize MediaAnalytics
        MediaAnalytics.initialize(DiscoveryApplication.getAppContext());


        ///////////////////////
        // Initialize Google ID
        ///////////////////////

        try {
            AdvertisingIdClient.Info adInfo = AdvertisingIdClient.getAdvertisingIdInfo(DiscoveryApplication.getInstance());
            // The ID is recorded only when the lookup returned info and the user has not limited
            // ad tracking; lookup failures are logged below and start-up carries on.
            if (adInfo != null && !adInfo.isLimitAdTrackingEnabled()) {
                DiscoveryApplication application = DiscoveryApplication.getInstance();
                String adId = adInfo.getId();
                if (adId != null) {
                    application.adDeviceId = adId;
                }
                // Unlike the field above, the analytics attribute is set from getId even when it
                // returns null.
                MediaAnalytics.setBrazeStringAttribute(context, context.getString(R.string.ab_google_advertising_id), adInfo.getId());
            }
        } catch (IOException | GooglePlayServicesNotAvailableException | GooglePlayServicesRepairableException e) {
            CrashlyticsLogger.recordException(e);
        }

        final FrontDoorFetcher mFrontDoorFetcher = FrontDoorFetcher.getRequests();
        TaskCallback mTaskCallback = new FrontDoorCallback(this);
        CrashlyticsLogger.logError(String.format("loadFrontDoor(%s)", FrontDoorFetcher.getFrontDoorUrl()));
        FrontDoorTask frontDoorTask = new FrontDoorTask(mFrontDoorFetcher, mFrontDoorFetcher.mAsyncWorker, mTaskCallback, context);
        // The front-door task is registered with its fetcher's worker and then handed to
        // AsyncTaskExecutor, rather than started on this initializer's worker.
        mFrontDoorFetcher.mAsyncWorker.prepareTask(frontDoorTask);
        AsyncTaskExecutor.executeTask(frontDoorTask, false);

        try {
            // Blocks until a callback in the chain counts the latch down: NetworkCallback after
            // success, or any callback on error, cancel, missing link or required upgrade. Without
            // that count-down this thread would stay blocked.
            appInitializer.mAsyncWorker.mCountDownLatch.await();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            // An interrupt is turned into the task's error, wrapping the original exception.
            appInitializer.mAsyncWorker.setException(new Exception("AsyncTask interrupted", e));
        }

        // Returns whatever the callbacks stored: true from NetworkCallback, or the error they
        // recorded.
        return super.computeResult(params);
    }
}
