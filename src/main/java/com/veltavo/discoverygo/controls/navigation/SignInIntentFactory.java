package com.veltavo.discoverygo.controls.navigation;

import android.content.Context;
import android.content.Intent;

import com.veltavo.discoverygo.controls.intents.ActivityIntents;

/**
 * The sign-in screen for the device form, with the given intent flags added.
 */
public final class SignInIntentFactory {

    public static Intent createIntent(Context context, int flags) {
        Intent intent = ActivityIntents.getSignInIntent(context);
        intent.addFlags(flags);
        return intent;
    }
}
