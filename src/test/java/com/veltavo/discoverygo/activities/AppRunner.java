package com.veltavo.discoverygo.activities;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * Runs the app's start chain under Robolectric and waits for the app's worker and network threads.
 */
final class AppRunner {

    private AppRunner() {
    }

    /** Launches Splash and returns the intent of the given screen once the start chain opens it. */
    static Intent startApp(Class<?> firstScreen) {
        Robolectric.buildActivity(SplashActivity.class).setup();
        return awaitStarted(firstScreen);
    }

    /** Runs the main looper until the condition holds (at most 15 s). */
    static void await(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /** Waits for the app to start an activity of the given class; other starts are skipped. */
    static Intent awaitStarted(Class<?> activityClass) {
        Intent[] started = new Intent[1];
        await(() -> {
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (next != null && next.getComponent().getClassName().equals(activityClass.getName())) {
                started[0] = next;
            }
            return started[0] != null;
        });
        assertNotNull(activityClass.getSimpleName() + " not started", started[0]);
        return started[0];
    }
}
