/*
 * Receives events from the content controls bar and drives LocalVideoPlayerFragment through its
 * package-visible fields. Play and pause restart or stop the Nielsen and ComScore sessions, record
 * the user pause, and notify the activity listener with the bar's position and the content-time
 * duration. A seek takes two calls: onSeekStarted pauses and stores the starting point in stream
 * time. onSeekCompleted then either plays the last active ad break that was skipped or seeks
 * directly. handleTimeUpdate later reads and clears mPositionBeforeSeek to send its seek ping.
 */
package com.veltavo.discoverygo.fragments.chromecast;

import com.veltavo.discoverygo.controls.views.VideoControls;
import com.veltavo.discoverygo.tracking.MediaAnalytics;
import com.veltavo.discoverygo.util.CrashlyticsLogger;
import com.veltavo.models.interfaces.api.streams.IAdBreak;

final class VideoControlsListener
    implements VideoControls.ControlsListener {

    final LocalVideoPlayerFragment fragment;

    VideoControlsListener(LocalVideoPlayerFragment localvideoplayerfragment1) {
        fragment = localvideoplayerfragment1;
    }

    @Override
    public final void onClosedCaptionToggled(boolean flag) {
        CrashlyticsLogger.logInfo2(String.format("onClosedCaptionButtonClicked(%b)", new Object[] {
            Boolean.valueOf(flag)
        }));
        if (flag) {
            // 0 and 8 are View.VISIBLE and View.GONE.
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
    }

    @Override
    public final void onControlsShown() {
        fragment.mVideoPlayerActivityListener.onVideoPlayerControlsShown();
    }

    @Override
    public final void onPlayPauseClicked(boolean flag, long l) {
        CrashlyticsLogger.logInfo2(String.format("onPlayButtonClicked(%b)", new Object[] {
            Boolean.valueOf(flag)
        }));
        // A false flag means the bar is asking to play; true means pause.
        if (!flag) {
            MediaAnalytics.startNielsenSession(fragment.getActivity());
            MediaAnalytics.playComScoreContent(fragment.getActivity(), fragment.mVideoContent);
            MediaAnalytics.sendNielsenContentMetadata(fragment.getActivity(), fragment.mVideoContent);
            fragment.mHasUserPausedPlayback = false;
            fragment.mVideoPlayer.setPlayWhenReady(true);
            fragment.mVideoPlayerActivityListener.onVideoPlayerIsPlayed(l, fragment.mVideoDurationInCT);
            return;
        } else {
            MediaAnalytics.stopNielsenSession();
            MediaAnalytics.stopComScoreSession();
            MediaAnalytics.setPlayerPaused();
            fragment.mHasUserPausedPlayback = true;
            fragment.mVideoPlayer.setPlayWhenReady(false);
            fragment.mVideoPlayerActivityListener.onVideoPlayerIsPaused(l, fragment.mVideoDurationInCT);
            return;
        }
    }

    @Override
    public final void onSeekCompleted(long l, long l1) {
        fragment.mSeekPositionInST = fragment.mVideoStream.convertContentTimeToStreamTimeInMs(l);
        CrashlyticsLogger.logInfo2(String.format("Seeking to position: %dms (in stream-time)...previous position: %dms (in stream-time)", new Object[] {
            Long.valueOf(fragment.mSeekPositionInST), Long.valueOf(fragment.mPositionBeforeSeek)
        }));
        MediaAnalytics.setConvivaSeekStart(l);
        IAdBreak iadbreak = fragment.mVideoStream.getLastActiveAdBreak(fragment.mSeekPositionInST);
        // Only a forward seek past an active break plays that break first, and seekToAdBreak makes
        // onPositionChanged jump to mSeekPositionInST when the break ends. A backward seek goes
        // straight to the target.
        if (fragment.mSeekPositionInST > fragment.mPositionBeforeSeek && iadbreak != null) {
            fragment.seekToAdBreak(iadbreak);
            return;
        } else {
            fragment.seekPlayerToPosition(fragment.mSeekPositionInST);
            return;
        }
    }

    @Override
    public final void onSeekStarted() {
        fragment.mVideoPlayer.setPlayWhenReady(false);
        fragment.mVideoControlsBar.show(false);
        // mCurrentTime is in content time, so it is converted to stream time to match
        // mSeekPositionInST.
        long l = fragment.mVideoControlsBar.mCurrentTime;
        fragment.mPositionBeforeSeek = fragment.mVideoStream.convertContentTimeToStreamTimeInMs(l);
    }

    @Override
    public final void onVolumeClicked() {
        fragment.mVideoPlayerActivityListener.raiseVolume();
    }
}
