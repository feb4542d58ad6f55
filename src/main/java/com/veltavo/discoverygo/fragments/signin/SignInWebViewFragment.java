/*
 * Hosts a WebView that walks the user through an affiliate's remote sign-in pages and inspects
 * each URL it loads for a fragment carrying an access token. onAttach keeps the host activity as
 * the sign-in callback, and onCreateDelegateView configures the WebView and installs a client that
 * reacts to page start, page finish, SSL errors and load errors. When a token URL appears at page
 * start or as a failing URL, the token is stored through AuthManager and the host is told the
 * affiliate signed in. Page start also schedules the end of the auth session, and page finish
 * sends sign-in analytics. onDetach nulls the listener and the WebView, and the callbacks check
 * both before use.
 */
package com.veltavo.discoverygo.fragments.signin;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.annotation.Nullable;

import com.veltavo.desgo.R;
import com.veltavo.discoverygo.DiscoveryApplication;
import com.veltavo.discoverygo.api.SignedInAffiliateManager;
import com.veltavo.discoverygo.auth.AppPreferences;
import com.veltavo.discoverygo.auth.AuthManager;
import com.veltavo.discoverygo.tracking.MediaAnalytics;
import com.veltavo.discoverygo.controls.requests.AccessToken;
import com.veltavo.discoverygo.device.ErrorCode;
import com.veltavo.discoverygo.fragments.BaseContentFragment;
import com.veltavo.discoverygo.listeners.SignInCallbacks;
import com.veltavo.discoverygo.models.api.Affiliate;
import com.veltavo.discoverygo.models.api.enums.RelEnum;
import com.veltavo.discoverygo.receivers.DiscoveryBroadcastReceiver;
import com.veltavo.discoverygo.util.CrashlyticsLogger;
import com.veltavo.discoverygo.util.DateTimeUtils;
import com.veltavo.discoverygo.util.StringUtils;

import java.io.UnsupportedEncodingException;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

/*
    This fragment is the web view handling authentication to remote authorization servers.
 */

public class SignInWebViewFragment extends BaseContentFragment {
    // Private Data
    private static final String TAG = CrashlyticsLogger.getTag(SignInWebViewFragment.class);

    /**
     * Creates a fragment with no arguments; mAffiliate stays null until the public field is
     * assigned, and the token and error branches read it without a null check.
     */
    public static SignInWebViewFragment newInstance() {
        return new SignInWebViewFragment();
    }

    private static String urlWithoutFragment(String url) {
        if (url == null) {
            return "null";
        }
        int index = url.indexOf('#');
        return index >= 0 ? url.substring(0, index) : url;
    }

    // View Data
    public WebView mWebView;

    // Model Data
    public Affiliate mAffiliate;

    // Event Listeners
    protected SignInCallbacks mSignInActivityListener;

    /**
     * The cast makes a host that does not implement SignInCallbacks fail at attach time, with a
     * message naming the host, rather than only when sign-in completes.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            this.mSignInActivityListener = ((SignInCallbacks) activity);
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement ISignInActivityListener");
        }
    }

    // DELEGATE VIEW CONTRACT

    @Override
    public View onCreateDelegateView(
            LayoutInflater inflater,
            @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_sign_in_webview, container, false);

        mWebView = (WebView) rootView.findViewById(R.id.webView);
        // Renders this WebView with a software layer rather than hardware acceleration.
        mWebView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        // Lets the sign-in pages run scripts, open new windows and use DOM storage.
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        mWebView.getSettings().setSupportMultipleWindows(true);
        mWebView.getSettings().setDomStorageEnabled(true);

        // From Lollipop on, third-party cookies are accepted for this WebView and mixed content
        // loads in compatibility mode; older versions only have the global accept-cookie switch.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            CookieManager.getInstance().setAcceptThirdPartyCookies(mWebView, true);
            mWebView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        } else {
            CookieManager.getInstance().setAcceptCookie(true);
        }


        mWebView.setWebViewClient(new WebViewClient() {

            @Override
            public final void onReceivedSslError(WebView view, final SslErrorHandler handler, SslError error) {
                // Cancelling first means the page with the bad certificate never continues. The
                // dialog's only button finishes the host activity, if one is still attached.
                handler.cancel();

                AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(getActivity(), R.style.AlertDialog));

                builder.setTitle(R.string.notification_error_ssl_cert_invalid);

                builder.setNegativeButton(getString(R.string.dialog_cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public final void onClick(DialogInterface dialog, int which) {
                        if (getActivity() != null) {
                            getActivity().finish();
                        }
                    }
                });

                final AlertDialog dialog = builder.create();
                dialog.show();
            }

            @Override
            public final void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                CrashlyticsLogger.logInfo2("webview onPageStarted - url: " + urlWithoutFragment(url));


                // onDetach nulls mWebView, so callbacks that arrive after detach stop here.
                if (mWebView == null) {
                    CrashlyticsLogger.logWarning("webview was null when attempting to start page");
                    return;
                }

                // Every new page is hidden behind the loader. onPageFinished shows it again only
                // for non-token pages, and onReceivedError makes it visible for any error.
                mWebView.setVisibility(View.INVISIBLE);
                showLoaderView();

                // The callback redirect carries the token after '#'. Catching it at page start
                // lets the token be stored before that page loads, and the load is then stopped
                // below.
                if (url.contains("#access_token")) {
                    CrashlyticsLogger.logInfo2("webview onPageFinished - url contains callback hostname: " + urlWithoutFragment(url));


                    // With no host or listener, nothing is stored and the WebView stays hidden
                    // behind the loader.
                    if (getActivity() == null || mSignInActivityListener == null) {
                        return;
                    }

                    // The token must be stored first, because the session scheduling below reads
                    // it back from AuthManager.mEntitlementToken.
                    AuthManager.getInstance().setTokenFromUrl(getActivity(), url, mAffiliate);
                    mSignInActivityListener.onAffiliateSignedIn(mAffiliate);

                    // schedule the end of the auth session
                    AccessToken token = AuthManager.getInstance().mEntitlementToken;
                    Calendar calendar = Calendar.getInstance();
                    // An auth session of zero sets the end to one year from now; any other value
                    // adds that many seconds. For example, 3600 gives a session ending one hour
                    // from now.
                    if(token.getAuthSession() == 0){
                        calendar.add(Calendar.YEAR, 1);
                    }else{
                        calendar.add(Calendar.SECOND, (int) token.getAuthSession());
                    }

                    // The end time is saved as epoch milliseconds in string form, the same instant
                    // the alarm uses.
                    AppPreferences.setAuthSessionTtl(getActivity(), String.valueOf(calendar.getTimeInMillis()));

                    // The alarm wakes the device at the session end and broadcasts to
                    // DiscoveryBroadcastReceiver with the extra "auth_session_ttl". Request code 0
                    // and an equal intent give the same PendingIntent on each sign-in, so
                    // AlarmManager.set replaces any earlier alarm.
                    AlarmManager am = (AlarmManager) getActivity().getSystemService(Activity.ALARM_SERVICE);
                    Intent intent = new Intent(getActivity(), DiscoveryBroadcastReceiver.class);
                    intent.putExtra("auth_session_ttl", "auth_session_ttl");
                    PendingIntent mPendingIntent;
                    // Android 12 and later require a mutability flag on PendingIntent; older
                    // versions accept 0.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                        mPendingIntent = PendingIntent.getBroadcast(getActivity(), 0, intent, PendingIntent.FLAG_MUTABLE);
                    } else {
                        mPendingIntent = PendingIntent.getBroadcast(getActivity(), 0, intent, 0);
                    }
                    am.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), mPendingIntent);

                    // custom attribute after first login
                    if (!AppPreferences.isFlagSet(getActivity(), "appboy_has_logged_in")) {
                        // Runs only while the preference flag is unset, and setting it here means
                        // later sign-ins skip the first-login attribute.
                        AppPreferences.setFlagTrue(getActivity(), "appboy_has_logged_in");
                        MediaAnalytics.setBrazeBooleanAttribute(getActivity(), getString(R.string.ab_custom_attributes_has_logged_in), Boolean.TRUE);
                    }

                    if (!MediaAnalytics.isInitialized()) {
                        // Analytics is initialised with the application object if it has not been
                        // already, so later analytics calls have a live setup.
                        MediaAnalytics.initialize(DiscoveryApplication.getInstance());
                    }

                    // Stops the callback page load. The WebView stays invisible with the loader
                    // showing, because onPageFinished does not reveal token URLs.
                    mWebView.stopLoading();
                } else if (url.contains("error_description")) {
                    CrashlyticsLogger.logDebug2("loading url again.. there was an error");
                    Map<String, String> keyValue = new HashMap<>();
                    try {
                        // Lowercasing makes the key lookup and the "timeout" match
                        // case-insensitive; only this local copy of the URL changes.
                        url = url.toLowerCase();
                        keyValue = StringUtils.parseQueryString(url);
                        // Any error description leads to reloading the authorization URL. Only a
                        // timeout first shows the login error view and clears the cache and all
                        // cookies, so the retry starts without the old session.
                        if (keyValue.get("error_description").contains("timeout")) {
                            showAndTrackErrorView(ErrorCode.AFFILIATE_LOGIN_ERROR, null, null, mAffiliate.getName());
                            mWebView.stopLoading();
                            mWebView.clearCache(true);
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                                // The result of cookie removal is ignored; the callback does
                                // nothing.
                                CookieManager.getInstance().removeAllCookies(new ValueCallback<Boolean>() {
                                    @Override public void onReceiveValue(Boolean aBoolean) {

                                    }
                                });
                            } else {
                                CookieManager.getInstance().removeAllCookie();

                            }
                        }
                        mWebView.loadUrl(AuthManager.getInstance().buildAuthorizationUrl(mAffiliate.getLinksHref(RelEnum.AUTHORIZE)));
                    } catch (final UnsupportedEncodingException ex) {
                        ex.printStackTrace();
                    }
                }
            }

            @Override
            public final void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);

                CrashlyticsLogger.logInfo2("webview onPageFinished - url: " + urlWithoutFragment(url));
                // Flushes cookies set during this page load to persistent storage.
                CookieSyncManager.getInstance().sync();

                if (mWebView == null) {
                    CrashlyticsLogger.logWarning("webview was null when attempting to finish page");
                    return;
                }

                // For a token URL the WebView stays hidden and only analytics run; the sign-in
                // itself was handled in onPageStarted.
                if (url.contains("#access_token")) {
                    final AccessToken entitlementToken = AuthManager.getInstance().mEntitlementToken;

                    final HashMap<String, Object> analyticsDlv = new HashMap<>();
                    analyticsDlv.put(getString(R.string.analytics_dlv_utc_time_offset), DateTimeUtils.getTimeZoneOffsetHours());
                    analyticsDlv.put(getString(R.string.analytics_dlv_mso_name), mAffiliate.getName());

                    // The visit type depends on whether a signed-in affiliate exists for this
                    // activity. Authenticated visits get the token's uuid, or "" without a token;
                    // other visits get a null user id.
                    if (SignedInAffiliateManager.getRequests().getSignedInAffiliate(getActivity()) != null) {
                        analyticsDlv.put(getString(R.string.analytics_dlv_visit_type), getString(R.string.analytics_t_authenticated));
                        final String userId = (entitlementToken != null) ? entitlementToken.getUuid() : "";
                        analyticsDlv.put(getString(R.string.analytics_dlv_user_id), userId);
                    } else {
                        analyticsDlv.put(getString(R.string.analytics_dlv_visit_type), getString(R.string.analytics_t_non_authenticated));
                        analyticsDlv.put(getString(R.string.analytics_dlv_user_id), null);
                    }

                    // Both events are sent only when a token exists. A null hba status becomes "",
                    // so each map carries a string value.
                    if (entitlementToken != null) {
                        String hbaStatus = AuthManager.getInstance().mEntitlementToken.getHbaStatus();
                        if (hbaStatus == null) {
                            hbaStatus = "";
                        }
                        analyticsDlv.put("hba_status", hbaStatus);

                        MediaAnalytics.pushDataLayerEvent(getActivity(), getActivity().getString(R.string.analytics_t_mso_signin), analyticsDlv);

                        final HashMap<String, String> kochavaProperties = new HashMap<>();
                        kochavaProperties.put(getString(R.string.k_uuid_property), entitlementToken.getUuid());
                        kochavaProperties.put(getString(R.string.k_mvpd_name_property), mAffiliate.getName());
                        kochavaProperties.put(getString(R.string.k_hba_status_property), hbaStatus);

                        MediaAnalytics.sendKochavaEvent(kochavaProperties, getString(R.string.ab_event_logged_in));
                    }
                } else {
                    mWebView.setVisibility(View.VISIBLE);
                    showContentView();
                }
            }

            // A callback URL that fails to load still carries the token, so it is stored and
            // reported here too. Unlike onPageStarted, this path schedules no session alarm, skips
            // analytics initialisation and does not stop loading.
            @Override
            public final void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);

                CrashlyticsLogger.logWarning("onReceivedError: " + urlWithoutFragment(failingUrl));

                if (failingUrl.contains("#access_token")) {
                    CrashlyticsLogger.logInfo2("webview onReceivedError - url contains callback hostname: " + urlWithoutFragment(failingUrl));
                    if (getActivity() == null || mSignInActivityListener == null) {
                        return;
                    }
                    AuthManager.getInstance().setTokenFromUrl(getActivity(), failingUrl, mAffiliate);
                    mSignInActivityListener.onAffiliateSignedIn(mAffiliate);

                    // custom attribute after first login
                    if (!AppPreferences.isFlagSet(getActivity(), "appboy_has_logged_in")) {
                        AppPreferences.setFlagTrue(getActivity(), "appboy_has_logged_in");
                        MediaAnalytics.setBrazeBooleanAttribute(getActivity(), getString(R.string.ab_custom_attributes_has_logged_in), Boolean.TRUE);
                    }

                    // Replaces the loader with content after a successful token capture.
                    showContentView();
                }
                // After any error the WebView is made visible again, as long as the fragment is
                // still attached.
                if (mWebView != null) {
                    mWebView.setVisibility(View.VISIBLE);
                }
            }
        });

        return rootView;
    }

    @Override
    public void onDetach() {
        // Clearing both references makes late WebView callbacks hit their null guards instead of
        // touching a detached host or view.
        CrashlyticsLogger.logDebug2("onDetach");
        mSignInActivityListener = null;
        mWebView = null;
        super.onDetach();
    }
}
