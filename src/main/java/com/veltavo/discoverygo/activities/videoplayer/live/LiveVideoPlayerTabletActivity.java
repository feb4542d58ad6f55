/*
 * Tablet live player that adds a horizontal strip of live channels beside the video when the app
 * reports multiple providers. After the base class stores the loaded stream, the strip fragment is
 * created for it. Its container is shown while player controls are visible and hidden when they
 * disappear, unless the inherited ad-playing flag is set. Picking a channel from the strip updates
 * the shared view model and passes it to gotoVideoPlayerPage, and touches on the strip change the
 * player fragment's paused state.
 */
package com.veltavo.discoverygo.activities.videoplayer.live;

import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;

import com.veltavo.desgo.R;
import com.veltavo.discoverygo.DiscoveryApplication;
import com.veltavo.discoverygo.fragments.livestreams.HorizontalLiveStreamsFragment;
import com.veltavo.discoverygo.listeners.LiveStreamListener;
import com.veltavo.discoverygo.listeners.videoplayer.live.LiveStreamsFragmentTouchListener;
import com.veltavo.discoverygo.models.api.LiveStream;
import com.veltavo.discoverygo.util.CrashlyticsLogger;

public class LiveVideoPlayerTabletActivity extends LiveVideoPlayerBaseActivity implements LiveStreamsFragmentTouchListener, LiveStreamListener {
    private String TAG = CrashlyticsLogger.getTag(this.getClass());
    private HorizontalLiveStreamsFragment mLiveStreamsFragment;
    private FrameLayout mLiveStreamsContainer;

    @Override
    public void onPostCreate(Bundle savedInstanceState) {
        // Looked up before super.onPostCreate, so the field is already set when the base
        // post-create step runs.
        mLiveStreamsContainer = (FrameLayout) findViewById(R.id.container_livestreams);
        super.onPostCreate(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        // Clearing the container makes setAdPlaying a no-op after destruction.
        mLiveStreamsContainer = null;
        mLiveStreamsFragment = null;
        super.onDestroy();
    }

    /*
        Overrides
     */
    @Override
    public final void onVideoPlayerControlsShown() {
        super.onVideoPlayerControlsShown();
        // Passing true makes the channel strip visible while controls are shown.
        setAdPlaying(true);
    }

    @Override
    public final void onVideoPlayerControlsHidden() {
        super.onVideoPlayerControlsHidden();
        // The strip is hidden only when the inherited ad-playing flag is false; during an ad it
        // keeps its current visibility.
        if (!mIsAdPlaying.get()) {
            setAdPlaying(false);
        }
    }

    /*
        Private
    */
    private void setAdPlaying(boolean isAdPlaying) {
        DiscoveryApplication.getInstance();
        // Visibility changes only when there are multiple providers and the container reference is
        // still held; otherwise nothing happens.
        if (DiscoveryApplication.hasMultipleProviders() && mLiveStreamsContainer != null) {
            mLiveStreamsContainer.setVisibility(isAdPlaying ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public final void onLiveStream(LiveStream liveStream) {
        // Changes the same view model instance the player uses, marks it to finish after start,
        // then hands it to gotoVideoPlayerPage.
        stopVideoPlayerFragment().updateModel(liveStream);
        stopVideoPlayerFragment().setFinishAfterStart(true);
        gotoVideoPlayerPage(stopVideoPlayerFragment());
    }

    @Override
    public final void onLiveStreamLoaded(LiveStream liveStream) {
        super.onLiveStreamLoaded(liveStream);
        DiscoveryApplication.getInstance();
        // If multiple providers flag is set, inflate live streams fragment
        if (DiscoveryApplication.hasMultipleProviders() && mLiveStream != null) {
            mLiveStreamsFragment = HorizontalLiveStreamsFragment.newInstance(mLiveStream);
            // replace swaps out any earlier strip, so repeated loads keep one fragment tagged
            // "LiveStreamsFragment"; the container must already have been found in onPostCreate.
            getSupportFragmentManager().beginTransaction().replace(mLiveStreamsContainer.getId(), mLiveStreamsFragment, "LiveStreamsFragment").commit();
        }
    }


    @Override
    public final void onLiveStreamsTouchDown() {
        CrashlyticsLogger.logError("onTouchStarted");
        if (mVideoPlayerFragment != null) {
            // Touch down passes false and touch up passes true; both are skipped when no player
            // fragment exists.
            mVideoPlayerFragment.setPlaybackPaused(false);
        }
    }

    @Override
    public final void onLiveStreamsTouchUp() {
        CrashlyticsLogger.logError("onTouchEnded");
        if (mVideoPlayerFragment != null) {
            mVideoPlayerFragment.setPlaybackPaused(true);
        }
    }

}
