/*
 * Carries the web view's auth outcome to the TokenFetchTask's listener. Each callback first
 * cancels the shared timeout timer, so AuthTimeoutTimer cannot report an error after a result. It
 * then forwards a token, an error or a cancellation.
 */
package com.veltavo.discoverygo.auth;

import android.content.Context;

import com.veltavo.discoverygo.models.api.Affiliate;
import com.veltavo.discoverygo.util.CrashlyticsLogger;

final class AuthSessionCallback implements AuthManager.AffiliateAuthListener {
    final TokenFetchTask tokenFetchTask;

    AuthSessionCallback(TokenFetchTask tokenFetchTask) {
        this.tokenFetchTask = tokenFetchTask;
    }

    @Override
    public final void onTokenReceived(Context context, Affiliate affiliate, String url) {
        tokenFetchTask.authManager.mAuthTimeoutTimer.cancel();
        // With an affiliate, the full sign-in runs; without one, only the token is parsed and
        // stored.
        if (affiliate != null) {
            CrashlyticsLogger.logDebug2( "Affiliate is not null setting affiliate");
            tokenFetchTask.authManager.setTokenFromUrl(context, url, affiliate);
        } else {
            tokenFetchTask.authManager.parseTokenFromUrl(url);
            CrashlyticsLogger.logDebug2( "just setting entitlement token: affiliate is null ");
        }
        // The stored mEntitlementToken is passed, not the parse result. If parsing fails, the
        // listener gets whatever token was held before, or null, which AuthTokenCallback turns
        // into an error.
        tokenFetchTask.listener.onToken(tokenFetchTask.authManager.mEntitlementToken);
    }

    @Override
    public final void onTokenFailure() {
        CrashlyticsLogger.logWarning("Failure to retrieve entitlement token");
        tokenFetchTask.authManager.mAuthTimeoutTimer.cancel();
        tokenFetchTask.listener.onError(new Throwable("Entitlement token error"));
    }

    @Override
    public final void onSignInRequested() {
        CrashlyticsLogger.logError("Received notification to sign the user back in");
        tokenFetchTask.authManager.mAuthTimeoutTimer.cancel();
        tokenFetchTask.listener.onCancelled();
    }
}
