package com.veltavo.discoverygo.api;

import android.content.Context;

import com.veltavo.discoverygo.api.base.BaseRequestClient;
import com.veltavo.discoverygo.api.base.TaskCallback;
import com.veltavo.discoverygo.util.CrashlyticsLogger;

/**
 * Lazily created singleton that also cancels the other startup clients.
 */
public class AppInitializer extends BaseRequestClient {
    String TAG = CrashlyticsLogger.getTag(this.getClass());

    private static volatile AppInitializer sInstance;

    public AppInitializer() {
        super(1);
    }

    /**
     * The outer check skips locking once the instance exists. The inner check stops two threads
     * that both saw null from each creating one.
     */
    public static AppInitializer getRequests() {
        if (sInstance == null) {
            synchronized (AppInitializer.class) {
                if (sInstance == null) {
                    sInstance = new AppInitializer();
                }
            }
        }

        return sInstance;
    }

    /**
     * Runs the start chain (front door, messages, settings, networks) on this client's worker. The
     * callback hears the outcome once, from the task on the main thread; the chain's own success
     * call (NetworkCallback) goes to a listener that does nothing more.
     */
    public final void loadStartup(Context context, TaskCallback<Boolean> callback) {
        mAsyncWorker.startTask(new InitializationTask(this, mAsyncWorker, callback, context, new TaskCallback<Boolean>() {
            @Override
            public void onSuccess(Boolean data) {
            }

            @Override
            public void onError(Exception exception) {
            }

            @Override
            public void onCancelled() {
            }
        }));
    }

    /**
     * Also cancels FrontDoorFetcher and NetworkManager, then drops the instance so the next
     * getRequests builds a new one.
     */
    @Override
    public final void cancelRequests() {
        super.cancelRequests();
        FrontDoorFetcher.getRequests().cancelRequests();
        NetworkManager.getRequests().cancelRequests();
        sInstance = null;
    }
}
