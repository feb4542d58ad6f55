/*
 * Drives the app's anonymous token handling against StubServer and checks it through the request
 * log the server keeps. Each test starts the app from the welcome screen, then reads or sets
 * AuthManager's mEntitlementToken field directly to put the app in the token state it needs. The
 * first test checks the order of the logged requests. The second swaps the authorize redirect the
 * server answers with and runs TokenFetchTask through fetchToken. The third loads two images
 * through ImageLoader, one with the token cleared and one with it restored.
 */
package com.veltavo.discoverygo.auth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.widget.ImageView;

import com.veltavo.discoverygo.AppRunner;
import com.veltavo.discoverygo.activities.WelcomeActivity;
import com.veltavo.discoverygo.controls.requests.AccessToken;
import com.veltavo.stubserver.StubServer;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The anonymous entitlement token. A refused request makes AuthRetryPolicy run the hidden
 * token fetch (TokenFetchTask in an off-screen WebView), and is retried with the token; the
 * redirect's state and error_code are checked as AuthWebViewClient and AuthManager say; images are
 * requested only while a token exists.
 */
@RunWith(RobolectricTestRunner.class)
public class EntitlementTokenTest {

    private final StubServer server = StubServer.shared();

    @Test
    public void aRefusedRequestGetsATokenFromTheHiddenFetchAndIsRetriedWithIt() {
        // a new install holds no token
        AuthManager.getInstance().mEntitlementToken = null;
        AppRunner.startApp(WelcomeActivity.class);

        List<String> requests = server.requests();
        // List.indexOf matches a whole entry, so the first plain messages request is the refused
        // one and lastIndexOf gives the retried one; the authorize request carries a query string,
        // so it is found by prefix with the local indexOf.
        int refused = requests.indexOf("GET /api/messages");
        int authorize = indexOf(requests, "GET /auth/authorize?");
        int retried = requests.lastIndexOf("GET /api/messages");
        // The message is the request list, so a failing order prints every logged request; the
        // check requires refused, then authorize, then retry.
        assertTrue(requests.toString(), refused < authorize && authorize < retried);
        // Exactly one entry of tokenRequests() may be the messages request, the retry sent with
        // the token.
        assertEquals(1, server.tokenRequests().stream().filter("GET /api/messages"::equals).count());
        // The fetch leaves AuthManager holding a token with an access token.
        assertNotNull(AuthManager.getInstance().mEntitlementToken.getAccessToken());
    }

    @Test
    public void theRedirectIsRefusedWithAWrongStateOrAnErrorCode() {
        AppRunner.startApp(WelcomeActivity.class);

        // The fragment carries a token but a state other than the one the fetch sent, so the
        // listener hears onToken with null and nothing is stored.
        server.setAuthorizeRedirect("#access_token=forged&token_type=Bearer&expires_in=3600&state=not-the-state-sent");
        assertEquals("no token", fetchToken());
        assertNull(AuthManager.getInstance().mEntitlementToken);
        // 410 asks for sign-in; any other code is a failure
        server.setAuthorizeRedirect("?error_code=410");
        assertEquals("sign-in", fetchToken());
        server.setAuthorizeRedirect("?error_code=403");
        assertEquals("failure", fetchToken());
    }

    @Test
    public void imagesAreRequestedOnlyWithAToken() {
        AppRunner.startApp(WelcomeActivity.class);
        AuthManager auth = AuthManager.getInstance();
        AccessToken token = auth.mEntitlementToken;
        Context context = RuntimeEnvironment.getApplication();

        // The token is cleared only around the first load and put back before the second, so the
        // two loads differ only in the token.
        auth.mEntitlementToken = null;
        ImageView withoutToken = new ImageView(context);
        ImageLoader.loadIntoResized(context, server.baseUrl() + "/images/test/without-token?width=64", withoutToken, 64, 36);
        auth.mEntitlementToken = token;
        ImageView withToken = new ImageView(context);
        ImageLoader.loadIntoResized(context, server.baseUrl() + "/images/test/with-token?width=64", withToken, 64, 36);

        // Only the second load is awaited; after it, the first view having no drawable and no
        // logged request for its path shows that load never reached the server.
        AppRunner.await(() -> withToken.getDrawable() != null);
        assertNotNull(withToken.getDrawable());
        assertNull(withoutToken.getDrawable());
        assertEquals(-1, indexOf(server.requests(), "GET /images/test/without-token"));
        assertTrue(indexOf(server.requests(), "GET /images/test/with-token") >= 0);
    }

    /** Runs the hidden token fetch once, without a token, and names the outcome its listener hears. */
    private static String fetchToken() {
        AuthManager auth = AuthManager.getInstance();
        auth.mEntitlementToken = null;
        String[] outcome = new String[1];
        // A one-element array lets the anonymous listener write the outcome, since a captured
        // local must be effectively final; a non-null token gives "token", a null one "no token",
        // onError "failure" and onCancelled "sign-in".
        new TokenFetchTask(auth, new AuthManager.TokenResponseListener() {
            @Override public void onToken(AccessToken token) { outcome[0] = token == null ? "no token" : "token"; }
            @Override public void onError(Throwable error) { outcome[0] = "failure"; }
            @Override public void onCancelled() { outcome[0] = "sign-in"; }
        }).run();
        // Waits through AppRunner.await until one of the callbacks has set the outcome.
        AppRunner.await(() -> outcome[0] != null);
        return outcome[0];
    }

    /**
     * Returns the first index whose entry starts with the prefix, or -1 when none does; "GET
     * /auth/authorize?" matches an authorize request whatever its query holds.
     */
    private static int indexOf(List<String> requests, String prefix) {
        for (int i = 0; i < requests.size(); i++) {
            if (requests.get(i).startsWith(prefix)) {
                return i;
            }
        }
        return -1;
    }
}
