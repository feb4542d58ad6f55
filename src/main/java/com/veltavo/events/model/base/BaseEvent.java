/*
 * Holds the fields every tracked event shares: product and client attributes, plus the action
 * string and id that subclasses set.
 */
package com.veltavo.events.model.base;

import com.veltavo.events.model.AppInfo;
import com.veltavo.events.model.ClientAttributes;

import java.io.Serializable;

/**
 * Base class containing common fields for every event
 */
public abstract class BaseEvent implements Serializable
{
    public AppInfo productAttributes;
    public ClientAttributes clientAttributes;

    protected String action;

    protected String id;
    /**
     * Pattern for the formatted timestamp, ending with a zone offset; it is transient, so it is
     * not serialized with the event.
     */
    protected transient String _dateFormat = "yyyy-MM-dd'T'HH:mm:ssZZZZZ";

    public AppInfo getProductAttributes()
    {
        return productAttributes;
    }

    public ClientAttributes getClientAttributes()
    {
        return clientAttributes;
    }

    public String getId()
    {
        return id;
    }
}
