package com.veltavo.discoverygo.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.veltavo.desgo.R;
import com.veltavo.discoverygo.AppRunner;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Welcome shows the networks' logos and its images cross-fade (its button is exercised by
 * StartChainTest).
 */
@RunWith(RobolectricTestRunner.class)
public class WelcomeActivityTest {

    @Test
    public void welcomeImagesCrossFade() {
        Intent welcomeIntent = AppRunner.startApp(WelcomeActivity.class);

        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class, welcomeIntent).setup().get();
        ImageView foreground = welcome.findViewById(R.id.img_splash_foreground);
        ImageView background = welcome.findViewById(R.id.img_splash_background);
        AppRunner.await(() -> foreground.getDrawable() != null && background.getDrawable() != null);
        // the networks' greyscale logos (which the app asks for over https)
        LinearLayout logos = welcome.findViewById(R.id.container_networks);
        AppRunner.await(() -> ((ImageView) logos.getChildAt(logos.getChildCount() - 1)).getDrawable() != null);
        assertEquals(3, logos.getChildCount());
        for (int i = 0; i < logos.getChildCount(); i++) {
            assertNotNull(((ImageView) logos.getChildAt(i)).getDrawable());
        }

        // After the 5 s slide time the background image fades in over the foreground.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals(View.VISIBLE, background.getVisibility());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1600));
        assertEquals(1.0f, background.getAlpha(), 0.01f);
        assertEquals(0.0f, foreground.getAlpha(), 0.01f);
    }
}
