package com.veltavo.events.model;

import com.veltavo.events.model.base.BaseEvent;

import java.io.Serializable;
import java.util.UUID;

/**
 * Serializable DiscoveryEvent
 * Representation of DiscoveryEvent object filled by various Events
 */
public final class DiscoveryEvent implements Serializable
{
    /**
     * Enum representing EventType
     */
    public enum EventType
    {
        AUTHENTICATION,
        SHOW,
        PLAYBACK,
        AD,
        SESSION,
        BEACON
    }

    String uuid;

    public String version;
    public String type;
    public String timestamp;
    public long timeStampInMilliSeconds;
    String subType;
    String action;

    public BaseEvent payload;

    String receivedTimestamp;
    String userAgent;
    String clientIp;

    /**
     * Every instance gets its own random UUID, including events built for the same payload.
     */
    public DiscoveryEvent()
    {
        // initialize a uuid for every event
        uuid = UUID.randomUUID().toString();
    }
}
