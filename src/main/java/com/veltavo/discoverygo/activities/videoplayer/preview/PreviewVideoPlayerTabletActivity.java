/*
 * Tablet preview player that shows metadata for a show next to the preview video. It reads a Show
 * from the intent extras in addition to the base class's Video and requires both in
 * validateBundles. On retry it places a ShowPreviewFragment for that show into the metadata
 * container, which is looked up in onPostCreate and released with the fragment in onDestroy. The
 * controls-shown, controls-hidden and info hooks are empty here and do not call super.
 */
package com.veltavo.discoverygo.activities.videoplayer.preview;

import android.os.Bundle;
import android.widget.FrameLayout;

import com.veltavo.desgo.R;
import com.veltavo.discoverygo.device.ErrorCode;
import com.veltavo.discoverygo.fragments.showpreview.ShowPreviewFragment;
import com.veltavo.discoverygo.models.api.Show;
import com.veltavo.discoverygo.util.CrashlyticsLogger;

public class PreviewVideoPlayerTabletActivity extends PreviewVideoPlayerBaseActivity {
    public static final String BUNDLE_SHOW = "preview_show";
    private static final String TAG = CrashlyticsLogger.getTag(PreviewVideoPlayerTabletActivity.class);
    private ShowPreviewFragment mShowPreviewMetadataFragment;
    private FrameLayout mPreviewMetadataContainer;
    protected Show mShow;

    @Override
    public void onPostCreate(Bundle savedInstanceState) {
        // Set before super.onPostCreate runs, so the field is ready for any base step that
        // follows.
        mPreviewMetadataContainer = (FrameLayout) findViewById(R.id.container_show_preview_metadata);
        super.onPostCreate(savedInstanceState);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            mShow = extras.getParcelable(BUNDLE_SHOW);
        }
    }

    @Override
    public boolean validateBundles() {
        CrashlyticsLogger.logDebug2("validateBundles");
        // The show is checked before the video, so when both are missing only the show error is
        // shown.
        if (mShow == null) {
            showAndTrackErrorView(ErrorCode.VIDEO_PLAYER_ERROR, "Show bundle is null");
            return false;
        }
        return super.validateBundles();
    }

    @Override
    public void onDestroy() {
        mPreviewMetadataContainer = null;
        mShowPreviewMetadataFragment = null;
        super.onDestroy();
    }

    /*
        Overrides
     */
    @Override
    public void onRetry() {
        super.onRetry();
        mShowPreviewMetadataFragment = ShowPreviewFragment.newInstance(mShow);
        // The transaction is skipped if newInstance gives null; the metadata container must
        // already have been found in onPostCreate.
        if (mShowPreviewMetadataFragment != null) {
            getSupportFragmentManager().beginTransaction().replace(mPreviewMetadataContainer.getId(), mShowPreviewMetadataFragment, "ShowPreviewMetadataFragment").commit();
        }
    }

    /**
     * Empty overrides that skip super, so any base handling of controls appearing or hiding does
     * not run on this screen.
     */
    @Override
    public final void onVideoPlayerControlsShown() {

    }

    @Override
    public final void onVideoPlayerControlsHidden() {

    }
    @Override
    public final void onInfoClick() {

    }
}
