/*
 * Adds a session id and stream position to the base event; setSession sets both together, and the
 * ad and playback events call it first when tracking.
 */
package com.veltavo.events.model.base;

/**
 * Class containing events related to Session attributes
 */
public abstract class SessionEvent extends BaseEvent
{
    protected double streamPosition;
    protected String sessionId;

    public final void setSession(String sessionId, double streamPosition)
    {
        this.sessionId = sessionId;
        this.streamPosition = streamPosition;
    }
}
