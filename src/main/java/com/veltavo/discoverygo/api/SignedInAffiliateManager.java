/*
 * Keeps one process-wide manager for the signed-in affiliate, caching the affiliate read from
 * preferences and logging it out through the server. getRequests creates the single instance
 * lazily with double-checked locking on a volatile field. Logout needs a cached or stored
 * affiliate with a logout link. It then sends an authorized check request and clears the cached
 * affiliate when the response arrives, signing out locally only when the server answers true.
 */
package com.veltavo.discoverygo.api;

import android.content.Context;

import com.android.volley.Response;
import com.veltavo.discoverygo.auth.AppPreferences;
import com.veltavo.discoverygo.auth.AuthManager;
import com.veltavo.discoverygo.auth.RequestManager;
import com.veltavo.discoverygo.controls.requests.ApiRequests;
import com.veltavo.discoverygo.api.base.BaseRequestClient;
import com.veltavo.discoverygo.models.api.Affiliate;
import com.veltavo.discoverygo.models.api.enums.RelEnum;
import com.veltavo.discoverygo.util.CrashlyticsLogger;

public class SignedInAffiliateManager extends BaseRequestClient {

    /**
     * Volatile, so a thread that reads a non-null reference outside the lock also sees a fully
     * constructed instance.
     */
    private static volatile SignedInAffiliateManager sInstance;

    String TAG = CrashlyticsLogger.getTag(getClass());

    public Affiliate mSignedInAffiliate;

    public static SignedInAffiliateManager getRequests() {
        // The outer check skips locking once the instance exists; the inner check stops two
        // threads that both saw null from each creating one.
        if (sInstance == null) {
            synchronized (SignedInAffiliateManager.class) {
                if (sInstance == null) {
                    sInstance = new SignedInAffiliateManager();
                }
            }
        }
        return sInstance;
    }

    /**
     * @return The signed-in affiliate, loaded from the preferences when not cached yet.
     */
    public final Affiliate getSignedInAffiliate(Context context) {
        // A null result is not cached, so while no affiliate is stored every call reads the
        // preferences again.
        if (mSignedInAffiliate == null) {
            mSignedInAffiliate = AppPreferences.getLastLoggedInAffiliate(context);
        }
        return mSignedInAffiliate;
    }

    /**
     * Makes a server call to log the signed-in affiliate out.
     * @param listener Result callback.
     */
    public final void logoutSignedInAffiliate2(final Context context, final LogoutListener listener) {
        // Without an affiliate or a logout link no request is sent, and the listener gets false
        // straight away.
        if (getSignedInAffiliate(context) != null) {
            String logoutHref = getSignedInAffiliate(context).getLinksHref(RelEnum.LOGOUT);
            if (logoutHref != null) {
                // The logout link is turned into an authorized URL before the request is queued.
                String authorizedLogoutHref = AuthManager.getInstance().buildAuthorizationUrl(logoutHref);
                String url = authorizedLogoutHref;
                CrashlyticsLogger.logDebug2(String.format("logoutSignedInAffiliate(%s)", logoutHref));
                RequestManager.getInstance().addRequest(ApiRequests.checkByHref(context, url, new Response.Listener() {
                    @Override
                    public void onResponse(Object o) {
                        Boolean response = (Boolean) o;
                        CrashlyticsLogger.logDebug2(String.format("logoutSignedInAffiliate.onResponse(%s)", response.toString()));
                        // The cached affiliate is dropped whatever the server answers, so the next
                        // getSignedInAffiliate reads the preferences again.
                        mSignedInAffiliate = null;
                        if (response) {
                            AuthManager.getInstance().signOut(context);
                        }
                        listener.onResult(response);
                    }
                }));
            } else {
                listener.onResult(false);
            }
        } else {
            listener.onResult(false);
        }
    }

    /**
     * Receives true only when the server answered true; a missing affiliate, a missing link or a
     * false answer all give false.
     */
    public interface LogoutListener {
        void onResult(boolean result);
    }
}
