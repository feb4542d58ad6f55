// Stand-in for the Cast Companion Library's VideoIntentReceiver (never published to a registry):
// the receiver the app registers for media-button and cast-notification intents. No cast session
// ever exists here, so there is nothing to toggle or stop.
package com.google.android.libraries.cast.companionlibrary.remotecontrol;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class VideoIntentReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
    }
}
