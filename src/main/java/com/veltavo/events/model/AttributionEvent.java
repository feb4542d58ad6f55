/*
 * Records attribution details as a session event and pushes it into the queue given to the
 * constructor. trackSession stores the given details object and the lowercased action, which can
 * only be "firststart". It then wraps this instance in a new DiscoveryEvent of type "session",
 * stamped with a formatted local time and epoch milliseconds.
 */
package com.veltavo.events.model;

import com.veltavo.events.model.base.BaseEvent;
import com.veltavo.models.interfaces.IDiscoveryEventQueue;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * Event about a Session.
 */
public final class AttributionEvent extends BaseEvent
{
    Object attributionDetails;

    /**
     * Transient, so the queue is not part of the serialized event.
     */
    transient IDiscoveryEventQueue eventsQueue;

    public AttributionEvent(IDiscoveryEventQueue eventQ)
    {
        eventsQueue = eventQ;
    }

    final public void trackSession(Object attributionDetails, SessionAction action)
    {

        this.attributionDetails = attributionDetails;
        this.action = action.name().toLowerCase();
        DiscoveryEvent discoveryEvent = new DiscoveryEvent();
        discoveryEvent.version = "v1";
        discoveryEvent.payload = this;
        discoveryEvent.type = DiscoveryEvent.EventType.SESSION.name().toLowerCase();
        discoveryEvent.timestamp = new SimpleDateFormat(_dateFormat).format(new Date()).toString();
        discoveryEvent.timeStampInMilliSeconds = Calendar.getInstance().getTimeInMillis();
        eventsQueue.add(discoveryEvent);


    }

    /**
     * Enum representing SessionAction types
     */
    public enum SessionAction
    {
        FIRSTSTART
    }
}
