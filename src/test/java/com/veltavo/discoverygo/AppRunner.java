package com.veltavo.discoverygo;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.locks.LockSupport;
import java.util.function.BooleanSupplier;

import com.android.volley.RequestQueue;
import com.veltavo.discoverygo.api.AppInitializer;
import com.veltavo.discoverygo.auth.AuthManager;
import com.veltavo.discoverygo.auth.RequestManager;
import com.veltavo.discoverygo.activities.SplashActivity;
import com.veltavo.stubserver.StubServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * Runs the app's start chain under Robolectric and waits for the app's worker and network threads.
 */
public final class AppRunner {

    /** The request queue of the app that the last start ran in, and how many of its requests are on the network. */
    private static RequestQueue sLastQueue;
    private static AtomicInteger sLastQueueOnNetwork;

    private AppRunner() {
    }

    /** Resets the stand-in server, launches Splash and returns the intent of the given screen once the start chain opens it. */
    public static Intent startApp(Class<?> firstScreen) {
        // A new process has no requests of an earlier one: an earlier test's Volley queue outlives its
        // application and would deliver late answers to this test's looper (a logout's recreate of its
        // Splash) or reach the server after the reset below (an @After's logout).
        RequestQueue queue = RequestManager.getInstance().mContentQueue;
        if (sLastQueue != queue) {
            if (sLastQueue != null) {
                sLastQueue.cancelAll(request -> true);
                sLastQueue.stop();
                for (long end = System.currentTimeMillis() + 2000; sLastQueueOnNetwork.get() > 0 && System.currentTimeMillis() < end; ) {
                    LockSupport.parkNanos(5000000L);
                }
            }
            AtomicInteger onNetwork = new AtomicInteger();
            queue.addRequestEventListener((request, event) -> onNetwork.addAndGet(event == RequestQueue.RequestEvent.REQUEST_NETWORK_DISPATCH_STARTED ? 1
                    : event == RequestQueue.RequestEvent.REQUEST_NETWORK_DISPATCH_FINISHED ? -1 : 0));
            sLastQueue = queue;
            sLastQueueOnNetwork = onNetwork;
        }
        StubServer.shared().reset();
        // Nor a token fetch in flight: AuthManager outlives the test's application.
        AuthManager auth = AuthManager.getInstance();
        synchronized (auth.mTokenResponseListeners) {
            auth.mTokenResponseListeners.clear();
            auth.mTokenRequestorSemaphore.drainPermits();
            auth.mTokenRequestorSemaphore.release();
            auth.mAuthRetryDelay = 0L;
        }
        // Nor the start chain of an earlier Splash, which a device pauses (cancelling it) before
        // another starts: its callbacks would count down the latch of this start's AppInitializer.
        AppInitializer.getRequests().cancelRequests();
        Robolectric.buildActivity(SplashActivity.class).setup();
        return awaitStarted(firstScreen);
    }

    /**
     * Runs the main looper until the condition holds (at most 15 s), its clock moving with the wall
     * clock as a device's does, so delayed posts (the token fetch's retry delay) run.
     */
    public static void await(BooleanSupplier condition) {
        await(condition, Duration.ofMillis(20), 15000);
    }

    /** As await, with the looper's clock moving by the step each round and at most timeoutMs of wall time. */
    public static void await(BooleanSupplier condition, Duration step, long timeoutMs) {
        long end = System.currentTimeMillis() + timeoutMs;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(step);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /** Waits for the app to start an activity of the given class; other starts are skipped. */
    public static Intent awaitStarted(Class<?> activityClass) {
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

    /** The texts a person sees on the activity's screen, in layout order. */
    public static List<String> visibleText(Activity activity) {
        List<String> texts = new ArrayList<>();
        collectText(activity.getWindow().getDecorView(), texts);
        return texts;
    }

    private static void collectText(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectText(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    /** Waits for the activity to hold a fragment of this type, at any depth, and returns it. */
    public static Fragment findFragment(FragmentActivity activity, Class<?> type) {
        Fragment[] found = new Fragment[1];
        await(() -> (found[0] = findFragment(activity.getSupportFragmentManager().getFragments(), type)) != null);
        return found[0];
    }

    private static Fragment findFragment(List<Fragment> fragments, Class<?> type) {
        for (Fragment f : fragments) {
            Fragment match = type.isInstance(f) ? f : f.isAdded() ? findFragment(f.getChildFragmentManager().getFragments(), type) : null;
            if (match != null) {
                return match;
            }
        }
        return null;
    }
}
