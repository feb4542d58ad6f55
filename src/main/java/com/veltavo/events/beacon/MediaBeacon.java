/*
 * Beacon with no fields of its own. applyState fills the base fields through BaseBeacon, then
 * enqueues a "beacon" DiscoveryEvent carrying this object as payload, with the current time
 * formatted by _dateFormat and in epoch milliseconds.
 */
package com.veltavo.events.beacon;

import com.veltavo.events.api.AdTrackingInfo;
import com.veltavo.events.model.DiscoveryEvent;
import com.veltavo.models.interfaces.IDiscoveryEventQueue;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public final class MediaBeacon extends BaseBeacon {

    transient IDiscoveryEventQueue eventsQueue;

    public MediaBeacon(final IDiscoveryEventQueue eventsQueue) {
        this.eventsQueue = eventsQueue;
    }

    @Override
    public final void applyState(final AdTrackingInfo state) {
        super.applyState(state);

        DiscoveryEvent discoveryEvent = new DiscoveryEvent();
        discoveryEvent.version = "v1";
        // This object itself is the payload, so reusing the beacon changes events already queued.
        discoveryEvent.payload = this;
        discoveryEvent.type = DiscoveryEvent.EventType.BEACON.name().toLowerCase();

        // A formatter is created on each call, so no SimpleDateFormat instance is shared between
        // threads.
        SimpleDateFormat sdf = new SimpleDateFormat(_dateFormat);
        discoveryEvent.timestamp = sdf.format(new Date()).toString();
        discoveryEvent.timeStampInMilliSeconds = Calendar.getInstance().getTimeInMillis();
        eventsQueue.add(discoveryEvent);
    }
}
