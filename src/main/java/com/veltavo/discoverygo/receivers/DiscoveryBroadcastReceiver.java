/*
 * Handles a session-TTL broadcast. It sends an analytics screen event, asks AuthManager to refresh
 * the session and clears the stored session TTL. Only when the app is in the foreground does it
 * then open the home screen, flagged with an affiliate-logout extra. Intents whose
 * AUTH_SESSION_TTL extra does not hold that same string are ignored.
 */
package com.veltavo.discoverygo.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.veltavo.desgo.R;
import com.veltavo.discoverygo.api.SignedInAffiliateManager;
import com.veltavo.discoverygo.auth.AuthManager;
import com.veltavo.discoverygo.auth.AppPreferences;
import com.veltavo.discoverygo.tracking.MediaAnalytics;
import com.veltavo.discoverygo.controls.intents.ActivityIntents;
import com.veltavo.discoverygo.util.ActivityLifecycleTracker;
import com.veltavo.discoverygo.util.CrashlyticsLogger;

public class DiscoveryBroadcastReceiver extends BroadcastReceiver {

    public static final String AUTH_SESSION_TTL = "auth_session_ttl";
    public static final String AFFILIATE_LOGOUT = "affiliate_logout";

    private String TAG = CrashlyticsLogger.getTag(getClass());

    @Override
    public void onReceive(Context pContext, Intent pIntent) {
        // The action is read from a string extra, not from Intent.getAction(). An intent without
        // this extra gives null, which the check below drops.
        String action = pIntent.getStringExtra(AUTH_SESSION_TTL);
        if (!AUTH_SESSION_TTL.equals(action)) return;

        MediaAnalytics.sendAnalyticsEvent(MediaAnalytics.AnalyticsEvent.createScreenEvent(pContext, pContext.getString(R.string.analytics_t_mso_410)));

        // Nothing below depends on this listener's result.
        AuthManager.getInstance().refreshSession(pContext, new SignedInAffiliateManager.LogoutListener() {
            @Override
            public void onResult(boolean pSuccessful) {

            }
        });

        // The stored TTL is cleared whether or not any screen is visible.
        AppPreferences.setAuthSessionTtl(pContext, "");

        // With no activity in the foreground the receiver stops here, so no screen is launched
        // from the background.
        if (!ActivityLifecycleTracker.isForeground()) return;

        Intent intent = ActivityIntents.getHomeIntent(pContext, 0);
        intent.putExtra(AFFILIATE_LOGOUT, true);
        // NEW_TASK is required because a receiver's Context is not an Activity. SINGLE_TOP reuses
        // a home activity already on top of the stack instead of adding another copy.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        pContext.startActivity(intent);
    }

}
