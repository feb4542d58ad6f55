package com.veltavo.discoverygo.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.webkit.WebView;

import com.veltavo.desgo.R;
import com.veltavo.discoverygo.AppRunner;
import com.veltavo.discoverygo.activities.roadblock.RoadBlockPhoneActivity;
import com.veltavo.discoverygo.activities.roadblock.RoadBlockWebViewActivity;
import com.veltavo.discoverygo.activities.signin.SignInPhoneActivity;
import com.veltavo.discoverygo.activities.videoplayer.vod.VodVideoPlayerPhoneActivity;
import com.veltavo.discoverygo.fragments.support.BaseWebViewFragment;
import com.veltavo.discoverygo.fragments.support.RoadBlockWebViewFragment;
import com.veltavo.stubserver.StubServer;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

/**
 * With the roadblock on, Splash opens the roadblock; Ignore leads to sign-in, Explore to
 * sign-in and the promo page, whose go://videos/{id} link plays that video.
 */
@RunWith(RobolectricTestRunner.class)
public class RoadBlockTest {

    @Test
    public void splashOpensTheRoadblockAndAPromoLinkPlaysItsVideo() {
        // a device on Wi-Fi (Robolectric's default network is mobile, where playback asks first)
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // This has to be in place before the link at the end is handled, so that playback starts
        // the player at once instead of asking first.
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        // reset comes before setRoadblock so that the roadblock flag is applied to a fresh server
        // state and Splash sees this test's setting.
        StubServer.shared().reset();
        StubServer.shared().setRoadblock(true);
        Robolectric.buildActivity(SplashActivity.class).setup();
        RoadBlockPhoneActivity roadblock = Robolectric.buildActivity(RoadBlockPhoneActivity.class,
                AppRunner.awaitStarted(RoadBlockPhoneActivity.class)).setup().get();

        // The act button is expected to start both the promo page and sign-in. The promo intent is
        // kept for later, while sign-in is only awaited.
        roadblock.findViewById(R.id.roadblock_splash_act_button).performClick();
        Intent promo = AppRunner.awaitStarted(RoadBlockWebViewActivity.class);
        AppRunner.awaitStarted(SignInPhoneActivity.class);
        roadblock.findViewById(R.id.roadblock_splash_ignore_button).performClick();
        AppRunner.awaitStarted(SignInPhoneActivity.class);
        String href = promo.getStringExtra("href");
        // The href doubles as the failure message, so a wrong address is printed as it was
        // received.
        assertTrue(href, href.endsWith("/pages/roadblock"));

        Matcher link = Pattern.compile("href=\"(go://videos/[^\"]+)\"").matcher(SettingsPagesTest.read(href));
        assertTrue(link.find());
        RoadBlockWebViewActivity page = Robolectric.buildActivity(RoadBlockWebViewActivity.class, promo).setup().get();
        BaseWebViewFragment fragment = (BaseWebViewFragment) AppRunner.findFragment(page, RoadBlockWebViewFragment.class);
        AppRunner.await(fragment::isFragmentDataLoaded);
        WebView view = fragment.mWebView;
        // the tapped link, as the web view hands it to its client
        assertTrue(shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, link.group(1)));
        Intent player = AppRunner.awaitStarted(VodVideoPlayerPhoneActivity.class);
        // video_object holds the video as JSON text, so the id field is checked as a substring.
        assertTrue(player.getStringExtra("video_object").contains("\"id\":\"v-arctic-s1e1\""));
    }
}
