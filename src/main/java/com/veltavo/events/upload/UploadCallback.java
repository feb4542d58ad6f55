/*
 * Receives an upload's outcome: onComplete on success, or onFailure with the exception.
 */
package com.veltavo.events.upload;

public interface UploadCallback {
    void onComplete();

    void onFailure(Exception exception);
}
