package com.veltavo.discoverygo.activities.videoplayer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Follows the system volume while the player is open: at volume 0 the player's volume control
 * shows as muted.
 */
final class VolumeChangeReceiver extends BroadcastReceiver {
    private final BaseVideoPlayerActivity mActivity;

    VolumeChangeReceiver(BaseVideoPlayerActivity activity) {
        mActivity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (mActivity.mVideoPlayerFragment != null && mActivity.mVideoPlayerFragment.getCurrentPlayerFragment() != null) {
            int volume = intent.getIntExtra("android.media.EXTRA_VOLUME_STREAM_VALUE", -1);
            mActivity.mVideoPlayerFragment.getCurrentPlayerFragment().setPlaybackEnabled(volume == 0);
        }
    }
}
