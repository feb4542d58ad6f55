package com.veltavo.discoverygo.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.browser.customtabs.CustomTabsService;
import androidx.recyclerview.widget.RecyclerView;

import com.veltavo.desgo.R;
import com.veltavo.discoverygo.AppRunner;
import com.veltavo.discoverygo.activities.home.HomePhoneActivity;
import com.veltavo.discoverygo.activities.signin.SignInPhoneActivity;
import com.veltavo.discoverygo.adapters.ShowEpisodesAdapter;
import com.veltavo.discoverygo.activities.videoplayer.vod.VodVideoPlayerPhoneActivity;
import com.veltavo.discoverygo.api.SignedInAffiliateManager;
import com.veltavo.discoverygo.auth.AppPreferences;
import com.veltavo.discoverygo.auth.AuthManager;
import com.veltavo.discoverygo.controls.intents.ActivityIntents;
import com.veltavo.discoverygo.fragments.SettingsFragment;
import com.veltavo.discoverygo.fragments.show.ShowFragment;
import com.veltavo.discoverygo.fragments.signin.SignInPhoneFragment;
import com.veltavo.stubserver.StubServer;

import java.net.HttpURLConnection;
import java.net.URI;
import java.time.Duration;
import java.util.Collections;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

/**
 * The play gate leads an anonymous viewer to TV-provider sign-in; a provider signs in
 * through the WebView or, when it refuses the WebView, through Custom Tabs and the code flow; the
 * session ends by Settings' sign out, the session-expiry alarm or a 410 from the token refresh.
 */
@RunWith(RobolectricTestRunner.class)
public class SignInTest {

    @Before
    public void setUp() {
        AppRunner.startApp(WelcomeActivity.class);
        // The host has no Custom Tabs browser to bind to (SignInActivity's warm-up).
        shadowOf(RuntimeEnvironment.getApplication()).declareActionUnbindable(CustomTabsService.ACTION_CUSTOM_TABS_CONNECTION);
    }

    @After
    public void tearDown() {
        // The app's singletons outlive the test's application.
        AuthManager.getInstance().mEntitlementToken = null;
        SignedInAffiliateManager.getRequests().mSignedInAffiliate = null;
    }

    @Test
    public void anAnonymousTapOnALockedEpisodeSignsInAndPlaysIt() {
        ShowActivity show = Robolectric.buildActivity(ShowActivity.class, ActivityIntents.getShowIntent(
                RuntimeEnvironment.getApplication(), null, "s-copper", null, null)).setup().get();
        ShowFragment fragment = (ShowFragment) AppRunner.findFragment(show, ShowFragment.class);
        AppRunner.await(fragment::isFragmentDataLoaded);
        RecyclerView list = (RecyclerView) fragment.getView().findViewById(R.id.rv_videos);
        ShowEpisodesAdapter episodes = (ShowEpisodesAdapter) list.getAdapter();
        AppRunner.await(() -> episodes.getItems() != null && !episodes.getItems().isEmpty());
        // The latest season's episodes need a signed-in provider: the anonymous token gets no play link.
        assertEquals("Copper 2: Part 1", episodes.getItems().get(0).getName());
        assertNull(episodes.getItems().get(0).getPlayLinkHref());

        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        AppRunner.awaitStarted(SignInPhoneActivity.class);
        ShadowActivity.IntentForResult forResult = shadowOf(show).getNextStartedActivityForResult();
        assertEquals(SignInPhoneActivity.REQUEST_SIGN_IN, forResult.requestCode);

        ActivityController<SignInPhoneActivity> signIn = Robolectric.buildActivity(SignInPhoneActivity.class, forResult.intent).setup();
        tapProvider(signIn.get(), "Cable North");
        AppRunner.await(() -> signIn.get().isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(signIn.get()).getResultCode());
        assertEquals("Cable North", AppPreferences.getLastLoggedInAffiliate(show).getName());

        // On Wi-Fi (no cellular notice) the episode, fetched again with the provider's token, plays.
        shadowOf(show.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        shadowOf(show).receiveResult(forResult.intent, Activity.RESULT_OK, null);
        AppRunner.await(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            return shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null;
        });
        assertTrue(AppRunner.awaitStarted(VodVideoPlayerPhoneActivity.class).getStringExtra("video_object").contains("\"id\":\"v-copper-s2e1\""));
    }

    @Test
    public void aTokenWithAnotherStateIsRefused() {
        StubServer.shared().setAuthorizeRedirect("#access_token=forged&token_type=Bearer&affiliate_id=a-cablenorth&state=another");
        signInThroughWebView("Cable North");
        // The state sent with AUTHORIZE does not come back, so the token is not taken.
        assertFalse(AuthManager.getInstance().isLoggedIn());
        assertNotEquals("forged", AuthManager.getInstance().mEntitlementToken.getAccessToken());
    }

    @Test
    public void theSessionExpiryAlarmSignsOutAndOpensHome() throws Exception {
        signInThroughWebView("Cable North");
        assertTrue(AuthManager.getInstance().isLoggedIn());

        // The alarm is set for the token's auth_session (a year) from now.
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(RuntimeEnvironment.getApplication().getSystemService(AlarmManager.class)).getNextScheduledAlarm();
        assertEquals(System.currentTimeMillis() + 31536000000L, alarm.getTriggerAtMs(), 60000);
        alarm.operation.send();
        AppRunner.await(() -> !StubServer.shared().logouts().isEmpty());
        assertEquals(Collections.singletonList("a-cablenorth"), StubServer.shared().logouts());
        assertFalse(AuthManager.getInstance().isLoggedIn());
        assertTrue(AppRunner.awaitStarted(HomePhoneActivity.class).getBooleanExtra("affiliate_logout", false));
    }

    @Test
    public void aSignedInUserSignsInAgainInTheScreenWhenTheSessionEnds() {
        signInThroughWebView("Cable North");
        String firstToken = AuthManager.getInstance().mEntitlementToken.getAccessToken();

        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        settings.onSessionInvalidated();
        // The provider's page opens over the screen, in its sign-in container, and signs in again.
        WebView page = settings.findViewById(R.id.container_activity_signin).findViewById(R.id.webView);
        assertEquals(View.VISIBLE, page.getVisibility());
        AppRunner.await(() -> !firstToken.equals(AuthManager.getInstance().mEntitlementToken.getAccessToken()));
        assertEquals("a-cablenorth", AuthManager.getInstance().mEntitlementToken.getAffiliateId());
    }

    @Test
    public void aCustomTabsProviderSignsInThroughTheCodeFlowAndSettingsSignsOut() throws Exception {
        signInThroughCustomTabs();
        assertEquals("a-googlefiber", AuthManager.getInstance().mEntitlementToken.getAffiliateId());

        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        View page = AppRunner.findFragment(settings, SettingsFragment.class).getView();
        ImageView logo = page.findViewById(R.id.img_affiliate);
        assertEquals(View.VISIBLE, logo.getVisibility());
        // The logo opens the provider's page that the settings name under <auth_client_id>_logoUrl.
        logo.performClick();
        assertTrue(AppRunner.awaitStarted(WebViewActivity.class).getStringExtra("href").endsWith("/auth/providers/googlefiber"));

        page.findViewById(R.id.btn_signinout).performClick();
        AppRunner.await(() -> StubServer.shared().logouts().contains("a-googlefiber"));
        assertEquals(Collections.singletonList("a-googlefiber"), StubServer.shared().logouts());
        assertFalse(AuthManager.getInstance().isLoggedIn());
        Button signInOut = page.findViewById(R.id.btn_signinout);
        AppRunner.await(() -> settings.getString(R.string.sign_in).contentEquals(signInOut.getText()));
        assertEquals(settings.getString(R.string.sign_in), signInOut.getText().toString());
    }

    @Test
    public void leavingSettingsBeforeTheSignOutAnswersStillSignsOut() {
        signInThroughWebView("Cable North");
        ActivityController<SettingsActivity> settings = Robolectric.buildActivity(SettingsActivity.class).setup();
        AppRunner.findFragment(settings.get(), SettingsFragment.class).getView().findViewById(R.id.btn_signinout).performClick();
        settings.pause().stop().destroy();

        String signedOut = settings.get().getString(R.string.sign_out_successful);
        AppRunner.await(() -> signedOut.equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(signedOut, ShadowToast.getTextOfLatestToast());
        assertFalse(AuthManager.getInstance().isLoggedIn());
    }

    @Test
    public void anExpiredTokenIsRefreshedSilentlyAndA410SignsOut() throws Exception {
        signInThroughCustomTabs();
        String firstToken = AuthManager.getInstance().mEntitlementToken.getAccessToken();

        // The start chain's requests get 401; the provider's page asks for sign-in, so the code
        // refreshes the session with the refresh token.
        StubServer.shared().expireTokens();
        ActivityController<SplashActivity> expired = Robolectric.buildActivity(SplashActivity.class).setup();
        SplashActivity first = expired.get();
        AppRunner.await(() -> !firstToken.equals(AuthManager.getInstance().mEntitlementToken.getAccessToken()));
        assertEquals("a-googlefiber", AuthManager.getInstance().mEntitlementToken.getAffiliateId());
        assertTrue(StubServer.shared().logouts().isEmpty());
        // The screen reloads with the new token, then leaves the front as the next one opens.
        AppRunner.await(() -> expired.get() != first);
        expired.pause().stop();

        // A server that no longer knows the refresh token answers 410, which signs out.
        StubServer.shared().forgetSessions();
        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).setup();
        SplashActivity signedIn = splash.get();
        AppRunner.await(() -> !StubServer.shared().logouts().isEmpty());
        assertEquals(Collections.singletonList("a-googlefiber"), StubServer.shared().logouts());
        assertFalse(AuthManager.getInstance().isLoggedIn());
        // Once the logout is answered, the screen reloads signed out.
        AppRunner.await(() -> splash.get() != signedIn);
        assertNotSame(signedIn, splash.get());
    }

    /** Signs in with a provider whose AUTHORIZE the sign-in screen loads in its WebView. */
    public static void signInThroughWebView(String provider) {
        ActivityController<SignInPhoneActivity> signIn = Robolectric.buildActivity(SignInPhoneActivity.class,
                ActivityIntents.getSignInIntent(RuntimeEnvironment.getApplication())).setup();
        tapProvider(signIn.get(), provider);
        AppRunner.await(() -> signIn.get().isFinishing());
    }

    /** Signs in with the provider that refuses the WebView: Custom Tabs, the redirect with ?code=, the token endpoint. */
    private static void signInThroughCustomTabs() throws Exception {
        // The front-door domain setting points the token host (its "api" made "login") at the stand-in's TLS listener.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putString("frontdoor_domain",
                "api.discovery.test:" + URI.create(StubServer.shared().tlsBaseUrl()).getPort() + "/").apply();
        ActivityController<SignInPhoneActivity> signIn = Robolectric.buildActivity(SignInPhoneActivity.class,
                ActivityIntents.getSignInIntent(RuntimeEnvironment.getApplication())).setup();
        tapProvider(signIn.get(), "Google Fiber");
        Uri tab = awaitBrowserIntent().getData();
        // The browser shows the provider's page, which redirects to the app's redirect URI with a code.
        HttpURLConnection page = (HttpURLConnection) new URI(tab.getScheme(), tab.getEncodedAuthority(), tab.getPath(), tab.getQuery(), null).toURL().openConnection();
        page.setInstanceFollowRedirects(false);
        assertEquals(302, page.getResponseCode());
        String redirect = page.getHeaderField("Location");
        assertTrue(redirect, redirect.startsWith("https://www.streaming.example/?code="));

        // The manifest's VIEW filter brings the redirect back to the single-top sign-in screen.
        signIn.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(redirect)));
        AppRunner.await(() -> signIn.get().isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(signIn.get()).getResultCode());
    }

    /** Taps the provider's row in the sign-in screen's by-name list. */
    private static void tapProvider(SignInPhoneActivity activity, String name) {
        SignInPhoneFragment fragment = (SignInPhoneFragment) AppRunner.findFragment(activity, SignInPhoneFragment.class);
        AppRunner.await(fragment::isFragmentDataLoaded);
        RecyclerView list = activity.findViewById(R.id.rv_affiliates);
        AppRunner.await(() -> list.getAdapter().getItemCount() > 4);
        list.measure(0, 0);
        list.layout(0, 0, 1080, 5000);
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView row = list.getChildAt(i).findViewById(R.id.txt_affiliate_name);
            if (row != null && name.contentEquals(row.getText())) {
                list.getChildAt(i).performClick();
                return;
            }
        }
        throw new AssertionError("no provider row " + name);
    }

    /** The VIEW intent Custom Tabs hands to the browser. */
    private static Intent awaitBrowserIntent() {
        Intent[] found = new Intent[1];
        AppRunner.await(() -> {
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (next != null && Intent.ACTION_VIEW.equals(next.getAction())) {
                found[0] = next;
            }
            return found[0] != null;
        });
        return found[0];
    }
}
