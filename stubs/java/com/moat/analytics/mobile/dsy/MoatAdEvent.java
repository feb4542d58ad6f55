// Stand-in for the Moat SDK's ad event (partner package dsy, not on Maven Central): only the
// constructor the app calls.
package com.moat.analytics.mobile.dsy;

public class MoatAdEvent {

    public MoatAdEvent(MoatAdEventType eventType, Integer adPlayhead) {
    }
}
