package com.veltavo.discoverygo.interfaces.activities.videoplayer;

import com.veltavo.discoverygo.models.api.Video;
import com.veltavo.discoverygo.models.api.VideoStream;
import com.veltavo.models.interfaces.api.streams.IAdBreak;

import java.util.List;

/**
 * Host of the player fragments (local and cast players, their control bars): told of every
 * playback, ad and controls event.
 */
public interface VideoPlayerActivityListener {

    /**
     * Kind of event reported to {@link #updateContinueWatching}; that method receives the
     * constant's ordinal plus one.
     */
    enum EventType {
        PRE_ROLL, MID_ROLL, POST_ROLL, SEEK, PAUSE, PLAY, PROGRESS, UNKNOWN
    }

    /**
     * The adState values of {@link #updateContinueWatching} for playback events.
     */
    interface PlaybackStatus {
        int SEEK = EventType.SEEK.ordinal() + 1;
        int PAUSE = EventType.PAUSE.ordinal() + 1;
        int PLAY = EventType.PLAY.ordinal() + 1;
        int PROGRESS = EventType.PROGRESS.ordinal() + 1;
        int UNKNOWN = EventType.UNKNOWN.ordinal() + 1;
    }

    void onVideoPlayerVideoStreamLoaded(VideoStream videoStream);

    void onVideoPlayerInitialPlaybackStarted(long currentVideoTime, long videoDuration);

    void onVideoPlayerPlayheadChanged(long playheadPosition, long videoDuration, long elapsedTime);

    void onVideoPlayerIsPlayed(long playheadPosition, long videoDuration);

    void onVideoPlayerIsPaused(long playheadPosition, long videoDuration);

    void onVideoPlayerSeekTo(long playheadPosition, long videoDuration);

    void onVideoPlayerCompleted();

    void onVideoPlayerError(String error);

    void onVideoPlayerControlsShown();

    void onVideoPlayerControlsHidden();

    void raiseVolume();

    void onLocalAdStarted(String adId, String adTitle);

    void onLocalAdInterrupted();

    void onLocalAdEnded();

    void onChromecastAdStarted();

    void onChromecastAdEnded();

    void onAdBreaksUpdated(int adIndex, long playheadPosition, long maxPlayheadPosition, List<IAdBreak> adBreaks);

    void updateContinueWatching(long playheadPosition, long duration, Video video, int adState);
}
