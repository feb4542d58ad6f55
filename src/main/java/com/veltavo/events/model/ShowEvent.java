/*
 * Records a visit to a show and pushes it into the queue given to the constructor. trackShow sets
 * the show id as the event id and stores the lowercased action. It then wraps this instance in a
 * new DiscoveryEvent of type "show", stamped with a formatted time and epoch milliseconds.
 */
package com.veltavo.events.model;

import com.veltavo.events.model.base.BaseEvent;
import com.veltavo.models.interfaces.IDiscoveryEventQueue;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * Event to be tracked on every show visit
 */
public final class ShowEvent extends BaseEvent
{
    /**
     * Transient, so serializing the event leaves out the queue it was posted to.
     */
    transient IDiscoveryEventQueue eventsQueue;

    public ShowEvent(IDiscoveryEventQueue eventQ)
    {
        eventsQueue = eventQ;
    }

    /**
     * Tracks On-Show action
     *
     * @param showId the show id
     */
    public final void trackShow(String showId, ShowAction actionType)
    {

        this.id = showId;
        this.action = actionType.name().toLowerCase();
        DiscoveryEvent discoveryEvent = new DiscoveryEvent();
        discoveryEvent.version = "v1";
        discoveryEvent.payload = this;
        discoveryEvent.type = DiscoveryEvent.EventType.SHOW.name().toLowerCase();
        discoveryEvent.timestamp = new SimpleDateFormat(_dateFormat).format(new Date()).toString();
        discoveryEvent.timeStampInMilliSeconds = Calendar.getInstance().getTimeInMillis();
        eventsQueue.add(discoveryEvent);

    }

    public enum ShowAction
    {
        VISITED
    }
}
