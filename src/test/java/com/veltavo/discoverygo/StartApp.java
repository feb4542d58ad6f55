package com.veltavo.discoverygo;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.veltavo.desgo.R;
import com.veltavo.discoverygo.activities.WelcomeActivity;
import com.veltavo.stubserver.StubServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * README's start command (not a test; surefire runs it only when asked with -Dtest=StartApp):
 * brings up the stand-in API server, launches the manifest's launcher activity under Robolectric,
 * lets the app's own chain run and prints each screen it reaches with its visible text. On
 * Welcome it presses the screen's button, which leads on to Home.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        StubServer server = StubServer.shared();
        System.out.println("Stand-in API server: " + server.baseUrl());
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        Activity screen = show(launch);
        screen = show(awaitNextScreen(screen));
        if (screen instanceof WelcomeActivity) {
            screen.findViewById(R.id.btn_lets_go).performClick();
            show(awaitNextScreen(screen));
        }
        System.out.println("Stand-in server saw " + count(server.requests(), " /auth/authorize?") + " authorize request(s), "
                + server.tokenRequests().size() + " requests with the token it issued and "
                + count(server.requests(), " /images/") + " image requests");
    }

    private static long count(java.util.List<String> requests, String part) {
        return requests.stream().filter(r -> r.contains(part)).count();
    }

    /** The next screen the app starts; a repeated start of the current screen is passed over. */
    private static Intent awaitNextScreen(Activity current) {
        Intent[] next = new Intent[1];
        AppRunner.await(() -> {
            next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            return next[0] != null && !next[0].getComponent().getClassName().equals(current.getClass().getName());
        });
        return next[0];
    }

    @SuppressWarnings("unchecked")
    private static Activity show(Intent intent) throws Exception {
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        Activity activity = Robolectric.buildActivity(type, intent).setup().get();
        // lets the screen's own loads arrive before it is printed
        long end = System.currentTimeMillis() + 3000;
        AppRunner.await(() -> System.currentTimeMillis() > end);
        System.out.println("== Screen reached: " + type.getSimpleName());
        for (String text : AppRunner.visibleText(activity)) {
            System.out.println("   " + text.replace('\n', ' '));
        }
        return activity;
    }
}
