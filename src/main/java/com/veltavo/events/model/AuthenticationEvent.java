/*
 * Records a login or logout for an authenticator and pushes it into the queue given to the
 * constructor. Each trackAuthentication call sets the lowercased action and the authenticator id.
 * It then wraps this instance as the payload of a new DiscoveryEvent of type "authentication",
 * with a formatted timestamp and epoch milliseconds.
 */
package com.veltavo.events.model;

import com.veltavo.models.interfaces.IDiscoveryEventQueue;
import com.veltavo.models.interfaces.IDiscoveryPayload;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * Authentication Event
 */
public final class AuthenticationEvent extends com.veltavo.events.model.base.BaseEvent implements IDiscoveryPayload
{
    private AuthenticationAction type;
    private String authenticatorId;

    transient IDiscoveryEventQueue eventsQueue;

    public AuthenticationEvent(IDiscoveryEventQueue eventQ)
    {
        eventsQueue = eventQ;
    }

    /**
     * Tracks an Authentication Event by Type
     *
     * @param authenticatorId the authenticator id
     */
    public final void trackAuthentication(String authenticatorId, AuthenticationAction actionType)
    {
        this.action = actionType.name().toLowerCase();
        this.authenticatorId = authenticatorId;
        DiscoveryEvent discoveryEvent = new DiscoveryEvent();
        discoveryEvent.version = "v1";
        discoveryEvent.payload = this;
        discoveryEvent.type = DiscoveryEvent.EventType.AUTHENTICATION.name().toLowerCase();
        // The pattern inherited from BaseEvent ends with a zone offset, so the local zone is
        // written into this string, while timeStampInMilliSeconds stays independent of zone.
        discoveryEvent.timestamp = new SimpleDateFormat(_dateFormat).format(new Date()).toString();
        discoveryEvent.timeStampInMilliSeconds = Calendar.getInstance().getTimeInMillis();

        eventsQueue.add(discoveryEvent);
    }

    /**
     * Enum representing AuthenticationAction types
     */
    public enum AuthenticationAction
    {
        LOGIN,
        LOGOUT
    }
}
