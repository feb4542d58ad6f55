/*
 * Keeps the app's entitlement token and sign-in state in one process-wide instance, reached
 * through getInstance. A token arrives either as a callback URL or as a GAuthResponse. A callback
 * URL's fragment is parsed and checked against the random state placed in the authorization URL.
 * Both signed-in paths end in finishSignIn, which records the affiliate in preferences and emits
 * true on observeLoggedIn, and signOut and refreshSession undo this. Token fetches run as
 * TokenFetchTask, sharing the waiting-listener list and a one-permit semaphore with
 * AuthTokenCallback, with timeouts through mAuthTimeoutTimer.
 */
package com.veltavo.discoverygo.auth;

import android.content.Context;
import android.os.Build;
import android.os.CountDownTimer;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebView;

import androidx.annotation.NonNull;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.veltavo.api.AbstractRequestHandler;
import com.veltavo.api.service.TokenProvider;
import com.veltavo.desgo.R;
import com.veltavo.discoverygo.DiscoveryApplication;
import com.veltavo.discoverygo.api.FrontDoorFetcher;
import com.veltavo.discoverygo.api.NetworkManager;
import com.veltavo.discoverygo.api.SignedInAffiliateManager;
import com.veltavo.discoverygo.controls.requests.ApiRequests;
import com.veltavo.discoverygo.models.api.Affiliate;
import com.veltavo.discoverygo.models.api.AffiliateErrors;
import com.veltavo.discoverygo.models.api.GAuthResponse;
import com.veltavo.discoverygo.models.api.enums.RelEnum;
import com.veltavo.discoverygo.util.CrashlyticsLogger;
import com.veltavo.discoverygo.util.StringUtils;
import com.veltavo.models.interfaces.api.IAccessToken;
import com.google.common.base.Strings;

import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.net.URLDecoder;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Semaphore;

/**
 * Handles affiliate authentication and the entitlement token.
 */
public class AuthManager extends AbstractRequestHandler implements TokenProvider {
    static final String TAG = CrashlyticsLogger.truncateTag(AuthManager.class.getSimpleName());
    private static final long AUTH_TIMEOUT = 21000L;
    private static final long AUTH_RETRY_DELAY_MIN = 0L;
    private static final long AUTH_RETRY_DELAY_MAX = 30L;

    public Context mContext;
    public Context mActivityContext;
    /**
     * Reset to AUTH_RETRY_DELAY_MIN whenever a token is parsed or a sign-in finishes. It is
     * volatile, so a write is visible to other threads without locking.
     */
    public volatile long mAuthRetryDelay = AUTH_RETRY_DELAY_MIN;
    public CountDownTimer mAuthTimeoutTimer;
    /**
     * Callers waiting on the current fetch; AuthTokenCallback notifies every entry and then clears
     * the list while holding its lock.
     */
    public final ArrayList<TokenResponseListener> mTokenResponseListeners;

    /**
     * Has one permit, so zero available means a fetch is in progress (see isBusy);
     * AuthTokenCallback releases it after each outcome.
     */
    public final Semaphore mTokenRequestorSemaphore;

    /**
     * Incremented once per TokenFetchTask run and used only in a log line.
     */
    long AUTH_CURRENT_ATTEMPT = 1;
    public com.veltavo.discoverygo.controls.requests.AccessToken mEntitlementToken;
    /**
     * The state placed in the last URL that buildAuthorizationUrl built; parseTokenFromUrl accepts
     * only a callback that carries this value.
     */
    private String mAuthorizationState;
    /**
     * Replaced on each TokenFetchTask run; AuthTimeoutTimer stops its loading when the timeout
     * expires.
     */
    public WebView mWebView;
    public String mAuthClientId;
    /**
     * Emits true on sign-in and false on sign-out; as a PublishSubject it gives subscribers only
     * values emitted after they subscribe.
     */
    private final io.reactivex.subjects.PublishSubject<Boolean> mOnAuthenticationChanged;
    private Map mAffiliateLogoUrlLinks;

    private AuthManager() {
        mTokenResponseListeners = new ArrayList();
        mTokenRequestorSemaphore = new Semaphore(1);
        mOnAuthenticationChanged = io.reactivex.subjects.PublishSubject.create();
    }

    @Override
    public final boolean isLoggedIn() {
        // A token without an affiliate id, such as an anonymous one, counts as logged out.
        return mEntitlementToken != null && !Strings.isNullOrEmpty(mEntitlementToken.getAffiliateId());
    }

    @Override
    public final io.reactivex.subjects.Subject<Boolean> observeLoggedIn() {
        return mOnAuthenticationChanged;
    }

    /**
     * INSTANCE is built when this holder class is first loaded, which happens on the first
     * getInstance call.
     */
    static final class SingletonHolder {
        private static final AuthManager INSTANCE = new AuthManager();

        private SingletonHolder() {}
    }

    public static final class StateGenerator {
        private SecureRandom random = new SecureRandom();

        public final String generateState() {
            // 130 random bits in base 32 give at most 26 characters from 0-9 and a-v, all
            // lowercase, which is why parseTokenFromUrl can lowercase the received value before
            // comparing.
            return new BigInteger(130, random).toString(32);
        }
    }

    public static synchronized AuthManager getInstance() {  
        return SingletonHolder.INSTANCE;  
    }

    /**
     * True while a token request is in flight.
     */
    public final boolean isBusy() {
        // availablePermits is a snapshot, so the answer can change as soon as it is read.
        return mTokenRequestorSemaphore.availablePermits() == 0;
    }

    /**
     * A task that fetches a new entitlement token and hands it to every waiting listener.
     */
    public final Runnable newEntitlementTokenTask() {
        // Each task gets its own AuthTokenCallback, but all of them share this manager's listener
        // list and semaphore.
        return new TokenFetchTask(this, new AuthTokenCallback(this));
    }

    /**
     * A null url is returned as null and leaves the stored state alone. Otherwise every call
     * stores a new state, so callbacks for URLs built earlier will fail the state check.
     */
    public final String buildAuthorizationUrl(String url) {
        if (url != null) {
            mAuthorizationState = new StateGenerator().generateState();
            // Cached network codes win, and NetworkManager is asked only when the cache is null.
            // The result must be non-null, because String.replace throws on a null replacement.
            String networkCode = AppPreferences.getCachedNetworkCodes(mContext) == null ?
                    NetworkManager.getRequests().getNetworkCodes() : AppPreferences.getCachedNetworkCodes(mContext);
            url = url.replace("{clientId}", "YOUR_AUTH_CLIENT_ID");
            url = url.replace("{redirectUri}", "https://www.streaming.example/");
            url = url.replace("{state}", mAuthorizationState);
            url = url.replace("{networksCode}", networkCode);
            CrashlyticsLogger.logDebug2("getAuthorizationTokenUrl: " + url);
            // Reads auth_client_id from the finished URL's query into mAuthClientId; if parsing
            // throws, the previous value stays.
            parseClientId(url);
        }
        return url;
    }

    private void parseClientId(String url){
        try {
            mAuthClientId = (String) (StringUtils.parseQueryString(url)).get("auth_client_id");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns null and leaves mEntitlementToken unchanged when the URL does not split into exactly
     * two parts on '#', when the state differs, or when there is no state key. The request cache
     * is cleared even when parsing fails.
     */
    com.veltavo.discoverygo.controls.requests.AccessToken parseTokenFromUrl(@NonNull String url) {

        HashMap tokenHashMap = new HashMap<String, String>();
        CrashlyticsLogger.logInfo2("setEntitlementTokenByUrl");
        RequestManager.getInstance().clearCache();
        // Example: "cb#access_token=a%3Db&state=k1" gives a fragment whose pairs decode to
        // access_token → "a=b" and state → "k1", and "k1" must equal the stored state. A URL with
        // two '#' splits into three parts and fails.
        String[] urlParams = url.split("#");

        if (urlParams.length != 2) {
            CrashlyticsLogger.logWarning( "No valid token found in callback URL!");
            return null;
        }

        boolean stateVerified = false;
        String[] keyValParams = urlParams[1].split("&");
        for (String param : keyValParams) {
            // The limit of 2 keeps any '=' inside a value, and pieces without '=' are skipped.
            String[] keyValue = param.split("=", 2);
            if (keyValue.length == 2) {
                try {
                    keyValue[0] = URLDecoder.decode(keyValue[0], "UTF-8");
                    keyValue[1] = URLDecoder.decode(keyValue[1], "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    keyValue[0] = URLDecoder.decode(keyValue[0]);
                    keyValue[1] = URLDecoder.decode(keyValue[1]);
                }
                CrashlyticsLogger.logDebug2("AuthorizationState: " + mAuthorizationState); 
                // Both sides are lowercased: the key so that "STATE" matches, and the value so it
                // can be compared with the lowercase generated state. A state differing only in
                // letter case therefore passes.
                if (keyValue[0].toLowerCase().equals("state") && !keyValue[1].toLowerCase().equals(mAuthorizationState)) {
                    CrashlyticsLogger.logWarning("State is not what is expected, might be a security attack.");
                    return null;
                }
                if (keyValue[0].toLowerCase().equals("state")) {
                    stateVerified = true;
                }

                // Decoded keys keep their original case, and a repeated key keeps its last value.
                tokenHashMap.put(keyValue[0], keyValue[1]);
            }
        }

        if (!stateVerified) {
            CrashlyticsLogger.logWarning("No state found in callback URL!");
            return null;
        }

        mEntitlementToken = new com.veltavo.discoverygo.controls.requests.AccessToken(tokenHashMap);
        CrashlyticsLogger.logInfo2( "Token successfully set");
        mAuthRetryDelay = AUTH_RETRY_DELAY_MIN;
        return mEntitlementToken;
    }

    public final void setTokenFromResponse(Context context, GAuthResponse gAuthResponse, Affiliate affiliate) {

        // A null response is ignored: no token is stored and no sign-in happens.
        if (gAuthResponse != null) {
            mEntitlementToken = new com.veltavo.discoverygo.controls.requests.AccessToken(gAuthResponse.getAccessToken(),
                    gAuthResponse.getRefreshToken(),
                    gAuthResponse.getExpiresIn(),
                    gAuthResponse.getUuid(),
                    gAuthResponse.getAffiliateId(),
                    gAuthResponse.getApiUuid(),
                    gAuthResponse.getAuthClientId(),
                    gAuthResponse.getHashedUuid(),
                    gAuthResponse.getHbaStatus(),
                    gAuthResponse.getTokenType());
            finishSignIn(context, affiliate);
       }
    }

    public final void setTokenFromUrl(Context context, @NonNull String url, Affiliate affiliate) {

        // Stops before finishSignIn when the URL fails parsing, so the affiliate is not recorded.
        if (parseTokenFromUrl(url) == null) {
            return;
        }
        finishSignIn(context, affiliate);

    }

    /**
     * affiliate must be non-null, because its name is read below.
     */
    private void finishSignIn(Context context, Affiliate affiliate) {
        mAuthRetryDelay = AUTH_RETRY_DELAY_MIN;
        SignedInAffiliateManager.getRequests().mSignedInAffiliate = affiliate;
        AppPreferences.setLastLoggedInAffiliate(context, affiliate);
        AppPreferences.setAdsBumperEnabled(context, true);

        // For all but the two affiliates named here, cookies are persisted (flush on API 21+,
        // CookieSyncManager.sync before that) and true is emitted only when preferences did not
        // already say authenticated. The two named affiliates always set the flag and emit true.
        if (!"YouTube TV".equalsIgnoreCase(affiliate.getName()) && !"Google Fiber".equalsIgnoreCase(affiliate.getName())) {
            if (Build.VERSION.SDK_INT >= 21) {
                CookieManager.getInstance().flush();
            } else {
                CookieSyncManager.getInstance().sync();
            }
            if (!AppPreferences.isUserAuthenticated(DiscoveryApplication.getAppContext())) {
                AppPreferences.setUserAuthenticated(DiscoveryApplication.getAppContext(), true);
                mOnAuthenticationChanged.onNext(true);
            }
        } else {
            AppPreferences.setUserAuthenticated(DiscoveryApplication.getAppContext(), true);
            mOnAuthenticationChanged.onNext(true);
        }

    }

    /**
     * Clears the ads bumper and the authenticated flag and emits false; the token and the stored
     * affiliate stay until clearSession runs.
     */
    public final void signOut(Context context) {
        AppPreferences.setAdsBumperEnabled(context, false);
        AppPreferences.setUserAuthenticated(DiscoveryApplication.getAppContext(), false);
        mOnAuthenticationChanged.onNext(false);
    }

    /**
     * With a token, the affiliate logout runs, and signOut follows only if it succeeds. Without a
     * token, signOut runs at once and the listener gets true. In both cases clearSession runs as
     * soon as the logout call returns, without waiting for its result.
     */
    public final void refreshSession(@NonNull Context context, final SignedInAffiliateManager.LogoutListener listener) {
        if (mEntitlementToken != null) {
            SignedInAffiliateManager.getRequests().logoutSignedInAffiliate2(context, new SignedInAffiliateManager.LogoutListener() {
                @Override
                public final void onResult(boolean success) {
                    if (success) {
                        signOut(context);
                    }
                    listener.onResult(success);
                }
            });
        } else {
            signOut(context);
            listener.onResult(true);
        }

        clearSession(context);
    }

    /**
     * Drops the token, cookies, last affiliate, continue-watching data and request cache; after
     * this, isLoggedIn returns false.
     */
    private void clearSession(Context context) {
        mEntitlementToken = null;
        CrashlyticsLogger.logDebug2("Clearing logged in affiliate");
        CookieManager.getInstance().removeAllCookie();
        AppPreferences.setLastLoggedInAffiliate(context, null);
        SignedInAffiliateManager.getRequests().mSignedInAffiliate = null;
        AppPreferences.setContinueWatching(context, null);
        RequestManager.getInstance().clearCache();
    }

    /* Affiliate Errors */
    public final void fetchAffiliateErrors(final AffiliateErrorsListener errorsListener) {
        RequestManager.getInstance().clearCache();
        String obtainAffiliateErrorsUrl = FrontDoorFetcher.getRequests().getLinkHref(RelEnum.AFFILIATE_ERRORS);
        RequestManager.getInstance().addRequest(ApiRequests.getAffiliateErrors(mContext, obtainAffiliateErrorsUrl, new Response.Listener() {
            @Override
            public final void onResponse(Object response) {
                AffiliateErrors affiliateErrors = (AffiliateErrors) response;
                errorsListener.onAffiliateErrors(affiliateErrors);
            }
        }, new Response.ErrorListener() {
            @Override
            public final void onErrorResponse(VolleyError volleyError) {
                // On failure the listener gets null, which getAffiliateErrorMessage turns into the
                // generic error string.
                CrashlyticsLogger.logWarning("Problem obtaining affiliate error: " + volleyError.getMessage());
                errorsListener.onAffiliateErrors(null);
            }
        }));
    }

    public final String getAffiliateErrorMessage(AffiliateErrors affiliateErrors, String assetId, String networkCode) {
        Map affiliateError = null;
        String affiliateErrorMessage;

        if (affiliateErrors != null) {

            Map assetIdErrors = affiliateErrors.getAssetIdErrors();
            Map networkCodeErrors = affiliateErrors.getNetworkCodeErrors();

            // An asset id match wins. The network code table is checked only when the asset id is
            // null, empty or not in its table.
            if (assetId != null && !assetId.isEmpty() && assetIdErrors != null && assetIdErrors.containsKey(assetId))
                affiliateError = (Map) assetIdErrors.get(assetId);
            else if (networkCode != null && !networkCode.isEmpty() && networkCodeErrors != null && networkCodeErrors.containsKey(networkCode))
                affiliateError = (Map) networkCodeErrors.get(networkCode);
        }

        if (affiliateError != null) {
            // The status can arrive as a decimal number, so it is parsed as a double and cast:
            // "403.0" becomes "403".
            String affiliateErrorStatus = String.valueOf((int) Double.parseDouble(affiliateError.get("status").toString()));
            String mainMsg = affiliateError.get("message").toString();

            // Example: message "Not available" with details "Upgrade needed" gives "Not available
            // - Upgrade needed".
            if (affiliateError.containsKey("details"))
                affiliateErrorMessage = String.format("%s - %s", mainMsg, affiliateError.get("details").toString());
            else
                affiliateErrorMessage = String.format("%s", mainMsg);

        } else {
            CrashlyticsLogger.logWarning("Problem obtaining affiliate errors");
            // Also reached when the tables exist but hold neither key.
            affiliateErrorMessage = mContext.getString(R.string.error_no_affiliate_errors);
        }

        return affiliateErrorMessage;
    }

    @Override
    public final IAccessToken getAccessToken() {
        return this.mEntitlementToken;
    }

    @Override
    public final IAccessToken getAnonymousToken() {
        // Returns the same token as getAccessToken; no separate anonymous token is kept.
        return this.mEntitlementToken;
    }

    /**
     * AuthTokenCallback calls one of these on each waiting listener for each fetch outcome.
     */
    public interface TokenResponseListener {
        void onToken(com.veltavo.discoverygo.controls.requests.AccessToken accessToken);

        void onError(Throwable error);

        void onCancelled();
    }

    public interface AffiliateErrorsListener {
        void onAffiliateErrors(AffiliateErrors affiliateErrors);
    }

    /**
     * Implemented by AuthSessionCallback, which TokenFetchTask hands to the web view client.
     */
    public interface AffiliateAuthListener {
        void onTokenReceived(Context context, Affiliate affiliate, String url);

        void onTokenFailure();

        void onSignInRequested();
    }
}
