/*
 * Defines the callbacks a player wrapper invokes on its listeners, one void method per kind of
 * playback change, so an implementer receives state, position, cue, error, size and rate updates
 * without polling the player.
 */
package com.veltavo.player.listener;

import com.google.android.exoplayer2.text.Cue;

import java.util.List;

/**
 * Playback events an ExoPlayerWrapper reports to each of its listeners.
 */
public interface PlayerEventListener {
    void onPlayerStateChanged(boolean playWhenReady, int playbackState);

    void onPositionChanged(long position, long bufferedPosition);

    void onBandwidthSample(long position, long remainingBreakDuration, long breakDuration, int breakIndex);

    void onCuesChanged(List<Cue> cues);

    void onPlayerError(Exception e);

    void onVideoSizeChanged(int width, int height, int unappliedRotationDegrees, float pixelWidthHeightRatio);

    void onPlaybackRateChanged(long playbackRate, float timestamp);
}
