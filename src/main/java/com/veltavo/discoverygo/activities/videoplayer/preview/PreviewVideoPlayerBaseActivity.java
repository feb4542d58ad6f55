/*
 * Base activity for playing a preview video. It reads the Video from the launching intent's extras
 * in onCreate, and validateBundles shows a player error when it is missing. onRetry builds a
 * VideoPreviewFragment from that video. Playback ends as soon as the player reports completion,
 * and the info, share and affiliate hooks do nothing while getVideoTitle returns null.
 */
package com.veltavo.discoverygo.activities.videoplayer.preview;

import android.os.Bundle;
import android.widget.ImageView;

import com.veltavo.desgo.R;
import com.veltavo.discoverygo.activities.videoplayer.BaseVideoPlayerActivity;
import com.veltavo.discoverygo.device.ErrorCode;
import com.veltavo.discoverygo.fragments.showpreview.VideoPreviewFragment;
import com.veltavo.discoverygo.models.api.Video;
import com.veltavo.discoverygo.util.CrashlyticsLogger;

public abstract class PreviewVideoPlayerBaseActivity extends BaseVideoPlayerActivity {
    public static final String BUNDLE_VIDEO = "preview_video";
    private final String TAG = CrashlyticsLogger.getTag(getClass());
    protected Video mVideo;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            // Without extras or without this key, mVideo stays null, and validateBundles then
            // shows the error view.
            mVideo = extras.getParcelable(BUNDLE_VIDEO);
        }
    }

    @Override
    public boolean validateBundles() {
        CrashlyticsLogger.logDebug2("validateBundles");
        if (mVideo == null) {
            showAndTrackErrorView(ErrorCode.VIDEO_PLAYER_ERROR, "Video bundle is null");
            // false is returned only after the error view has been shown and tracked.
            return false;
        }
        return true;
    }


    @Override
    public void onRetry() {
        super.onRetry();
        // A new fragment is built from mVideo on each retry and replaces whatever the player
        // container holds.
        mVideoPlayerFragment = VideoPreviewFragment.newInstance(mVideo);
        getSupportFragmentManager().beginTransaction().replace(R.id.container_video_player, mVideoPlayerFragment).commit();
    }

    @Override
    public final void onVideoPlayerCompleted() {
        super.onVideoPlayerCompleted();
        // endVideoPlayback runs after the base completion handling.
        endVideoPlayback();
    }

    @Override
    public final int getLayoutId() {
        return R.layout.activity_show_preview_video_player;
    }

    @Override
    public final void onAffiliateClick(ImageView affiliateLogo) {

    }

    @Override
    public void onInfoClick() {

    }

    @Override
    public final void onShareClick() {

    }

    @Override
    public final String getVideoTitle() {
        return null;
    }
}
