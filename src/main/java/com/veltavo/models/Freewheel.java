package com.veltavo.models;

/**
 * The "freewheel" entry of the service settings: ids used to build ad requests.
 */
public class Freewheel
{
    private String adCsid;
    private String adCustomerId;
    private String adNetworkId;
    private String adProfile;
    private String nielsenAppId;
    private Boolean overrideLocalConfig;

    public String getAdCsid()
    {
        return adCsid;
    }

    public String getAdCustomerId()
    {
        return adCustomerId;
    }

    public String getAdNetworkId()
    {
        return adNetworkId;
    }

    public String getAdProfile()
    {
        return adProfile;
    }

    public String getNielsenAppId()
    {
        return nielsenAppId;
    }

    /**
     * Null when the settings do not say.
     */
    public Boolean overrideLocalConfig()
    {
        return overrideLocalConfig;
    }
}
