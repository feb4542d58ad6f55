/*
 * Builds an ad start or complete record for a playback session and pushes it into the queue given
 * to the constructor. trackAd stores the session id and position through SessionEvent, then the
 * ad's creative and ad identifiers and the lowercased action. It then wraps this instance as the
 * payload of a new DiscoveryEvent of type "ad", stamped with both a formatted time and epoch
 * milliseconds.
 */
package com.veltavo.events.model;

import com.veltavo.events.model.base.SessionEvent;
import com.veltavo.models.interfaces.IDiscoveryEventQueue;
import com.veltavo.models.interfaces.api.IVideoStream;
import com.veltavo.models.interfaces.api.streams.IAd;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * AdEvent to be tracked on each ad event
 */
public final class AdEvent extends SessionEvent
{
    String creativeId;
    String assetId;
    String adId;
    private AdAction actionType;
    /**
     * Transient, so serializing the event leaves out the queue it was posted to.
     */
    transient IDiscoveryEventQueue eventsQueue;

    public AdEvent(IDiscoveryEventQueue eventQ)
    {
        eventsQueue = eventQ;
    }

    public final void trackAd(IVideoStream videoStream, IAd ad, double position, AdAction actionType)
    {
        super.setSession(videoStream.getSessionId(), position);
        this.creativeId = ad.getFwCreativeId();
        this.assetId = ad.getCreative();
        this.adId = ad.getFwAdId();
        this.action = actionType.name().toLowerCase();
        DiscoveryEvent discoveryEvent = new DiscoveryEvent();
        discoveryEvent.version = "v1";
        // The envelope holds a reference to this object, so a later trackAd call on the same
        // instance also changes the payload of events already queued.
        discoveryEvent.payload = this;
        discoveryEvent.type = DiscoveryEvent.EventType.AD.name().toLowerCase();
        discoveryEvent.timestamp = new SimpleDateFormat(_dateFormat).format(new Date()).toString();
        discoveryEvent.timeStampInMilliSeconds = Calendar.getInstance().getTimeInMillis();
        eventsQueue.add(discoveryEvent);
    }

    public enum AdAction
    {
        START,
        COMPLETE
    }
}
