/*
 * Holds the application's name, version and build number, serialized along with the events that
 * carry it.
 */
package com.veltavo.events.model;

import java.io.Serializable;

/**
 * Application Attributes
 */
public final class AppInfo implements Serializable
{
    public String name;
    public String version;
    public String buildNumber;
}
