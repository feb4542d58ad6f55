// Stand-in for the Moat SDK's reactive video tracker (partner package dsy, not on Maven Central):
// only the members the app calls; measures and sends nothing.
package com.moat.analytics.mobile.dsy;

import android.view.View;

import java.util.Map;

public class ReactiveVideoTracker {

    ReactiveVideoTracker(String partnerCode) {
    }

    public boolean trackVideoAd(Map<String, String> adIds, Integer durationMs, View view) {
        return true;
    }

    public void dispatchEvent(MoatAdEvent event) {
    }

    public void setPlayerVolume(Double volume) {
    }

    public void stopTracking() {
    }
}
