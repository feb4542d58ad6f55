// Stand-in for the Moat SDK's reactive video tracker plugin (partner package dsy, not on Maven
// Central): only the members the app calls; keeps no state beyond the partner code.
package com.moat.analytics.mobile.dsy;

public class ReactiveVideoTrackerPlugin {
    private final String mPartnerCode;

    public ReactiveVideoTrackerPlugin(String partnerCode) {
        mPartnerCode = partnerCode;
    }

    public String getPartnerCode() {
        return mPartnerCode;
    }
}
