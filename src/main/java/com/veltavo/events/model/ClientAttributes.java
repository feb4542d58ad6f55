/*
 * Describes the client that sends events: its id, type, browser and OS software, device details,
 * advertising id and user id. The constructor always creates a browser entry with a null name and
 * version, so browser is not null after construction unless it is reassigned. setAdvertisingId
 * replaces a null argument with the default constant.
 */
package com.veltavo.events.model;

import java.io.Serializable;

/**
 * Client Attribution
 */
public final class ClientAttributes implements Serializable
{
    public String id;

    public String type;

    private final String DEFAULT_ADVERTISING_ID = "";

    public SoftwareInfo browser;
    public SoftwareInfo os;

    String advertisingId;

    public DeviceAttributes device;

    String userId;

    public ClientAttributes()
    {
        SoftwareInfo browserInfo = new SoftwareInfo();
        browserInfo.name = null;
        browserInfo.version = null;
        browser = browserInfo;
    }

    public final void setAdvertisingId(String advertisingId)
    {
        advertisingId = advertisingId == null ? DEFAULT_ADVERTISING_ID : advertisingId;
        this.advertisingId = advertisingId;
    }

    /**
     * Enumerator giving possible client types
     */
    public enum DeviceType
    {
        WEB("web"),
        CONSOLE("console"),
        SETTOP("settop"),
        MOBILE("mobile"),
        TABLET("tablet"),
        SMARTTV("smarttv"),
        UNKNOWN("unknown");

        /**
         * Lowercase value for each device type, for example SMARTTV maps to "smarttv".
         */
        public String mValue;

        DeviceType(String value)
        {
            mValue = value;
        }
    }
}
