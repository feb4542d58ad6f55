/*
 * Counts down while the auth web view loads. If nothing cancels it first, it stops the load and
 * reports an error to the TokenFetchTask's listener.
 */
package com.veltavo.discoverygo.auth;

import android.os.CountDownTimer;

import com.veltavo.discoverygo.util.CrashlyticsLogger;

final class AuthTimeoutTimer extends CountDownTimer {
    final TokenFetchTask tokenFetchTask;

    AuthTimeoutTimer(TokenFetchTask tokenFetchTask, long millisInFuture, long countDownInterval) {
        super(millisInFuture, countDownInterval);
        this.tokenFetchTask = tokenFetchTask;
    }

    @Override
    public final void onTick(long msRemaining) {
        CrashlyticsLogger.logInfo2("Auth response timer - " + msRemaining + "ms until timeout");
    }

    /**
     * TokenFetchTask uses 21000 ms with a 1000 ms interval, so onTick logs about once a second and
     * this runs after about 21 s unless AuthSessionCallback cancels the timer.
     */
    @Override
    public final void onFinish() {
        CrashlyticsLogger.logWarning("Auth response timer timing out");
        if (tokenFetchTask.authManager.mWebView != null) {
            tokenFetchTask.authManager.mWebView.stopLoading();
        }
        CrashlyticsLogger.recordException(new Throwable("No new token received nor error detected"));

        tokenFetchTask.listener.onError(new Throwable("No new token received nor error detected"));
    }
}
