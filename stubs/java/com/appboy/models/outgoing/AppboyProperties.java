// Stand-in for the Braze/Appboy SDK's custom event properties (not on Maven Central): only the
// members the app calls; keeps nothing.
package com.appboy.models.outgoing;

public class AppboyProperties {

    public AppboyProperties addProperty(String key, String value) {
        return this;
    }
}
