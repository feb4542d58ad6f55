/*
 * Receives events from the ad controls bar that LocalVideoPlayerFragment builds in onViewCreated,
 * and applies them directly to that fragment's package-visible fields. During a break, play and
 * pause switch the ComScore and Nielsen sessions along with the player's play-when-ready flag.
 * They also set mHasUserPausedPlayback, so resumeControls keeps a user pause in place. Showing the
 * bar reveals the advertiser button for non-live content, and hiding it removes that button.
 */
package com.veltavo.discoverygo.fragments.chromecast;

import com.veltavo.discoverygo.controls.views.VideoControls;
import com.veltavo.discoverygo.tracking.MediaAnalytics;
import com.veltavo.discoverygo.models.api.Video;
import com.veltavo.discoverygo.util.CrashlyticsLogger;
import com.veltavo.models.interfaces.api.streams.IAdBreak;

final class AdControlsListener
    implements VideoControls.ControlsListener {

    final LocalVideoPlayerFragment fragment;

    AdControlsListener(LocalVideoPlayerFragment localvideoplayerfragment1) {
        fragment = localvideoplayerfragment1;
    }

    @Override
    public final void onClosedCaptionToggled(boolean flag) {
        CrashlyticsLogger.logInfo2(String.format("onClosedCaptionButtonClicked(%b)", new Object[] {
            Boolean.valueOf(flag)
        }));
        // 0 and 8 are View.VISIBLE and View.GONE, so the ad bar's caption toggle shows or removes
        // the shared subtitle view.
        if (flag) {
            fragment.mSubtitles.setVisibility(0);
            return;
        } else {
            fragment.mSubtitles.setVisibility(8);
            return;
        }
    }

    @Override
    public final void onControlsHidden() {
        fragment.mVideoPlayerActivityListener.onVideoPlayerControlsHidden();
        // The advertiser button is tied to the ad bar, so it disappears whenever the bar does.
        fragment.mAdButton.setVisibility(8);
    }

    @Override
    public final void onControlsShown() {
        if (fragment.mVideoContent.isLiveVideo())
            fragment.mAdButton.setVisibility(8);
        else
            fragment.mAdButton.setVisibility(0);
        fragment.mVideoPlayerActivityListener.onVideoPlayerControlsShown();
    }

    @Override
    public final void onPlayPauseClicked(boolean flag, long l) {
        CrashlyticsLogger.logInfo2(String.format("AdControlsBar onPlayButtonClicked(%b)", new Object[] {
            Boolean.valueOf(flag)
        }));
        // Only a pause request while the fragment's ad flag is set actually pauses. Every other
        // case, including a play request, resumes the ad and reloads Nielsen ad metadata. That
        // metadata comes from the stream's VOD break list at mCurrentAdBreakIndex.
        if (fragment.mIsAdPlaying.get() && flag) {
            MediaAnalytics.stopComScoreSession();
            MediaAnalytics.stopNielsenSession();
            fragment.mHasUserPausedPlayback = true;
            fragment.mVideoPlayer.setPlayWhenReady(false);
            return;
        } else {
            MediaAnalytics.playComScoreAd(fragment.getActivity(), (Video)fragment.mVideoContent);
            MediaAnalytics.startNielsenSession(fragment.getActivity());
            MediaAnalytics.loadNielsenAdMetadata(fragment.getActivity(), ((IAdBreak)fragment.mVideoStream.getAdBreaks().get(fragment.mCurrentAdBreakIndex)).getType(), fragment.mVideoContent.getId());
            fragment.mHasUserPausedPlayback = false;
            fragment.mVideoPlayer.setPlayWhenReady(true);
            return;
        }
    }

    /**
     * Empty because the fragment disables this bar's seek bar, so no seek can start here.
     */
    @Override
    public final void onSeekCompleted(long l, long l1) {
    }

    @Override
    public final void onSeekStarted() {
    }

    @Override
    public final void onVolumeClicked() {
        fragment.mVideoPlayerActivityListener.raiseVolume();
    }
}
