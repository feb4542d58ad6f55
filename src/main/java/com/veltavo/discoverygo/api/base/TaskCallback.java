/*
 * Callback for a task's outcome: its data, an error, or cancellation.
 */
package com.veltavo.discoverygo.api.base;

public interface TaskCallback<T> {
    void onSuccess(T data);

    void onError(Exception exception);

    void onCancelled();
}
