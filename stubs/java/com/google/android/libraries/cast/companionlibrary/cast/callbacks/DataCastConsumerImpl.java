// Stand-in for the Cast Companion Library's DataCastConsumerImpl (never published to a registry):
// a connection consumer whose callbacks do nothing, for the app to override.
package com.google.android.libraries.cast.companionlibrary.cast.callbacks;

public class DataCastConsumerImpl implements BaseCastConsumer {
    @Override
    public void onConnected() {
    }

    @Override
    public void onDisconnected() {
    }
}
