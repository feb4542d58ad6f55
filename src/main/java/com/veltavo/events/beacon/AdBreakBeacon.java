/*
 * Builds a beacon event for an ad break. applyState fills the base fields through BaseBeacon,
 * copies the break's duration, narrowed to float, and its break id. It then enqueues a "beacon"
 * DiscoveryEvent with this object as payload and the current time both formatted and in epoch
 * milliseconds.
 */
package com.veltavo.events.beacon;

import com.veltavo.events.api.AdTrackingInfo;
import com.veltavo.events.model.DiscoveryEvent;
import com.veltavo.models.interfaces.IDiscoveryEventQueue;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * Beacon event carrying the details of an ad break.
 */
public final class AdBreakBeacon extends BaseBeacon {

    private float duration;

    private String breakType;

    /**
     * Transient, so the queue is left out when this beacon is serialized as payload.
     */
    transient IDiscoveryEventQueue eventsQueue;

    public AdBreakBeacon(final IDiscoveryEventQueue eventsQueue) {
        this.eventsQueue = eventsQueue;
    }

    @Override
    public final void applyState(final AdTrackingInfo state) {

        super.applyState(state);
        this.duration = (float) state.getAdBreak().getDuration();
        this.breakType = state.getAdBreak().getBreakId();

        DiscoveryEvent discoveryEvent = new DiscoveryEvent();
        discoveryEvent.version = "v1";
        // The payload is this instance, not a snapshot, so reusing the beacon alters events
        // already queued.
        discoveryEvent.payload = this;
        discoveryEvent.type = DiscoveryEvent.EventType.BEACON.name().toLowerCase();

        SimpleDateFormat sdf = new SimpleDateFormat(_dateFormat);
        discoveryEvent.timestamp = sdf.format(new Date()).toString();
        discoveryEvent.timeStampInMilliSeconds = Calendar.getInstance().getTimeInMillis();
        eventsQueue.add(discoveryEvent);
    }
}
