/*
 * Drives the app's launch under Robolectric against the shared stub server and checks where it
 * ends up. Each test either starts the app through AppRunner or builds the splash directly. It
 * then polls with AppRunner.await until the expected screen, text or dialog appears. The stub
 * server is one shared instance whose settings carry between tests in this JVM, so each error test
 * resets it and sets its one failure before building the splash.
 */
package com.veltavo.discoverygo.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.veltavo.desgo.R;
import com.veltavo.discoverygo.AppRunner;
import com.veltavo.discoverygo.DiscoveryApplication;
import com.veltavo.discoverygo.activities.home.HomePhoneActivity;
import com.veltavo.discoverygo.api.SettingsManager;
import com.veltavo.stubserver.StubServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * Splash runs the start chain (front door, messages, settings, networks) against the
 * stand-in server and routes to Welcome, then Home; its error paths show the server's messages.
 */
@RunWith(RobolectricTestRunner.class)
public class StartChainTest {

    @Test
    public void firstStartReachesWelcomeAndTheNextStartGoesHome() {
        // The returned intent is the one that started Welcome; it is reused below to build that
        // activity.
        Intent welcomeIntent = AppRunner.startApp(WelcomeActivity.class);
        assertTrue(DiscoveryApplication.getInstance().mIsSplashInitialized);
        // Splash starts Welcome once
        long settled = System.currentTimeMillis() + 1000;
        // A full second of wall time lets any duplicate start be queued before the check, so null
        // proves Welcome was started only once.
        AppRunner.await(() -> System.currentTimeMillis() > settled);
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class, welcomeIntent).setup().get();
        welcome.findViewById(R.id.btn_lets_go).performClick();
        // The click only records Home's intent on the shadow; building Home from it runs that
        // screen's setup.
        Intent homeIntent = shadowOf(welcome).getNextStartedActivity();
        assertEquals(HomePhoneActivity.class.getName(), homeIntent.getComponent().getClassName());
        Robolectric.buildActivity(HomePhoneActivity.class, homeIntent).setup();

        AppRunner.startApp(HomePhoneActivity.class);
    }

    @Test
    public void aRequiredNewerVersionShowsTheInstallError() {
        StubServer.shared().reset();
        // 99.0 lies above the app's version, so the splash's version check fails.
        StubServer.shared().setMinimumVersionRequired("99.0");
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();

        // The error arrives asynchronously, so the test waits for the install button's text before
        // checking the message.
        AppRunner.await(() -> AppRunner.visibleText(splash).contains(splash.getString(R.string.error_button_install)));
        assertTrue(AppRunner.visibleText(splash).contains(
                "A newer version of the app is required. Please install the update to keep watching."));
    }

    @Test
    public void aForbiddenFrontDoorShowsTheGeoBlockMessage() {
        StubServer.shared().reset();
        StubServer.shared().setFrontDoorStatus(403);
        // as in a new process: no settings of an earlier start in this JVM
        SettingsManager.getRequests().mSettings = null;
        Robolectric.buildActivity(SplashActivity.class).setup();

        // This error shows in a dialog, not in the splash layout, so the test waits for the latest
        // dialog and reads its standard message view.
        AppRunner.await(() -> ShadowDialog.getLatestDialog() != null);
        TextView message = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        assertEquals("This service is not available in your region.", message.getText().toString());
    }
}
