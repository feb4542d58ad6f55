/*
 * Records a playback action (start, progress, pause, resume, seek or complete) for a stream and
 * pushes it into the queue given to the constructor. trackPlayback stores the session id and the
 * given position through SessionEvent. It keeps the separate absolute stream position as
 * contentPosition, uses the stream id as the event id and stores the stream type's string value.
 * It then wraps this instance as the payload of a new DiscoveryEvent of type "playback".
 */
package com.veltavo.events.model;

import com.veltavo.events.model.base.SessionEvent;
import com.veltavo.models.enums.StreamTypeEnum;
import com.veltavo.models.interfaces.IDiscoveryEventQueue;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * PlaybackEvent to be tracked on each playback action
 */
public final class PlaybackEvent extends SessionEvent
{
    String streamType;
    StreamTypeEnum streamTypeEnum;
    private PlaybackAction actionType;
    private double contentPosition; // Playback position within the asset.
    @Deprecated
    int position;

    /**
     * Transient, so serializing the event leaves out its queue.
     */
    transient IDiscoveryEventQueue eventsQueue;

    public PlaybackEvent(IDiscoveryEventQueue eventQ)
    {
        eventsQueue = eventQ;
    }

    public final void trackPlayback(String sessionId, String streamId, double position, double absoluteStreamPosition, StreamTypeEnum streamType, PlaybackAction actionType)
    {
        super.setSession(sessionId, position);
        this.contentPosition = absoluteStreamPosition;
        this.id = streamId;
        // The enum name is lowercased, for example SEEK becomes "seek".
        this.action = actionType.name().toLowerCase();
        this.streamType = streamType.getValue();
        DiscoveryEvent discoveryEvent = new DiscoveryEvent();
        discoveryEvent.version = "v1";
        discoveryEvent.payload = this;
        discoveryEvent.type = DiscoveryEvent.EventType.PLAYBACK.name().toLowerCase();
        discoveryEvent.timestamp = new SimpleDateFormat(_dateFormat).format(new Date()).toString();
        discoveryEvent.timeStampInMilliSeconds = Calendar.getInstance().getTimeInMillis();
        eventsQueue.add(discoveryEvent);
    }

    /**
     * Enum representing PlaybackAction types
     */
    public enum PlaybackAction
    {
        COMPLETE,
        START,
        PROGRESS,
        PAUSE,
        RESUME,
        SEEK
    }
}
