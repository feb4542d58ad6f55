package com.veltavo.ads;

import com.veltavo.models.enums.IntConfigurationKey;

/**
 * Integer settings of the SDK (API timeout, API configuration expiry), supplied by the app.
 */
public interface ConfigurationSource {
    int getInt(IntConfigurationKey key);
}
