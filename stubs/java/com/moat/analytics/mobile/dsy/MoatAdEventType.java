// Stand-in for the Moat SDK's ad event types (partner package dsy, not on Maven Central): the
// values the app uses.
package com.moat.analytics.mobile.dsy;

public enum MoatAdEventType {
    AD_EVT_START,
    AD_EVT_FIRST_QUARTILE,
    AD_EVT_MID_POINT,
    AD_EVT_THIRD_QUARTILE,
    AD_EVT_COMPLETE,
    AD_EVT_VOLUME_CHANGE,
    AD_EVT_PLAYING,
    AD_EVT_PAUSED,
    AD_EVT_STOPPED
}
