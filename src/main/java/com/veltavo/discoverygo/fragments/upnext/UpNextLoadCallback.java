/*
 * Hands the result of an up-next video request to a fragment's listener: on success the result is
 * cast to a Video and passed on. On error the exception is recorded, and the fragment either
 * handles an invalidated session or shows its up-next error view. Cancellation is only logged.
 */
package com.veltavo.discoverygo.fragments.upnext;

import com.veltavo.discoverygo.api.base.TaskCallback;
import com.veltavo.discoverygo.controls.requests.SessionInvalidatedException;
import com.veltavo.discoverygo.device.ErrorCode;
import com.veltavo.discoverygo.util.CrashlyticsLogger;
import com.veltavo.discoverygo.models.api.Video;

public final class UpNextLoadCallback implements TaskCallback {
    final UpNextVideoFragment fragment;
    final UpNextVideoFragment.UpNextVideoListener listener;

    public UpNextLoadCallback(UpNextVideoFragment fragment, UpNextVideoFragment.UpNextVideoListener listener) {
        this.fragment = fragment;
        this.listener = listener;
    }

    @Override
    public void onSuccess(Object object) {
        // A result that is not a Video throws ClassCastException here, while a null result reaches
        // the listener unchanged.
        Video upNextVideo = (Video) object;
        listener.onUpNextVideoLoaded2(upNextVideo);
    }

    @Override
    public void onError(Exception e) {
        CrashlyticsLogger.recordException(e);
        if (e instanceof SessionInvalidatedException) {
            fragment.onSessionInvalidated();
        } else {
            fragment.showAndTrackErrorView(ErrorCode.UP_NEXT_ERROR, e.getMessage());
        }
    }

    @Override
    public void onCancelled() {
        CrashlyticsLogger.logError("onCancelled");
    }
}
