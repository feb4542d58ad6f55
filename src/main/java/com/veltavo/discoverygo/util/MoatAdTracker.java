/*
 * Deduplicates Moat ad-tracking events and forwards them to MediaAnalytics. Every public entry
 * point funnels into dispatchEvent, which wraps the event type and player id in a MoatAdContainer,
 * and only trackEventWithValue supplies a volume. Start, quartile and complete events are sent at
 * most once, guarded by static flags shared by every player, while playing, pause, stop and volume
 * events go out each time.
 */
package com.veltavo.discoverygo.util;

import com.veltavo.discoverygo.models.vendor.MoatAdContainer;
import com.veltavo.discoverygo.tracking.MediaAnalytics;
import com.veltavo.models.interfaces.api.streams.IAd;
import com.moat.analytics.mobile.dsy.MoatAdEventType;

public class MoatAdTracker {
    private static final String TAG = CrashlyticsLogger.getTag(MoatAdTracker.class);

    private static IAd _ad;

    /**
     * These flags stay set across ads until resetSentFlags runs, so it must be called before each
     * new ad or that ad's start, quartile and complete events are dropped.
     */
    private static boolean _adStartSent = false;
    private static boolean _firstQuartileSent = false;
    private static boolean _midpointSent = false;
    private static boolean _thirdQuartileSent = false;
    private static boolean _completeSent = false;

    /**
     * This only stops Moat video tracking and leaves the sent flags as they are, so resetSentFlags
     * is a separate call.
     */
    public static void resetAdSession() {
        MediaAnalytics.stopMoatVideoTracking();
    }

    public static void resetSentFlags() {
        _adStartSent = false;
        _firstQuartileSent = false;
        _midpointSent = false;
        _thirdQuartileSent = false;
        _completeSent = false;
    }

    public static void trackEvent(int playerId, MoatAdEventType eventType) { dispatchEvent(playerId, eventType, null); }

    public static void trackAdEvent(int playerId, MoatAdEventType eventType) {
      dispatchEvent(playerId, eventType, null);
    }

    public static void sendAdEvent(int playerId, MoatAdEventType eventType) {
      dispatchEvent(playerId, eventType, null);
    }

    public static void reportAdEvent(int playerId, MoatAdEventType eventType) {
      dispatchEvent(playerId, eventType, null);
    }

    public static void logAdEvent(int playerId, MoatAdEventType eventType) { dispatchEvent(playerId, eventType, null); }

    public static void trackEventWithValue(int playerId, MoatAdEventType eventType, Double volume) { dispatchEvent(playerId, eventType, volume); }

    // Actual implementation method
    private static void dispatchEvent(int playerId, MoatAdEventType eventType, Double volume) {
        MoatAdContainer moatAdContainer = null;

        // Event types with no case leave moatAdContainer null, and that null is still passed to
        // dispatchMoatEvent.
        switch (eventType) {
            case AD_EVT_START:
                // A second START before resetSentFlags returns here without dispatching. The flag
                // is set only after the container is built.
                if (_adStartSent) { return; }
                moatAdContainer = new MoatAdContainer(MoatAdEventType.AD_EVT_START, playerId);
                _adStartSent = true;
                break;
            case AD_EVT_FIRST_QUARTILE:
                if (_firstQuartileSent) { return; }
                moatAdContainer = new MoatAdContainer(MoatAdEventType.AD_EVT_FIRST_QUARTILE, playerId);
                _firstQuartileSent = true;
                break;
            case AD_EVT_MID_POINT:
                if (_midpointSent) { return; }
                moatAdContainer = new MoatAdContainer(MoatAdEventType.AD_EVT_MID_POINT, playerId);
                _midpointSent = true;
                break;
            case AD_EVT_THIRD_QUARTILE:
                if (_thirdQuartileSent) { return; }
                moatAdContainer = new MoatAdContainer(MoatAdEventType.AD_EVT_THIRD_QUARTILE, playerId);
                _thirdQuartileSent = true;
                break;
            case AD_EVT_COMPLETE:
                if (_completeSent) { return; }
                moatAdContainer = new MoatAdContainer(MoatAdEventType.AD_EVT_COMPLETE, playerId);
                _completeSent = true;
                break;
            case AD_EVT_VOLUME_CHANGE:
                // Volume is non-null only when the call came through trackEventWithValue, because
                // the other entry points pass null. Paused events carry it too.
                moatAdContainer = new MoatAdContainer(MoatAdEventType.AD_EVT_VOLUME_CHANGE, playerId, volume);
                break;
            case AD_EVT_PLAYING:
                moatAdContainer = new MoatAdContainer(MoatAdEventType.AD_EVT_PLAYING, playerId);
                break;
            case AD_EVT_PAUSED:
                moatAdContainer = new MoatAdContainer(MoatAdEventType.AD_EVT_PAUSED, playerId, volume);
                break;
            case AD_EVT_STOPPED:
                moatAdContainer = new MoatAdContainer(MoatAdEventType.AD_EVT_STOPPED, playerId);
                break;
        }
        MediaAnalytics.dispatchMoatEvent(moatAdContainer);
    }
}
