/*
 * Passes one fetch result to every listener queued in AuthManager.mTokenResponseListeners and
 * empties the queue. It then releases the semaphore's single permit, so isBusy turns false and
 * another fetch can start.
 */
package com.veltavo.discoverygo.auth;

public final class AuthTokenCallback implements AuthManager.TokenResponseListener {
    final AuthManager authManager;

    public AuthTokenCallback(AuthManager authManager) {
        this.authManager = authManager;
    }

    @Override
    public final void onToken(com.veltavo.discoverygo.controls.requests.AccessToken accessToken) {
        // A null token is routed to onError, so exactly one release happens whichever branch runs.
        if (accessToken == null) {
            onError(new Throwable("Retrieved token is null!"));
        } else {
            // Holding the lock stops other threads from adding a listener between the notify loop
            // and clear(), which would drop it without notice.
            synchronized (this.authManager.mTokenResponseListeners) {
                for (AuthManager.TokenResponseListener listener : this.authManager.mTokenResponseListeners) {
                    listener.onToken(accessToken);
                }
                this.authManager.mTokenResponseListeners.clear();
            }
            this.authManager.mTokenRequestorSemaphore.release();
        }
    }

    @Override
    public final void onError(Throwable error) {
        synchronized (this.authManager.mTokenResponseListeners) {
            for (AuthManager.TokenResponseListener listener : this.authManager.mTokenResponseListeners) {
                listener.onError(error);
            }
            this.authManager.mTokenResponseListeners.clear();
        }
        this.authManager.mTokenRequestorSemaphore.release();
    }

    @Override
    public final void onCancelled() {
        synchronized (this.authManager.mTokenResponseListeners) {
            for (AuthManager.TokenResponseListener listener : this.authManager.mTokenResponseListeners) {
                listener.onCancelled();
            }
            this.authManager.mTokenResponseListeners.clear();
        }
        this.authManager.mTokenRequestorSemaphore.release();
    }
}
