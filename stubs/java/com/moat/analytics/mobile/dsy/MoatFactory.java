// Stand-in for the Moat SDK's tracker factory (partner package dsy, not on Maven Central): only the
// members the app calls; keeps no state.
package com.moat.analytics.mobile.dsy;

public class MoatFactory {
    public static MoatFactory create() {
        return new MoatFactory();
    }

    public ReactiveVideoTracker createCustomTracker(ReactiveVideoTrackerPlugin plugin) {
        return new ReactiveVideoTracker(plugin.getPartnerCode());
    }
}
