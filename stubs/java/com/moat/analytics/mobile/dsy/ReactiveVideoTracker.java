// Stand-in for the Moat SDK's reactive video tracker (partner package dsy, not on Maven Central):
// only the members the app calls. Measures and sends nothing; keeps no state beyond the partner
// code, the ad being tracked (its ids and duration), the player volume and the events dispatched
// while tracking, in memory.
package com.moat.analytics.mobile.dsy;

import android.view.View;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ReactiveVideoTracker {
    private final String mPartnerCode;
    private boolean mTracking;
    private Map<String, String> mAdIds;
    private Integer mDurationMs;
    private Double mPlayerVolume;
    private final List<MoatAdEvent> mEvents = new ArrayList<>();

    ReactiveVideoTracker(String partnerCode) {
        mPartnerCode = partnerCode;
    }

    public synchronized boolean trackVideoAd(Map<String, String> adIds, Integer durationMs, View view) {
        mAdIds = adIds == null ? null : new HashMap<>(adIds);
        mDurationMs = durationMs;
        mEvents.clear();
        mTracking = true;
        return true;
    }

    /** Events are kept only while an ad is tracked. */
    public synchronized void dispatchEvent(MoatAdEvent event) {
        if (mTracking) {
            mEvents.add(event);
        }
    }

    public synchronized void setPlayerVolume(Double volume) {
        mPlayerVolume = volume;
    }

    public synchronized void stopTracking() {
        mTracking = false;
    }

    public String getPartnerCode() {
        return mPartnerCode;
    }

    public synchronized boolean isTracking() {
        return mTracking;
    }

    public synchronized Map<String, String> getAdIds() {
        return mAdIds;
    }

    public synchronized Integer getDurationMs() {
        return mDurationMs;
    }

    public synchronized Double getPlayerVolume() {
        return mPlayerVolume;
    }

    public synchronized List<MoatAdEvent> getEvents() {
        return new ArrayList<>(mEvents);
    }
}
