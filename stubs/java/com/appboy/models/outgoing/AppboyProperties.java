// Stand-in for the Braze/Appboy SDK's custom event properties (not on Maven Central): only the
// members the app calls; keeps no state beyond the properties added.
package com.appboy.models.outgoing;

import java.util.LinkedHashMap;
import java.util.Map;

public class AppboyProperties {
    private final Map<String, String> mProperties = new LinkedHashMap<>();

    public AppboyProperties addProperty(String key, String value) {
        mProperties.put(key, value);
        return this;
    }

    public Map<String, String> getProperties() {
        return new LinkedHashMap<>(mProperties);
    }
}
