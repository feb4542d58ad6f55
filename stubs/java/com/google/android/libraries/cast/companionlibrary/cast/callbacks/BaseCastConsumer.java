// Stand-in for the Cast Companion Library's connection callbacks (never published to a registry):
// the callbacks the app overrides.
package com.google.android.libraries.cast.companionlibrary.cast.callbacks;

public interface BaseCastConsumer {
    void onConnected();

    void onDisconnected();
}
