// Stand-in for the Moat SDK's ad event (partner package dsy, not on Maven Central): only the
// constructor the app calls; keeps no state beyond the event type and the ad playhead.
package com.moat.analytics.mobile.dsy;

public class MoatAdEvent {
    public final MoatAdEventType eventType;
    public final Integer adPlayhead;

    public MoatAdEvent(MoatAdEventType eventType, Integer adPlayhead) {
        this.eventType = eventType;
        this.adPlayhead = adPlayhead;
    }
}
