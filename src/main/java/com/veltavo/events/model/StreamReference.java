/*
 * Pairs a stream id with the string value of its stream type in an immutable marker object; a null
 * type fails in the constructor.
 */
package com.veltavo.events.model;

import com.veltavo.events.api.EventMarker;
import com.veltavo.models.enums.StreamTypeEnum;

public final class StreamReference implements EventMarker
{
    private final String id;
    private final String streamType;

    public StreamReference(String streamId, StreamTypeEnum type)
    {
        id = streamId;
        streamType = type.getValue();
    }
}
