package com.veltavo.discoverygo.chromecast;

import android.app.Activity;
import android.os.Bundle;

import com.veltavo.discoverygo.controls.intents.ActivityIntents;

/**
 * Target of the cast notification and mini controller (see DiscoveryCastManager): instead of the
 * companion library's own controller screen, the user is taken into the app's home screen.
 */
public class ChromecastInterceptIntentActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        startActivity(ActivityIntents.getHomeIntent(this, 0));
        finish();
    }
}
