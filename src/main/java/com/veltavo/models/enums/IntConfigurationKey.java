package com.veltavo.models.enums;

/**
 * Integer settings read from a ConfigurationSource.
 */
public enum IntConfigurationKey
{
    API_CONFIGURATION_EXPIRATION_IN_MINUTES,
    DEFAULT_API_TIMEOUT_IN_MS
}
