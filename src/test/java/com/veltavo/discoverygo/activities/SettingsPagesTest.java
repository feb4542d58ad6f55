/*
 * Before each test the user is marked returning and the app is started to HomePhoneActivity. The
 * tests then build SettingsActivity and click its rows by title through clickRow. assertPage
 * checks the started WebViewActivity intent's page type and href prefix. loadedPage waits for a
 * web view fragment to finish loading before its WebView is examined through Robolectric shadows.
 * read fetches a URL's body as UTF-8 text, and RoadBlockTest uses it too.
 */
package com.veltavo.discoverygo.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.veltavo.desgo.R;
import com.veltavo.discoverygo.AppRunner;
import com.veltavo.discoverygo.activities.home.HomePhoneActivity;
import com.veltavo.discoverygo.auth.AppPreferences;
import com.veltavo.discoverygo.fragments.support.BaseWebViewFragment;
import com.veltavo.discoverygo.fragments.support.NielsenWebViewFragment;
import com.veltavo.discoverygo.fragments.support.SupportPageFragment;
import com.veltavo.discoverygo.api.FrontDoorFetcher;
import com.veltavo.discoverygo.controls.intents.ActivityIntents;
import com.veltavo.discoverygo.models.api.enums.RelEnum;
import com.veltavo.stubserver.StubServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Settings' link rows open their pages (support pages by front-door href, Nielsen by the
 * opt-out page's address), its version row shows the manifest's version, and the opt-out link the
 * Nielsen page hands back is kept.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsPagesTest {

    @Before
    public void setUp() {
        AppPreferences.setNotFirstTimeUser(RuntimeEnvironment.getApplication());
        AppRunner.startApp(HomePhoneActivity.class);
    }

    @Test
    public void eachRowOpensItsPageAndContactLeavesTheApp() {
        String base = StubServer.shared().baseUrl().replace("127.0.0.1", "localhost");
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        Intent about = assertPage(settings, "About", WebViewActivity.PageType.SUPPORT_PAGE, base + "/api/support/about");
        assertPage(settings, "Help / FAQ", WebViewActivity.PageType.SUPPORT_PAGE, base + "/api/support/faq");
        Intent contact = assertPage(settings, "Contact Us / Send Feedback", WebViewActivity.PageType.SUPPORT_PAGE, base + "/api/support/contact");
        // The Nielsen href is matched only up to optedOut=, because its value depends on the
        // stored opt-out choice, which theNielsenOptOutIsKept sets to true.
        assertPage(settings, "About Nielsen Measurement", WebViewActivity.PageType.NIELSEN, base + "/pages/nielsen-optout?optedOut=");
        // "2.18.9 (21809)" is the version name followed by the version code in brackets.
        assertTrue(AppRunner.visibleText(settings).contains("Version: 2.18.9 (21809)"));

        // about is served as markup, which the page shows
        WebView aboutView = loadedPage(Robolectric.buildActivity(WebViewActivity.class, about).setup().get(), SupportPageFragment.class);
        // getLastLoadDataWithBaseURL records markup passed to loadDataWithBaseURL. Finding the
        // heading there shows the page was rendered from served data rather than loaded by URL.
        assertTrue(shadowOf(aboutView).getLastLoadDataWithBaseURL().data.contains("<h1>ABOUT</h1>"));

        // the contact page is served as an address, which opens outside the app
        Robolectric.buildActivity(WebViewActivity.class, contact).setup();
        // A one-element array lets the lambda store the intent it finds, since a lambda can only
        // capture effectively final locals.
        Intent[] view = new Intent[1];
        // getNextStartedActivity removes each intent it returns. Intents that are not VIEW are
        // therefore consumed on each poll until the external VIEW intent turns up.
        AppRunner.await(() -> (view[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null
                && Intent.ACTION_VIEW.equals(view[0].getAction()));
        assertEquals(base + "/pages/contact", view[0].getDataString());
    }

    @Test
    public void theForgotPasswordLinkOpensTheFaqAtItsAnchor() {
        // as sign-in's forgot-password link opens it
        Intent faq = ActivityIntents.getWebViewIntent(RuntimeEnvironment.getApplication(), WebViewActivity.PageType.SUPPORT_PAGE,
                FrontDoorFetcher.getRequests().getLinkHref(RelEnum.FAQ), "#forgot-password");
        WebView view = loadedPage(Robolectric.buildActivity(WebViewActivity.class, faq).setup().get(), SupportPageFragment.class);
        String url = shadowOf(view).getLastLoadedUrl();
        assertTrue(url, url.endsWith("/pages/faq#forgot-password"));
        // Fetching the page directly shows that the anchor's target element exists in the served
        // FAQ.
        assertTrue(read(url).contains("id=\"forgot-password\""));
    }

    @Test
    public void theNielsenOptOutIsKept() {
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        clickRow(settings, "About Nielsen Measurement");
        Intent page = AppRunner.awaitStarted(WebViewActivity.class);
        WebViewActivity web = Robolectric.buildActivity(WebViewActivity.class, page).setup().get();
        WebView view = loadedPage(web, NielsenWebViewFragment.class);
        // Reads the opt-out page's HTML over HTTP and captures the first href whose address begins
        // with nielsen.
        Matcher link = Pattern.compile("href=\"(nielsen[^\"]*)\"").matcher(read(page.getStringExtra(WebViewActivity.BUNDLE_HREF)));
        assertTrue(link.find());
        assertEquals("nielsen://opt-out", link.group(1));
        // the page's opt-out link, as the web view hands a tapped link to its client
        shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, link.group(1));
        // Handling the opt-out link is expected to close the page.
        assertTrue(web.isFinishing());

        // A fresh SettingsActivity builds the Nielsen href again. Its ending in optedOut=true
        // shows the choice made above was stored.
        settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        clickRow(settings, "About Nielsen Measurement");
        assertTrue(AppRunner.awaitStarted(WebViewActivity.class).getStringExtra(WebViewActivity.BUNDLE_HREF).endsWith("optedOut=true"));
    }

    /** The page's web view once the page has loaded. */
    private static WebView loadedPage(WebViewActivity activity, Class<? extends BaseWebViewFragment> type) {
        BaseWebViewFragment page = (BaseWebViewFragment) AppRunner.findFragment(activity, type);
        // The assertion after the wait repeats its condition, so the test fails at this point if
        // loading never finished.
        AppRunner.await(page::isFragmentDataLoaded);
        assertTrue(page.isFragmentDataLoaded());
        return page.mWebView;
    }

    static String read(String url) {
        // try-with-resources closes the stream, and readAllBytes takes the whole body. IOException
        // is rethrown unchecked, so callers need no throws clause.
        try (InputStream in = new URL(url).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private static Intent assertPage(SettingsActivity settings, String row, WebViewActivity.PageType type, String href) {
        clickRow(settings, row);
        Intent page = AppRunner.awaitStarted(WebViewActivity.class);
        // The row title is the failure message, naming the row that opened the wrong page type.
        assertEquals(row, type, page.getSerializableExtra(WebViewActivity.BUNDLE_PAGE_TYPE));
        // startsWith lets query parameters, such as the Nielsen optedOut value, follow the
        // expected prefix.
        assertTrue(row + ": " + page.getStringExtra(WebViewActivity.BUNDLE_HREF), page.getStringExtra(WebViewActivity.BUNDLE_HREF).startsWith(href));
        return page;
    }

    private static void clickRow(SettingsActivity settings, String title) {
        ViewGroup rows = settings.findViewById(R.id.container_setting_rows);
        for (int i = 0; i < rows.getChildCount(); i++) {
            TextView text = rows.getChildAt(i).findViewById(R.id.txt_settings_desc);
            if (text != null && title.contentEquals(text.getText())) {
                ((ViewGroup) rows.getChildAt(i)).getChildAt(0).performClick();
                return;
            }
        }
        // Reaching this point means no row's description matched, so a renamed or missing row
        // fails with its title named.
        throw new AssertionError("no row " + title);
    }
}
