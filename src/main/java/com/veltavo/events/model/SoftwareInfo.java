/*
 * Holds the name and version used for the client's browser and OS.
 */
package com.veltavo.events.model;

import java.io.Serializable;

public final class SoftwareInfo implements Serializable
{
    public String name;
    public String version;
}
