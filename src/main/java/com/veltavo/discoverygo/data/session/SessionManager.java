package com.veltavo.discoverygo.data.session;

import android.content.Context;

import com.veltavo.discoverygo.auth.AuthManager;
import com.veltavo.discoverygo.controls.requests.AccessToken;

/**
 * The user's session: the entitlement token of the signed-in TV provider, or null.
 */
public final class SessionManager {
    private static final SessionManager sInstance = new SessionManager();

    public static SessionManager getInstance() {
        return sInstance;
    }

    public AccessToken getCurrentSession(Context context) {
        return AuthManager.getInstance().mEntitlementToken;
    }
}
