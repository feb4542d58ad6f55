/*
 * Map of container registrations, from key to implementation class or instance, plus setting
 * fields; DiscoveryContainer registers every entry and then this object itself.
 */
package com.veltavo;

import java.util.HashMap;

public class DiscoveryConfig extends HashMap<Object, Object> {
    public String _apiPlatform;

    public boolean _isDebug;

    public String _clientId;

    public String _apiConfigurationUrl;

    public DiscoveryConfig(String apiConfigurationUrl) {
        _apiConfigurationUrl = apiConfigurationUrl;
    }

    /**
     * Returns this so puts chain; a repeated key replaces the earlier value.
     */
    public final DiscoveryConfig with(Object key, Object value) {
        put(key, value);
        return this;
    }

}
