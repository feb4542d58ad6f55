/*
 * Reports a content load's outcome: one model, a list, cancellation, no next URL, or failure.
 */
package com.veltavo.discoverygo.callbacks;

import android.content.Context;

import java.util.List;

public interface Callback<T> {

    void onSuccess2(T model);

    void onSuccessList(List<T> list);

    void onCancelled();

    void onNoNextUrl();

    void onFailure(Exception e);

    Context getContext();
}
