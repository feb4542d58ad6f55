// Stand-in for the Conviva SDK's PlayerStateManager (the old com.conviva.api line, not in the
// served conviva-core-sdk 4.x): only the members the app calls. Sends nothing; keeps no state
// beyond the last player state, seek start, bitrate, rendered frame rate and error reported.
package com.conviva.api.player;

import com.conviva.api.Client;

public class PlayerStateManager {
    public enum PlayerState {
        STOPPED,
        PLAYING,
        BUFFERING,
        PAUSED
    }

    private PlayerState mPlayerState = PlayerState.STOPPED;
    private int mSeekStart = -1;
    private int mBitrateKbps = -1;
    private int mRenderedFrameRate = -1;
    private String mLastError;
    private Client.ErrorSeverity mLastErrorSeverity;

    public synchronized void setPlayerState(PlayerState playerState) {
        mPlayerState = playerState;
    }

    public synchronized void setPlayerSeekStart(int seekToPosition) {
        mSeekStart = seekToPosition;
    }

    public synchronized void setBitrateKbps(int bitrateKbps) {
        mBitrateKbps = bitrateKbps;
    }

    public synchronized void setRenderedFrameRate(int renderedFrameRate) {
        mRenderedFrameRate = renderedFrameRate;
    }

    public synchronized void sendError(String errorMessage, Client.ErrorSeverity severity) {
        mLastError = errorMessage;
        mLastErrorSeverity = severity;
    }

    public synchronized PlayerState getPlayerState() {
        return mPlayerState;
    }

    public synchronized int getPlayerSeekStart() {
        return mSeekStart;
    }

    public synchronized int getBitrateKbps() {
        return mBitrateKbps;
    }

    public synchronized int getRenderedFrameRate() {
        return mRenderedFrameRate;
    }

    public synchronized String getLastError() {
        return mLastError;
    }

    public synchronized Client.ErrorSeverity getLastErrorSeverity() {
        return mLastErrorSeverity;
    }
}
