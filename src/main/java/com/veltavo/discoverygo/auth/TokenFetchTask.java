/*
 * Starts one entitlement token fetch: it builds a fresh WebView on the shared AuthManager, points
 * it at an authorization URL, and starts a timeout timer. authListener goes to AuthWebViewClient,
 * and its AuthSessionCallback methods forward results to listener; on a timeout, AuthTimeoutTimer
 * does so. Each run overwrites mWebView, mAuthTimeoutTimer and the stored authorization state on
 * AuthManager. Because run creates a WebView and a CountDownTimer, it needs a thread with a
 * Looper, in practice the UI thread.
 */
package com.veltavo.discoverygo.auth;

import android.content.Context;
import android.os.Build;
import android.webkit.CookieManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Toast;

import com.veltavo.desgo.R;
import com.veltavo.discoverygo.api.FrontDoorFetcher;
import com.veltavo.discoverygo.api.SignedInAffiliateManager;
import com.veltavo.discoverygo.controls.views.AuthWebViewClient;
import com.veltavo.discoverygo.models.api.Affiliate;
import com.veltavo.discoverygo.models.api.enums.RelEnum;
import com.veltavo.discoverygo.util.CrashlyticsLogger;

public final class TokenFetchTask implements Runnable {
    final AuthManager authManager;
    /**
     * Receives the outcome; AuthManager.newEntitlementTokenTask supplies an AuthTokenCallback
     * here.
     */
    final AuthManager.TokenResponseListener listener;

    public TokenFetchTask(AuthManager authManager, AuthManager.TokenResponseListener listener) {
        this.authManager = authManager;
        this.listener = listener;
    }

    @Override
    public final void run() {
        String url;
        Context context = authManager.mContext;
        Affiliate signedInAffiliate = SignedInAffiliateManager.getRequests().getSignedInAffiliate(context);

        if (signedInAffiliate != null) {
            CrashlyticsLogger.logInfo2( "Previous authorized affiliate detected: Affiliate.getName(): " + signedInAffiliate.getName());
        } else {
            CrashlyticsLogger.logInfo2( "No previous affiliate found from last session.");
        }

        if (signedInAffiliate != null) {
            CrashlyticsLogger.logInfo2("Fetching authenticated token...");
        } else {
            CrashlyticsLogger.logInfo2("Fetching anonymous token...");
        }

        // Created before the WebView so AuthSessionCallback can cancel it. It is started only at
        // the end, even after a failed setup, so a setup failure still ends in onError after about
        // 21 s.
        authManager.mAuthTimeoutTimer = new AuthTimeoutTimer(this, 21000L, 1000);
        AuthManager.AffiliateAuthListener authListener = new AuthSessionCallback(this);

        try {
            // Post-increment: the first run logs attempt 1 and leaves the counter at 2.
            CrashlyticsLogger.logError(String.format("fetchEntitlementTokenViaWebView, Attempt - %d", authManager.AUTH_CURRENT_ATTEMPT++));
            authManager.mWebView = new WebView(authManager.mContext);
            authManager.mWebView.getSettings().setJavaScriptEnabled(true);
            if (Build.VERSION.SDK_INT >= 21) {
                CookieManager.getInstance().setAcceptThirdPartyCookies(authManager.mWebView, true);
                authManager.mWebView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
            } else {
                CookieManager.getInstance().setAcceptCookie(true);
            }
            authManager.mWebView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
            authManager.mWebView.getSettings().setSupportMultipleWindows(true);
            authManager.mWebView.setWebChromeClient(new AuthWebChromeClient(authManager));
            authManager.mWebView.setWebViewClient(new AuthWebViewClient(authManager.mActivityContext, signedInAffiliate, authListener, true));
            // Each buildAuthorizationUrl call makes a new state, so with a signed-in affiliate the
            // second call replaces this one's. The stored state therefore matches the URL that is
            // actually loaded.
            url = authManager.buildAuthorizationUrl(FrontDoorFetcher.getRequests().getLinkHref(RelEnum.AUTHORIZATION));

            if (signedInAffiliate != null) {
                url = authManager.buildAuthorizationUrl(signedInAffiliate.getLinksHref(RelEnum.AUTHORIZE));
                CrashlyticsLogger.logDebug2(String.format("fetchEntitlementTokenViaWebView(%s) = %s", signedInAffiliate.getName(), url));
            } else {
                CrashlyticsLogger.logDebug2(String.format("fetchEntitlementTokenViaWebView(Anonymous) = %s", url));
            }

            authManager.mWebView.loadUrl(url);
        } catch (Exception e) {
            CrashlyticsLogger.logWarning( "Webview is not found: " + e.getMessage());
            Toast.makeText(authManager.mContext, R.string.unable_to_load_the_webview, Toast.LENGTH_SHORT).show();
        }

        authManager.mAuthTimeoutTimer.start();
    }
}
