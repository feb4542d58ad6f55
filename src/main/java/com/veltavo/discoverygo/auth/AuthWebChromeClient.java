/*
 * Only logs the auth web view's load progress; it changes nothing on the view.
 */
package com.veltavo.discoverygo.auth;

import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.veltavo.discoverygo.util.CrashlyticsLogger;

final class AuthWebChromeClient extends WebChromeClient {
    final AuthManager authManager;

    AuthWebChromeClient(AuthManager authManager) {
        this.authManager = authManager;
    }

    @Override
    public final void onProgressChanged(WebView view, int newProgress) {
        // The platform reports newProgress from 0 to 100.
        CrashlyticsLogger.logInfo2("Waiting for auth session to be resumed - progress: " + newProgress);
    }
}
