/*
 * Volley retry policy that, on an auth failure or no-connection error, blocks the retrying thread
 * until a shared token request reports back. Each waiting policy joins AuthManager's listener
 * list; only the caller that wins the shared requestor semaphore clears the request cache and
 * posts the token task to the main looper after the current backoff delay. The onToken, onError
 * and onCancelled callbacks each release the policy's own semaphore, and a cancel also sets a flag
 * that makes retry throw SessionInvalidatedException. Returning normally lets Volley send the
 * request again.
 */
package com.veltavo.discoverygo.controls.requests;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.android.volley.NoConnectionError;
import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.VolleyError;
import com.veltavo.discoverygo.auth.AuthManager;
import com.veltavo.discoverygo.auth.RequestManager;
import com.veltavo.discoverygo.util.CrashlyticsLogger;
import com.veltavo.discoverygo.util.DateTimeUtils;

import java.util.concurrent.Semaphore;

public class AuthRetryPolicy extends DefaultRetryPolicy implements AuthManager.TokenResponseListener {

    /**
     * The check compares the count before incrementing, so counts 0 to 5 pass (six retries) and
     * the seventh call rethrows the error.
     */
    public static final int MAX_RETRIES = 5;
    public static final int MAX_REQUEST_TIMEOUT = 20000;

    private static final String TAG = "d";

    private int mRetryCount;
    private boolean mSignInRequired;

    private final Context mContext;
    private final Semaphore mSemaphore;

    public AuthRetryPolicy(Context context) {
        // The timeout is 20 s and stays fixed, because retry never calls super and so the base
        // retry count and multiplier never apply.
        super(MAX_REQUEST_TIMEOUT, 0, 1);
        this.mContext = context;
        mSemaphore = new Semaphore(0);
        mRetryCount = 0;
        mSignInRequired = false;
    }

    @Override
    public final void retry(VolleyError error) throws VolleyError {
        if (mRetryCount++ > MAX_RETRIES) {
            CrashlyticsLogger.logWarning("Maximum auth token retries reached");
            throw error;
        }
        // The first retry of this request resets the backoff that is shared on AuthManager.
        if (mRetryCount == 1) {
            AuthManager.getInstance().mAuthRetryDelay = 0L;
        }

        // Other error types return without waiting, so Volley resends them straight away.
        if (error instanceof AuthFailureError || error instanceof NoConnectionError) {

            CrashlyticsLogger.logInfo2(String.format("Attempting to request new token...retry count: %d", mRetryCount));

            AuthManager authManager = AuthManager.getInstance();
            synchronized (authManager.mTokenResponseListeners) {
                // Draining discards permits left over from earlier callbacks, so the wait below
                // ends only on a result that arrives after this registration.
                mSemaphore.drainPermits();
                authManager.mTokenResponseListeners.add(this);
                // Only the caller that gets the permit schedules the token request
                if (authManager.mTokenRequestorSemaphore.tryAcquire()) {
                    Runnable tokenRequest = authManager.newEntitlementTokenTask();
                    RequestManager.getInstance().clearCache();
                    CrashlyticsLogger.logInfo2(String.format("Fetching entitlement token with delay: %d ms", authManager.mAuthRetryDelay));
                    new Handler(Looper.getMainLooper()).postDelayed(tokenRequest, authManager.mAuthRetryDelay);
                }
            }

            // Double the delay for the next token request, capped at 30 seconds
            synchronized (authManager.mTokenResponseListeners) {
                long delay = authManager.mAuthRetryDelay;
                // The stored delay is in milliseconds; 2^(log2(s)+1) equals 2s for s seconds, so
                // posted delays run 0, 1, 2, 4, 8 and 16 s, then 32 is capped to 30.
                if (delay == 0L) {
                    delay += 1L;
                } else {
                    delay = Math.round(Math.pow(2.0,
                            Math.log10(DateTimeUtils.millisToSeconds(delay)) / Math.log10(2.0) + 1.0));
                }
                if (delay > 30L) {
                    delay = 30L;
                }
                authManager.mAuthRetryDelay = DateTimeUtils.secondsToMillis(delay);
            }

            try {
                mSemaphore.acquire(); // Wait until a token is retrieved/refreshed or if canceled, release
            } catch (InterruptedException e) {
                CrashlyticsLogger.logWarning("Took too long waiting for token response!");
                AuthManager listenerOwner = AuthManager.getInstance();
                synchronized (listenerOwner.mTokenResponseListeners) {
                    listenerOwner.mTokenResponseListeners.remove(this);
                }
                Thread.currentThread().interrupt();
                throw error;
            }

            // onCancelled sets the flag before it releases the permit, so the flag is visible here
            // once acquire returns.
            if (mSignInRequired) {
                throw new SessionInvalidatedException();
            }
        }
    }

    @Override
    public final void onToken(AccessToken accessToken) {
        mSemaphore.release();
    }

    @Override
    public final void onError(Throwable throwable) {
        mSemaphore.release();
    }

    @Override
    public final void onCancelled() {
        mSignInRequired = true;
        mSemaphore.release();
    }

}
