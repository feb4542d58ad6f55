/*
 * Runs the sign-in flow for a provider affiliate. When an affiliate is picked, its authorization
 * URL is loaded either in the embedded webview fragment or, if the URL's allowWV query parameter
 * is false, in a Chrome custom tab. The custom-tab sign-in comes back through onNewIntent with a
 * redirect URL carrying a code. That code is exchanged for tokens: the refresh token is stored,
 * AuthManager is updated, onAffiliateSignedIn runs, and an alarm is set for when the session
 * expires. The affiliate is saved in AppPreferences between selection and redirect, and
 * onAffiliateSignedIn finishes the activity with RESULT_OK.
 */
package com.veltavo.discoverygo.activities.signin;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.Toast;

import androidx.browser.customtabs.CustomTabsClient;
import androidx.browser.customtabs.CustomTabsIntent;
import androidx.browser.customtabs.CustomTabsServiceConnection;
import androidx.browser.customtabs.CustomTabsSession;
import androidx.core.content.ContextCompat;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.appboy.Appboy;
import com.veltavo.desgo.R;
import com.veltavo.discoverygo.DiscoveryApplication;
import com.veltavo.discoverygo.activities.BaseActivity;
import com.veltavo.discoverygo.activities.WebViewActivity;
import com.veltavo.discoverygo.auth.AuthManager;
import com.veltavo.discoverygo.auth.AppPreferences;
import com.veltavo.discoverygo.data.session.SessionManager;
import com.veltavo.discoverygo.controls.requests.AccessToken;
import com.veltavo.discoverygo.controls.requests.ApiRequests;
import com.veltavo.discoverygo.auth.RequestManager;
import com.veltavo.discoverygo.device.DeviceForm;
import com.veltavo.discoverygo.fragments.signin.SignInWebViewFragment;
import com.veltavo.discoverygo.listeners.SignInCallbacks;
import com.veltavo.discoverygo.tracking.AppboyInAppMessageListener;
import com.veltavo.discoverygo.tracking.MediaAnalytics;
import com.veltavo.discoverygo.util.ColorHelper;
import com.veltavo.discoverygo.util.CrashlyticsLogger;
import com.veltavo.discoverygo.util.DeviceUtils;
import com.veltavo.discoverygo.models.api.Affiliate;
import com.veltavo.discoverygo.models.api.GAuthResponse;
import com.veltavo.discoverygo.models.api.enums.RelEnum;
import com.veltavo.discoverygo.receivers.DiscoveryBroadcastReceiver;
import com.veltavo.events.model.AuthenticationEvent;
import com.google.common.base.Strings;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.Calendar;
import java.util.HashMap;

/**
 * Sign In Activity
 */
public abstract class SignInActivity extends BaseActivity implements SignInCallbacks {

    /**
     * Request code for starting the sign in activity for result
     */
    public static final int REQUEST_SIGN_IN = 1;
    /**
     * Extra key read in onCreate; when true, onBackPressed may send the user to the roadblock page
     * instead of the previous screen or the home page.
     */
    public static final String BUNDLE_IS_ROADBLOCK_INITIATED = "is_roadblock_initiated";
    /**
     * Stays false when the intent has no extras or no such key, since getBoolean defaults to
     * false.
     */
    protected boolean mIsSignInRoadBlockInitiated;
    /**
     * Built from the runtime class, so each concrete subclass gets its own tag.
     */
    private String TAG = CrashlyticsLogger.getTag(getClass());
    /**
     * Affiliate selected for sign in
     */
    public Affiliate mAffiliate;
    /**
     * Fragment to hold signin webview
     */
    private SignInWebViewFragment mSignInWebViewFragment;
    /**
     * Container Layout to hold list of affiliates
     */
    private FrameLayout mSignInAffiliatesContainer;
    /**
     * Container Layout to hold signin webview
     */
    private FrameLayout mSignInWebViewContainer;
    /**
     * Bundle object received from SignInActivity caller
     */
    private Bundle bundle;
    /**
     * The Custom Tab service connection
     */
    private CustomTabsServiceConnection mCustomTabsServiceConnection;
    /**
     * The Custom Tab intent
     */
    private CustomTabsIntent customTabsIntent;
    /**
     * Custom Tab Client
     */
    CustomTabsClient mClient;
    /**
     * Custom Tab Session
     */
    CustomTabsSession mCustomTabsSession;

    /**
     * The cast icon is offered only on the phone form factor.
     */
    @Override
    public boolean isChromecastIconAvailable() {
        return getDeviceForm() == DeviceForm.Phone;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sign_in);

        // Extras may be null when the activity is started without any, which leaves the roadblock
        // flag false.
        bundle = getIntent().getExtras();
        // Populate the mIsSignInRoadBlockInitiated based on bundle having "is_roadblock_initiated" flag
        if (bundle != null) {
            mIsSignInRoadBlockInitiated = bundle.getBoolean(BUNDLE_IS_ROADBLOCK_INITIATED);
        }
    }

    @Override
    public void onNewIntent(Intent newIntent) {
        super.onNewIntent(newIntent);
        // Holds the redirect URL that reopens this activity after a custom-tab sign-in; it is null
        // when the new intent carries no data, and then nothing happens.
        String url = newIntent.getDataString();
        // Read back from preferences, where onAffiliateSelected saved it; if none is stored, the
        // intent is ignored.
        mAffiliate = AppPreferences.getGauthAffiliate(this);

        CrashlyticsLogger.logInfo2("mAffiliate "+ mAffiliate);

        if(url != null && mAffiliate !=null) {
            //Looking for "code" param from Uri
            if(url.contains("?code")) {
                // The check only matches when code is the first query parameter, e.g.
                // ...?code=abc&state=x; a URL like ...?state=x&code=abc goes to the else branch
                // instead.
                Uri uriObj = Uri.parse(url);
                String code = null;
                try {
                    // UTF-8 is a charset every Java platform must support, so the catch is not
                    // reached in practice.
                    code = URLDecoder.decode(uriObj.getQueryParameter("code"), "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                // Queued on the shared RequestManager; the listener gets the parsed reply as an
                // Object and casts it to GAuthResponse.
                RequestManager.getInstance().addRequest(ApiRequests.getAuthTokenByCode(this, code, new Response.Listener() {
                    @Override
                    public void onResponse(Object response) {
                        // A null response is dropped silently: no tokens are stored and the
                        // activity stays open.
                        if (response != null) {
                            GAuthResponse gAuthResponse = (GAuthResponse)response;
                            // Store the refresh token
                            AppPreferences.setRefreshToken(SignInActivity.this, gAuthResponse.getRefreshToken());
                            // Update authorization manager with response data from call
                            AuthManager AUTH = AuthManager.getInstance();
                            // Tokens must be set before onAffiliateSignedIn, which reads the uuid
                            // from mEntitlementToken. That call also calls finish(), but the rest
                            // of this callback still runs afterwards.
                            AUTH.setTokenFromResponse(SignInActivity.this, gAuthResponse, mAffiliate) ;
                            onAffiliateSignedIn(mAffiliate);

                            // Store authSessionTTL value
                            AccessToken authToken = AUTH.mEntitlementToken;
                            Calendar calendar = Calendar.getInstance();
                            // A zero session length means one year from now; otherwise the session
                            // length is added in seconds, e.g. 3600 gives now plus one hour. The
                            // long is cast to int before adding.
                            if (authToken.getAuthSession() == 0L) {
                                calendar.add(Calendar.YEAR, 1);
                            }else{
                                calendar.add(Calendar.SECOND, (int)authToken.getAuthSession());
                            }
                            // Saved as epoch milliseconds in string form, the same instant the
                            // alarm below fires at.
                            AppPreferences.setAuthSessionTtl(SignInActivity.this, String.valueOf(calendar.getTimeInMillis()));
                            // Schedule a broadcast to DiscoveryBroadcastReceiver when the auth session expires
                            AlarmManager authSessionTtlExpiration = (AlarmManager) getApplicationContext().getSystemService(getApplicationContext().ALARM_SERVICE);
                            Intent intent = new Intent(SignInActivity.this, DiscoveryBroadcastReceiver.class);
                            // Marks the broadcast for the receiver; the key and the value are the
                            // same string.
                            intent.putExtra("auth_session_ttl", "auth_session_ttl");

                            // PendingIntent equality ignores extras, and the request code is fixed
                            // at 0, so every sign-in yields the same PendingIntent;
                            // AlarmManager.set then replaces any earlier expiry alarm rather than
                            // adding a second one.
                            PendingIntent pendingIntent = PendingIntent.getBroadcast(SignInActivity.this, 0, intent, 0);
                            // RTC_WAKEUP uses wall-clock time and wakes the device if it is asleep
                            // when the session ends.
                            authSessionTtlExpiration.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), pendingIntent);
                            // One-time flag, so the logged-in attribute is sent only on the first
                            // sign-in on this install.
                            if (!AppPreferences.isFlagSet(SignInActivity.this, "appboy_has_logged_in")) {
                                AppPreferences.setFlagTrue(SignInActivity.this, "appboy_has_logged_in");
                                // update custom user attribute that indicates user has logged in
                                MediaAnalytics.setBrazeBooleanAttribute(SignInActivity.this, getString(R.string.ab_custom_attributes_has_logged_in), Boolean.TRUE);
                            }
                            // Set up lazily, in case analytics was not started before the sign-in
                            // finished.
                            if (!MediaAnalytics.isInitialized()) {
                                MediaAnalytics.initialize(DiscoveryApplication.getInstance());
                            }
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Failures are only printed; the user stays on this screen with no
                        // message.
                        error.printStackTrace();
                    }
                }));
            } else {
                // A redirect without a code just brings back the normal content view.
                showContentView();
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        createMenuForAffiliate(menu, false);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        // Rebuilt on each prepare; returning true keeps the menu shown.
        prepareMenuWithAffiliate();
        return true;
    }

    @Override
    public void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Confirm that we have a valid bundle
        if (!validateBundles()) {
            // Returning here leaves the containers and the fragment unset. onBackPressed and
            // showSignInWebView dereference them, so they rely on validation having passed.
            CrashlyticsLogger.logWarning("onPostCreate.validateBundles = false");
            return;
        }

        // retrieve the container layouts and create the webview fragment
        mSignInAffiliatesContainer = (FrameLayout) findViewById(R.id.container_sign_in_affiliates);
        mSignInWebViewContainer = (FrameLayout) findViewById(R.id.container_sign_in_webview);
        // Created here but attached only by the transaction at the end of this method;
        // onAffiliateSelected later uses its mWebView, so the fragment's view must exist by then.
        mSignInWebViewFragment = SignInWebViewFragment.newInstance();
        // sets up action bar
        if (getToolbar() != null) {
            setSupportActionBar(getToolbar());
            // Shows the up arrow; onOptionsItemSelected treats it as back.
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayUseLogoEnabled(true);
            // set the toolbar theme colors
            setThemeColors(getToolbar(),
                    DiscoveryApplication.getInstance().hasMultipleProviders() ? ContextCompat.getColor(this, android.R.color.transparent) : ColorHelper.getThemeAccentColor());
        }


        // load webview fragment
        getSupportFragmentManager().beginTransaction().replace(R.id.container_sign_in_webview, mSignInWebViewFragment).commit();
    }

    /*
     * Callback Functions
     */

    @Override
    public final void onAffiliateSelected(Affiliate affiliate) {
        // The affiliate must be non-null, since its id and name are read right away.
        CrashlyticsLogger.logDebug2("onAffiliateSelected(" + affiliate.getId() + ", " + affiliate.getName() + ")");

        mAffiliate = affiliate;
        // Saved so onNewIntent can recover the affiliate when the custom-tab redirect arrives as a
        // new intent.
        AppPreferences.setGauthAffiliate(SignInActivity.this, mAffiliate);
        // The custom-tab path uses the AUTHORIZE_MOBILE link, while the webview path below builds
        // its URL from the AUTHORIZE link.
        String authUrl = AuthManager.getInstance().buildAuthorizationUrl(affiliate.getLinksHref(RelEnum.AUTHORIZE_MOBILE));
        boolean allowWV = true;
        // The authorization url may disallow the webview, in which case chrome custom tabs are used instead.
        if(null != authUrl && authUrl.contains("allowWV")) {
            Uri uriObj = Uri.parse(authUrl);
            try {
                // parseBoolean is true only for the text true in any case, so allowWV=false,
                // allowWV=0 or an empty value all select the custom tab. A null or unrelated URL
                // keeps the default of true.
                allowWV = Boolean.parseBoolean(URLDecoder.decode(uriObj.getQueryParameter("allowWV"), "UTF-8"));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
        // This branch is reached only when authUrl contained allowWV, so authUrl is non-null for
        // the replace and launch below.
        if (!allowWV) {
            // The callbacks run asynchronously once Chrome's service connects. They store the
            // client, warm it up and open a session for later launches.
            mCustomTabsServiceConnection = new CustomTabsServiceConnection() {
                @Override
                public void onCustomTabsServiceConnected(ComponentName componentName, CustomTabsClient customTabsClient) {
                    mClient = customTabsClient;
                    mClient.warmup(0L);
                    mCustomTabsSession = mClient.newSession(null);
                }

                @Override
                public void onServiceDisconnected(ComponentName componentName) {
                    mClient = null;
                }
            };
            // Binding is asynchronous and returns false if the Chrome package cannot be bound, so
            // mClient may still be null at the check below. The tab then opens without a session.
            CustomTabsClient.bindCustomTabsService(this, "com.android.chrome", mCustomTabsServiceConnection);
            if (mClient == null) {
                mCustomTabsSession = null;
            }

            customTabsIntent = new CustomTabsIntent.Builder(mCustomTabsSession)
                    .setToolbarColor(ContextCompat.getColor(this, R.color.blue))
                    .setShowTitle(true)
                    .enableUrlBarHiding()
                    .build();
            // Launched as a new task, so the redirect back to the app arrives through onNewIntent
            // rather than a result.
            customTabsIntent.intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // Rewrite the host of the chrome custom tab url
            authUrl = authUrl.replace("https://www.tvnetwork.example/", "https://www.tvnetwork-spanish.example/sectionindex");
            CrashlyticsLogger.logDebug2("sign-in URL: " + authUrl);
            // The custom tab runs outside this app; sign-in goes on in onNewIntent.
            customTabsIntent.launchUrl(this, Uri.parse(authUrl));
        } else {
            // The fragment needs the affiliate before its authorization URL can be built.
            mSignInWebViewFragment.mAffiliate = affiliate;
            // Log the sign-in event and load the authorization url in the webview
            if (mSignInWebViewFragment.mAffiliate != null) {
                String webViewUrl = AuthManager.getInstance().buildAuthorizationUrl(mSignInWebViewFragment.mAffiliate.getLinksHref(RelEnum.AUTHORIZE));
                if (webViewUrl != null) {
                    new HashMap<>();
                    // The uuid is sent only when a current session exists; otherwise a null uuid
                    // goes into the event.
                    String uuid = SessionManager.getInstance().getCurrentSession(mSignInWebViewFragment.getActivity()) != null
                            ? AuthManager.getInstance().mEntitlementToken.getUuid() : null;
                    HashMap<String, String> eventParams = new HashMap<>();
                    eventParams.put(mSignInWebViewFragment.getString(R.string.k_uuid_property), uuid);
                    eventParams.put(mSignInWebViewFragment.getString(R.string.k_mvpd_name_property),
                            mSignInWebViewFragment.mAffiliate.getName());
                    // The logged-in event is tracked here, when the sign-in page loads, before the
                    // user has entered any details.
                    MediaAnalytics.trackEvent(eventParams, mSignInWebViewFragment.getString(R.string.ab_event_logged_in));
                    // Needs the fragment's webview to exist, which is true only after the
                    // transaction in onPostCreate has built its view.
                    mSignInWebViewFragment.mWebView.loadUrl(webViewUrl);
                }
            }
            // The webview container is shown even when no URL could be built.
            showSignInWebView(true);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the home/up item is handled here; all other items go to the base class.
        switch (item.getItemId()) {
            case android.R.id.home:
                // Treat the home button as back
                onBackPressed();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // Set first, so any back exit reports a cancel; only onAffiliateSignedIn sets RESULT_OK.
        setResult(RESULT_CANCELED);
        // The first back press from the webview returns to the affiliate list without leaving the
        // activity.
        if (mSignInWebViewContainer.getVisibility() == View.VISIBLE) {
            showSignInWebView(false);
        } else {
            // If Roadblocked initiated from existing roadblock web-view, we should not launch home-page in this case here.
            if (DiscoveryApplication.getInstance().isChromecastEnabled() && mIsSignInRoadBlockInitiated) {
                // Routed back to the roadblock page when casting is on and the roadblock started
                // this sign-in.
                gotoRoadBlockWebViewActivity(false);
            } else {
                // if this is not the root activity, continue with normal behavior
                if (!isTaskRoot()) {
                    super.onBackPressed();
                } else {
                    // As the task root, a plain back would close the app, so the home page is
                    // opened instead.
                    gotoHomePage();
                }
            }
        }
    }


    /*
     * SignInCallbacks Related Functions
     */

    @Override
    public final void onAffiliateSignedIn(Affiliate affiliate) {
        AppboyInAppMessageListener BRAZE = AppboyInAppMessageListener.getInstance();

        // Needs mEntitlementToken to be set already, as onNewIntent does before calling this
        // method.
        String uuid = AuthManager.getInstance().mEntitlementToken.getUuid();
        if(BRAZE.mEnabled) {
            // The analytics user is switched to this uuid only when in-app messages are enabled.
            Appboy.getInstance(this).changeUser(uuid);
        }

        // Add an Appboy event for sign-in
        HashMap<String, String> brazeParams = new HashMap<>();
        brazeParams.put(getString(R.string.ab_event_mvpd_name_property), affiliate.getName());
        MediaAnalytics.logBrazeEvent(getString(R.string.ab_event_logged_in), brazeParams, this);
        // update custom user attribute for advertising id if available
        DiscoveryApplication application = DiscoveryApplication.getInstance();
        String adDeviceId = application.adDeviceId;
        // Skips null, empty and the literal text null in any case, e.g. "NULL", so no junk id is
        // added to the list attribute.
        if(!Strings.isNullOrEmpty(adDeviceId) && !adDeviceId.equalsIgnoreCase("null")) {
            CrashlyticsLogger.logInfo2("Updating appboy for "+ getString(R.string.ab_custom_attributes_list_aaid) + ": " + adDeviceId);
            MediaAnalytics.addBrazeAttributeArrayValue(this, getString(R.string.ab_custom_attributes_list_aaid), adDeviceId);
        }
        // Log the authentication action
        MediaAnalytics.getDiscoveryEventTracker(this).createContentTracker().trackAuthentication(AuthManager.getInstance().mEntitlementToken.getUuid(),
                AuthenticationEvent.AuthenticationAction.LOGIN);

        CrashlyticsLogger.logDebug2("signed in: " + AuthManager.getInstance().mEntitlementToken.getUuid());
        // Posted to the UI thread because this method can run from a network callback.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(getApplicationContext(), getString(R.string.sign_in_successful), Toast.LENGTH_LONG).show();
            }
        });
        // Set before finish so a caller that used REQUEST_SIGN_IN receives RESULT_OK.
        setResult(RESULT_OK);

        // Recreate the menu after sign-in
        if (DeviceUtils.getDeviceForm(this) == DeviceForm.Phone) {
            // Rebuilds the menu so the phone layout shows the signed-in state.
            invalidateOptionsMenu();
        }
        finish();
    }


    protected void showSignInWebView(boolean visible){
        // The two containers always have opposite visibility, so exactly one of them is shown.
        mSignInWebViewContainer.setVisibility(visible? View.VISIBLE : View.GONE);
        mSignInAffiliatesContainer.setVisibility(visible? View.GONE : View.VISIBLE);
    }

    @Override
    public final void onMissingProviderClicked(String url) {
        // Opens the given URL in the in-app web view with no page type.
        gotoWebViewActivity(url);
    }

    @Override
    public final void onForgotPasswordClicked(String url) {
        // Opens the support page with the forgot-password anchor passed along.
        gotoWebViewActivity(url, WebViewActivity.PageType.SUPPORT_PAGE, "#forgot-password");
    }

    @Override
    public final void onFaqClicked(String url) {
        // Opens the support page with no anchor.
        gotoWebViewActivity(url, WebViewActivity.PageType.SUPPORT_PAGE, null);
    }

    /**
     * Verifies that the appropriate bundles exist
     * @return true if bundle is valid
     */
    @Override
    public boolean validateBundles(){
        // Always valid here; subclasses can override this to stop the setup in onPostCreate.
        return true;
    }
}
