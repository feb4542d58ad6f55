/*
 * Builds a beacon event for one ad. applyState fills the shared session, position and destination
 * fields through BaseBeacon, then copies the ad's duration, creative and ad ids and its break id.
 * It then wraps this object as the payload of a "beacon" DiscoveryEvent, stamped with the current
 * time both formatted and in epoch milliseconds, and adds it to the queue given at construction.
 * Each call enqueues one event.
 */
package com.veltavo.events.beacon;

import com.veltavo.events.api.AdTrackingInfo;
import com.veltavo.events.model.DiscoveryEvent;
import com.veltavo.models.interfaces.IDiscoveryEventQueue;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * Beacon event carrying the details of an ad.
 */
public final class AdBeacon extends BaseBeacon {

    private String creativeId;

    private String adId;

    private float duration;

    private String breakType;

    private String assetId;

    /**
     * Transient, so the queue is left out when the beacon is serialized as an event payload.
     */
    transient IDiscoveryEventQueue eventsQueue;

    public AdBeacon(final IDiscoveryEventQueue eventsQueue) {
        this.eventsQueue = eventsQueue;
    }

    @Override
    public final void applyState(final AdTrackingInfo state) {
        super.applyState(state);
        // The ad duration is narrowed to float.
        this.duration = (float) state.getAd().getDuration();
        this.breakType = state.getAdBreak().getBreakId();
        this.assetId = state.getAd().getCreative();
        this.creativeId = state.getAd().getFwCreativeId();
        this.adId = state.getAd().getFwAdId();

        DiscoveryEvent discoveryEvent = new DiscoveryEvent();
        discoveryEvent.version = "v1";
        // The payload is this object itself, so a later applyState on the same beacon changes the
        // fields of events already queued.
        discoveryEvent.payload = this;
        discoveryEvent.type = DiscoveryEvent.EventType.BEACON.name().toLowerCase();

        SimpleDateFormat sdf = new SimpleDateFormat(_dateFormat);
        discoveryEvent.timestamp = sdf.format(new Date()).toString();
        discoveryEvent.timeStampInMilliSeconds = Calendar.getInstance().getTimeInMillis();
        eventsQueue.add(discoveryEvent);
    }
}
