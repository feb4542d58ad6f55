/*
 * Feature switches for the service: remote storage for auth, Alexa, a deprecated match-SDK flag,
 * and nested beaconing and A9 configs. The two config getters return each type's defaultConfig
 * result instead of the field while the field is null. defaultConfig builds an instance with every
 * switch set explicitly.
 */
package com.veltavo.models.api;

import com.google.gson.annotations.SerializedName;

public class ServiceFeatures
{
    public boolean isRemoteStorageForAuth()
    {
        return useRemoteStorageForAuth;
    }

    public void setUseRemoteStorageForAuth(boolean useRemoteStorageForAuth)
    {
        this.useRemoteStorageForAuth = useRemoteStorageForAuth;
    }

    private boolean useRemoteStorageForAuth;

    /**
     * The fallback is not stored, so each call made while the field is unset asks
     * SuspendServerBeaconing.defaultConfig() again.
     */
    public SuspendServerBeaconing getSuspendServerBeaconing()
    {
        if ( suspendServerBeaconing != null )
        {
            return suspendServerBeaconing;
        }
        return SuspendServerBeaconing.defaultConfig();
    }

    public void setSuspendServerBeaconing(SuspendServerBeaconing suspendServerBeaconing)
    {
        this.suspendServerBeaconing = suspendServerBeaconing;
    }

    private SuspendServerBeaconing suspendServerBeaconing;

    public boolean getEnableAlexa()
    {
        return this.enableAlexa;
    }

    public void setEnableAlexa(boolean enableAlexa)
    {
        this.enableAlexa = enableAlexa;
    }

    private boolean enableAlexa;


    public A9ServiceConfig getA9ServiceConfig()
    {
        // Same fallback as the beaconing getter: an unset field yields
        // A9ServiceConfig.defaultConfig(), and the result is not kept.
        if (a9ServiceConfig != null) {
            return a9ServiceConfig;
        }
        return A9ServiceConfig.defaultConfig();
    }

    public void setA9ServiceConfig(A9ServiceConfig a9ServiceConfig)
    {
        this.a9ServiceConfig = a9ServiceConfig;
    }

    /**
     * Maps this field to the JSON key a9service instead of the field name.
     */
    @SerializedName("a9service")
    private A9ServiceConfig a9ServiceConfig;

    @Deprecated
    public boolean getUseMatchSDK()
    {
        return this.useMatchSDK;
    }

    @Deprecated
    public void setUseMatchSDK(boolean useMatchSDK)
    {
        this.useMatchSDK = useMatchSDK;
    }

    private boolean useMatchSDK;

    @Override
    public String toString()
    {
        return "useRemoteStorageForAuth = " + useRemoteStorageForAuth +
                ", suspendServerBeaconing = " + String.valueOf(suspendServerBeaconing) +
                ", enableAlexa = " + enableAlexa +
                ", useMatchSDK = " + useMatchSDK
                ;
    }

    public static ServiceFeatures defaultConfig()
    {
        // Remote storage for auth defaults to true, and Alexa and the match SDK default to false.
        ServiceFeatures serFeature = new ServiceFeatures();
        serFeature.setUseRemoteStorageForAuth(true);
        serFeature.setSuspendServerBeaconing(SuspendServerBeaconing.defaultConfig());
        serFeature.setEnableAlexa(false);
        serFeature.setA9ServiceConfig(A9ServiceConfig.defaultConfig());
        serFeature.setUseMatchSDK(false);
        return serFeature;
    }
}
