// Stand-in for the Conviva SDK's Client (the old com.conviva.api line, not in the served
// conviva-core-sdk 4.x): only the members the app calls. Sends nothing; keeps no state beyond the
// open sessions (their metadata, attached player and whether an ad plays) and, in order, the
// errors and custom events reported, in memory.
package com.conviva.api;

import android.content.Context;

import com.conviva.api.player.PlayerStateManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class Client {
    public static final int NO_SESSION_KEY = -2;

    public enum ErrorSeverity {
        FATAL,
        WARNING
    }

    private int mLastSessionKey = 0;
    private final Map<Integer, Map<String, String>> mSessions = new HashMap<>();
    private final Map<Integer, PlayerStateManager> mAttachedPlayers = new HashMap<>();
    private final Set<Integer> mSessionsInAd = new HashSet<>();
    private final List<String> mReports = new ArrayList<>();

    public Client(Context context, String customerKey) {
    }

    /** Opens a session and returns its key (1, 2, ... in this process). */
    public synchronized int createSession(Map<String, String> metadata) {
        int sessionKey = ++mLastSessionKey;
        mSessions.put(sessionKey, metadata == null ? new HashMap<String, String>() : new HashMap<>(metadata));
        return sessionKey;
    }

    public PlayerStateManager getPlayerStateManager() {
        return new PlayerStateManager();
    }

    public synchronized void attachPlayer(int sessionKey, PlayerStateManager playerStateManager) {
        if (mSessions.containsKey(sessionKey)) {
            mAttachedPlayers.put(sessionKey, playerStateManager);
        }
    }

    /** Detaches the player from any session it is attached to. */
    public synchronized void releasePlayerStateManager(PlayerStateManager playerStateManager) {
        mAttachedPlayers.values().remove(playerStateManager);
    }

    public synchronized void cleanupSession(int sessionKey) {
        mSessions.remove(sessionKey);
        mAttachedPlayers.remove(sessionKey);
        mSessionsInAd.remove(sessionKey);
    }

    public synchronized void release() {
        mSessions.clear();
        mAttachedPlayers.clear();
        mSessionsInAd.clear();
    }

    public synchronized void adStart(int sessionKey) {
        if (mSessions.containsKey(sessionKey)) {
            mSessionsInAd.add(sessionKey);
        }
    }

    public synchronized void adEnd(int sessionKey) {
        mSessionsInAd.remove(sessionKey);
    }

    /** Recorded as "SEVERITY: message". */
    public synchronized void reportError(int sessionKey, String errorMessage, ErrorSeverity severity) {
        if (mSessions.containsKey(sessionKey)) {
            mReports.add(severity + ": " + errorMessage);
        }
    }

    /** Recorded as the event name and, after a space, its attributes. */
    public synchronized void sendCustomEvent(int sessionKey, String eventName, Map<String, Object> attributes) {
        if (mSessions.containsKey(sessionKey)) {
            mReports.add(eventName + " " + attributes);
        }
    }

    public synchronized Map<String, String> getSessionMetadata(int sessionKey) {
        return mSessions.get(sessionKey);
    }

    public synchronized PlayerStateManager getAttachedPlayer(int sessionKey) {
        return mAttachedPlayers.get(sessionKey);
    }

    public synchronized boolean isAdPlaying(int sessionKey) {
        return mSessionsInAd.contains(sessionKey);
    }

    public synchronized List<String> getReports() {
        return new ArrayList<>(mReports);
    }
}
