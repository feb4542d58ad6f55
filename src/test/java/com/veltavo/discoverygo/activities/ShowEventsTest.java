/*
 * Starts the app, opens the s-arctic show page, waits for its content to load, then pauses the
 * activity. The check is made only after that pause, so it covers an event queued during loading
 * and sent once the page is left. Success is read from StubServer's uploaded events, each matched
 * as JSON text containing the show type.
 */
package com.veltavo.discoverygo.activities;

import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.veltavo.discoverygo.AppRunner;
import com.veltavo.discoverygo.controls.intents.ActivityIntents;
import com.veltavo.discoverygo.fragments.BaseContentFragment;
import com.veltavo.discoverygo.fragments.show.ShowFragment;
import com.veltavo.stubserver.StubServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * The show event queued as the show page loads reaches the stand-in's events relation
 * after the page is left, at the settings' batch interval.
 */
@RunWith(RobolectricTestRunner.class)
public class ShowEventsTest {

    @Test
    public void anEventQueuedBeforeLeavingTheShowPageIsSent() {
        AppRunner.startApp(WelcomeActivity.class);
        Intent intent = ActivityIntents.getShowIntent(RuntimeEnvironment.getApplication(), null, "s-arctic", null, null);
        ActivityController<ShowActivity> show = Robolectric.buildActivity(ShowActivity.class, intent).setup();
        BaseContentFragment page = (BaseContentFragment) AppRunner.findFragment(show.get(), ShowFragment.class);
        AppRunner.await(page::isFragmentDataLoaded);
        // Only pause is driven here; the activity is neither stopped nor destroyed before the
        // upload is awaited.
        show.pause();
        AppRunner.await(() -> StubServer.shared().uploadedEvents().stream().anyMatch(e -> e.contains("\"type\":\"show\"")));
        // The full list of uploaded events is the failure message, showing what was sent instead.
        assertTrue(StubServer.shared().uploadedEvents().toString(), StubServer.shared().uploadedEvents().stream().anyMatch(e -> e.contains("\"type\":\"show\"")));
    }
}
