// Stand-in for the Conviva SDK's PlayerStateManager (the old com.conviva.api line, not in the
// served conviva-core-sdk 4.x): only the members the app calls; measures and sends nothing.
package com.conviva.api.player;

import com.conviva.api.Client;

public class PlayerStateManager {
    public enum PlayerState {
        STOPPED,
        PLAYING,
        BUFFERING,
        PAUSED
    }

    public void setPlayerState(PlayerState playerState) {
    }

    public void setPlayerSeekStart(int seekToPosition) {
    }

    public void setBitrateKbps(int bitrateKbps) {
    }

    public void setRenderedFrameRate(int renderedFrameRate) {
    }

    public void sendError(String errorMessage, Client.ErrorSeverity severity) {
    }
}
