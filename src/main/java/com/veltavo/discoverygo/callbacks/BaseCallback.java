/*
 * Gives Callback implementations logging defaults for every method except getContext, which
 * subclasses must supply. onCancelled is final, so it cannot be overridden.
 */
package com.veltavo.discoverygo.callbacks;

import com.veltavo.discoverygo.util.CrashlyticsLogger;

import java.util.List;

public abstract class BaseCallback<T> implements Callback<T> {

    public final String TAG = CrashlyticsLogger.getTag(getClass());

    @Override
    public void onSuccess2(T model) {
        CrashlyticsLogger.logDebug2(String.format("onSuccess(%s)", model == null ? "null" : model.toString()));
    }

    @Override
    public void onSuccessList(List<T> list) {
        // A null list is logged as size 0.
        CrashlyticsLogger.logDebug2(String.format("onSuccess(%d)", list == null ? 0 : list.size()));
    }

    @Override
    public void onFailure(Exception e) {
        // e must be non-null, because its message is read.
        CrashlyticsLogger.logWarning(String.format("onSuccess(%s)", e.getMessage()));
    }

    @Override
    public final void onCancelled() {
        CrashlyticsLogger.logError("onCancelled");
    }

    @Override
    public void onNoNextUrl() {
        CrashlyticsLogger.logError("onNoNextUrl");
    }

}
