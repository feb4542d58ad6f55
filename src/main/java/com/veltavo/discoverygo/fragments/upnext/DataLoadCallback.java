/*
 * Handles the reload started after a cast disconnect. On success it pushes the new content, stream
 * and view model into whichever player fragment exists, clears the fragment's keep-alive updating
 * flag, and starts the local player if the disconnect flag is still set. On failure it shows an
 * error or hands an invalidated session to the fragment.
 */
package com.veltavo.discoverygo.fragments.upnext;

import com.veltavo.desgo.R;
import com.veltavo.discoverygo.controls.requests.SessionInvalidatedException;
import com.veltavo.discoverygo.device.ErrorCode;
import com.veltavo.discoverygo.util.CrashlyticsLogger;

import java.util.HashMap;
import java.util.Map;

final class DataLoadCallback implements BaseVideoPlayerFragment.DataLoadListener {
    final BaseVideoPlayerFragment fragment;

    DataLoadCallback(BaseVideoPlayerFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onDataLoaded() {
        if (fragment.getCurrentPlayerFragment() != null) {
            fragment.getCurrentPlayerFragment().setContent(fragment.mVideoContent, fragment.mVideoStream,
                    fragment.mVideoPlayerViewModel);
        }

        fragment.mKeepAliveIsUpdating.set(false);

        // The flag is cleared before the player starts, so a later reload through this callback
        // only updates the existing player instead of rebuilding it.
        if (fragment.mStartLocalPlayerAfterDisconnectFromChromecast) {
            fragment.mStartLocalPlayerAfterDisconnectFromChromecast = false;
            fragment.startLocalPlayer(true);
        }
    }

    @Override
    public final void onLoadFailed(Exception e) {
        CrashlyticsLogger.recordException(e);
        if (e instanceof SessionInvalidatedException) {
            fragment.onSessionInvalidated();
        } else {
            // Unlike the fragment's own listener, this error carries only the message and no
            // content name.
            fragment.showAndTrackErrorView(ErrorCode.VIDEO_PLAYER_ERROR, e.getMessage());
        }
    }

    @Override
    public final void onForbidden(String assetId, String networkCode) {
        Map<String, String> reason = new HashMap<>();
        reason.put("assetID", assetId);
        reason.put("networkCode", networkCode);
        String title = fragment.getContext().getString(R.string.error_unauthorized_title);
        // Uses the content title rather than the name used by the fragment's own forbidden
        // handler.
        fragment.showAndTrackErrorView(ErrorCode.STREAM_FORBIDDEN_ERROR, title, reason, fragment.mVideoContent.getTitle());
    }
}
