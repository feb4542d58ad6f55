// Stand-in for the Conviva SDK's Client (the old com.conviva.api line, not in the served
// conviva-core-sdk 4.x): only the members the app calls; measures and sends nothing. Session keys
// count 1, 2, ... in this process.
package com.conviva.api;

import android.content.Context;

import com.conviva.api.player.PlayerStateManager;

import java.util.Map;

public class Client {
    public static final int NO_SESSION_KEY = -2;

    public enum ErrorSeverity {
        FATAL
    }

    private int mLastSessionKey = 0;

    public Client(Context context, String customerKey) {
    }

    public synchronized int createSession(Map<String, String> metadata) {
        return ++mLastSessionKey;
    }

    public PlayerStateManager getPlayerStateManager() {
        return new PlayerStateManager();
    }

    public void attachPlayer(int sessionKey, PlayerStateManager playerStateManager) {
    }

    public void releasePlayerStateManager(PlayerStateManager playerStateManager) {
    }

    public void cleanupSession(int sessionKey) {
    }

    public void release() {
    }

    public void adStart(int sessionKey) {
    }

    public void adEnd(int sessionKey) {
    }

    public void reportError(int sessionKey, String errorMessage, ErrorSeverity severity) {
    }

    public void sendCustomEvent(int sessionKey, String eventName, Map<String, Object> attributes) {
    }
}
