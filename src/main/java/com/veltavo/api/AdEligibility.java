/*
 * Static checks on a ServiceConfig that decide which ad settings apply. Each Freewheel field check
 * except the Nielsen one needs a non-null value and also a true override flag, read through
 * overrideLocalConfigEnabled. The A9 checks read the features block instead. Every method calls
 * getFreewheel() or getFeatures() directly, so a config that returns null for either throws
 * NullPointerException.
 */
package com.veltavo.api;

import com.veltavo.api.service.ServiceConfig;

public final class AdEligibility
{
    public static boolean hasAdCsid(ServiceConfig config) {
        return config.getFreewheel().getAdCsid() != null && overrideLocalConfigEnabled(config);
    }

    public static boolean hasAdCustomerId(ServiceConfig config) {
        return config.getFreewheel().getAdCustomerId() != null && overrideLocalConfigEnabled(config);
    }

    public static boolean hasAdNetworkId(ServiceConfig config) {
        return config.getFreewheel().getAdNetworkId() != null && overrideLocalConfigEnabled(config);
    }

    public static boolean hasAdProfile(ServiceConfig config) {
        return config.getFreewheel().getAdProfile() != null && overrideLocalConfigEnabled(config);
    }

    /**
     * Applies the same test as hasAdProfile, on the same field.
     */
    public static boolean hasAdProfileOverride(ServiceConfig config) {
        return config.getFreewheel().getAdProfile() != null && overrideLocalConfigEnabled(config);
    }

    public static boolean hasNielsenAppId(ServiceConfig config) {
        // Needs no override flag, unlike the other Freewheel checks above.
        return config.getFreewheel().getNielsenAppId() != null;
    }

    public static boolean hasA9Config(ServiceConfig config) {
        return config.getFeatures().getA9ServiceConfig() != null;
    }

    /**
     * The A9 configuration is present and switched on.
     */
    public static boolean isA9Enabled(ServiceConfig config) {
        return hasA9Config(config) && config.getFeatures().getA9ServiceConfig().getEnabled();
    }

    /**
     * A null override flag counts as false, so an unset flag turns off every check that uses it.
     */
    private static boolean overrideLocalConfigEnabled(ServiceConfig config) {
        return config.getFreewheel().overrideLocalConfig() != null ? config.getFreewheel().overrideLocalConfig() : false;
    }
}
