/*
 * Drives tablet video-on-demand playback with an up-next panel held in a fragment inside the
 * container_up_next frame. onRetry builds the fragment that matches the playback's up-next type
 * and places it in that container. Playhead updates then ask the fragment to start its up-next
 * lookup once per video. Within the final UP_NEXT_TIME_REMAINING of the video, they also switch
 * the fragment's info panel to the up-next video with a countdown. Completion plays the fragment's
 * up-next video or ends playback. The container follows the player controls' visibility, except
 * that it is not hidden during ads or the final window.
 */
package com.veltavo.discoverygo.activities.videoplayer.vod;

import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.veltavo.desgo.R;
import com.veltavo.discoverygo.fragments.upnext.UpNextVideoFragment;
import com.veltavo.discoverygo.fragments.moreepisodes.CuratedEpisodesFragment;
import com.veltavo.discoverygo.fragments.moreepisodes.MoreEpisodesFragment;
import com.veltavo.discoverygo.fragments.moreepisodes.MyVideosFragment;
import com.veltavo.discoverygo.models.api.Video;
import com.veltavo.discoverygo.models.myvideos.enums.MyVideosTypeEnum;
import com.veltavo.discoverygo.util.CrashlyticsLogger;

public class VodVideoPlayerTabletActivity extends VodVideoPlayerBaseActivity {

    private String TAG = CrashlyticsLogger.getTag(getClass());

    /**
     * Compared directly with the player's timeRemaining, so it uses the same unit; it sets the
     * final window in which the up-next panel and its countdown show.
     */
    public static int UP_NEXT_TIME_REMAINING = 60;

    private UpNextVideoFragment mUpNextVideoFragment;
    private FrameLayout mUpNextContainer;
    /**
     * True while timeRemaining is between 0 and UP_NEXT_TIME_REMAINING inclusive; recomputed on
     * every playhead update.
     */
    private boolean mIsUpNextVideoIsAboutToStart;

    @Override
    public void onPostCreate(final Bundle savedInstanceState) {
        // Looked up before super.onPostCreate so the field is already set during the base class's
        // handling; onRetry and toggleUpNextVisibility both depend on it.
        mUpNextContainer = (FrameLayout) findViewById(R.id.container_up_next);
        super.onPostCreate(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        // Dropping both references turns toggleUpNextVisibility into a no-op and makes
        // isUpNextFragmentReady false for any later callback.
        mUpNextContainer = null;
        mUpNextVideoFragment = null;
        super.onDestroy();
    }

    @Override
    public final void onBackClick() {
        if (isTaskRoot()) {
            gotoHomePage();
        }
        super.onBackClick();
    }

    @Override
    public void onRetry() {
        super.onRetry();
        // An up-next type not listed here leaves mUpNextVideoFragment as it was, so any earlier
        // fragment is placed again, or nothing is added when it is null.
        switch (getPlaybackParams().getUpNextType()) {
            case MOREEPISODES:
                mUpNextVideoFragment = MoreEpisodesFragment.newInstance(getPlaybackParams());
                break;
            case MYVIDEOS_WATCHLIST:
                mUpNextVideoFragment = MyVideosFragment.newInstance(getPlaybackParams(), MyVideosTypeEnum.WATCHLIST);
                break;
            case MYVIDEOS_CONTINUE_WATCHING:
                mUpNextVideoFragment = MyVideosFragment.newInstance(getPlaybackParams(), MyVideosTypeEnum.CONTINUE_WATCHING);
                break;
            case CURATEDLIST:
                mUpNextVideoFragment = CuratedEpisodesFragment.newInstance(getPlaybackParams());
                break;
        }

        if (mUpNextVideoFragment != null) {
            // mUpNextContainer must already be set by onPostCreate, since its id names the target
            // of the replace.
            getSupportFragmentManager()
                .beginTransaction()
                .replace(mUpNextContainer.getId(), mUpNextVideoFragment, "UpNextVideoFragment")
                .commit();
        }
    }

    @Override
    public final void onVideoPlayerControlsShown() {
        super.onVideoPlayerControlsShown();
        if (!mIsAdPlaying.get()) {
            toggleUpNextVisibility(true);
        }
    }

    @Override
    public final void onVideoPlayerControlsHidden() {
        super.onVideoPlayerControlsHidden();
        // Hiding is skipped during ads and during the final window so the up-next panel stays up
        // while its countdown runs.
        if (!mIsAdPlaying.get() && !mIsUpNextVideoIsAboutToStart) {
            toggleUpNextVisibility(false);
        }
    }

    @Override
    public final void onAffiliateClick(final ImageView affiliateImage) {
        imageAffiliateClickHandler(affiliateImage);
    }

    @Override
    public final void onVideoPlayerPlayheadChanged(long playhead, long duration, long timeRemaining) {
        super.onVideoPlayerPlayheadChanged(playhead, duration, timeRemaining);

        // With UP_NEXT_TIME_REMAINING at 60, a timeRemaining of 45 gives true, while 61 or a
        // negative value gives false.
        boolean isAboutToStart = (timeRemaining >= 0 && timeRemaining <= UP_NEXT_TIME_REMAINING);
        if (isAboutToStart != mIsUpNextVideoIsAboutToStart) {
            mIsUpNextVideoIsAboutToStart = isAboutToStart;
        }

        if (mIsUpNextVideoIsAboutToStart || mIsAdPlaying.get()) {
            // Hide player controls
            mVideoPlayerFragment.setPlaybackPaused(false);
        }

        if (mIsAdPlaying.get()) {
            return;
        }

        // Once per video; mIsUpNextInvoked is reset in onVideoPlayerCompleted.
        if (timeRemaining < UP_NEXT_INVOCATION_DEADLINE && !mIsUpNextInvoked) {
            mIsUpNextInvoked = true;
            // The fragment's lookup starts only if onRetry has created it; the flag is set either
            // way, so a missing fragment gets no second attempt for this video.
            if (mUpNextVideoFragment != null) {
                mUpNextVideoFragment.playUpNextVideo();
            }
        }

        // Past this check mUpNextVideoFragment is non-null and holds an up-next video, so the test
        // below effectively depends only on the remaining time.
        if (!isUpNextFragmentReady()) {
            return;
        }

        if (mUpNextVideoFragment.hasUpNextVideo() && timeRemaining <= UP_NEXT_TIME_REMAINING) {
            // Switch the video info panel over to the up next video
            if (mUpNextVideoFragment.mVideoInfoState != UpNextVideoFragment.VideoInfoState.UP_NEXT) {
                mUpNextVideoFragment.mVideoInfoState = UpNextVideoFragment.VideoInfoState.UP_NEXT;
                CrashlyticsLogger.logDebug2("updateVideoInfoWithUpNext");
                mUpNextVideoFragment.mNowPlayingLayoutContainer.setVisibility(View.GONE);
                mUpNextVideoFragment.mUpNextLayoutContainer.setVisibility(View.VISIBLE);
                if (mUpNextVideoFragment.mThumbnailLayoutContainer != null) {
                    mUpNextVideoFragment.mThumbnailLayoutContainer.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Tapping the up-next thumbnail plays the up-next video at once.
                            onNextVideoSelected(mUpNextVideoFragment.mUpNextVideo);
                        }
                    });
                }
                mUpNextVideoFragment.updateVideoMetaData(mUpNextVideoFragment.mUpNextVideo);
            }
            // Update the up next countdown
            if (timeRemaining != mUpNextVideoFragment.mUpNextTimeRemaining) {
                mUpNextVideoFragment.mUpNextTimeRemaining = timeRemaining;
                CrashlyticsLogger.logDebug2(String.format("updateVideoInfoUpNextCountdown(%d)",
                        Long.valueOf(mUpNextVideoFragment.mUpNextTimeRemaining)));
                if (mUpNextVideoFragment.mUpNextCountdownTextView != null) {
                    mUpNextVideoFragment.mUpNextCountdownTextView.setText(String.format("starts in %d",
                            Long.valueOf(mUpNextVideoFragment.mUpNextTimeRemaining)));
                }
            }
        } else {
            // Reached when an up-next video exists but timeRemaining is above
            // UP_NEXT_TIME_REMAINING, so the fragment is asked to show the now-playing info.
            mUpNextVideoFragment.updateVideoInfoWithNowPlaying();
        }
    }

    @Override
    public final void onVideoPlayerCompleted() {
        super.onVideoPlayerCompleted();
        mIsUpNextInvoked = false;

        if (isUpNextFragmentReady()) {
            // The fragment's up-next video is cleared before playback starts, so it is not played
            // again on the next completion unless the fragment supplies a new one.
            Video upNextVideo = mUpNextVideoFragment.mUpNextVideo;
            mUpNextVideoFragment.setUpNextVideo(null);
            playVideo(upNextVideo);
        } else {
            endVideoPlayback();
        }
    }

    @Override
    public final void onInfoClick() {
        /* Do Nothing  */
    }

    private void toggleUpNextVisibility(boolean show) {
        if (mUpNextContainer != null) {
            CrashlyticsLogger.logError(String.format("toggleUpNextVisibility(%s)", String.valueOf(show)));
            // A null container, before onPostCreate or after onDestroy, makes this call do
            // nothing.
            mUpNextContainer.setVisibility(!show ? View.GONE : View.VISIBLE);
        }
    }

    private boolean isUpNextFragmentReady() {
        return mUpNextVideoFragment != null && mUpNextVideoFragment.hasUpNextVideo();
    }
}
