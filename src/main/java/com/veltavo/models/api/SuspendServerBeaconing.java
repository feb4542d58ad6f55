package com.veltavo.models.api;

/**
 * The "suspendServerBeaconing" feature: whether server-side ad beaconing is suspended for VOD.
 */
public class SuspendServerBeaconing
{
    private boolean vod;

    public boolean getVod()
    {
        return vod;
    }

    /**
     * Server beaconing is not suspended.
     */
    public static SuspendServerBeaconing defaultConfig()
    {
        return new SuspendServerBeaconing();
    }
}
