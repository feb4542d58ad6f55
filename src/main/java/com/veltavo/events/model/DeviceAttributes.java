/*
 * Holds the device model, brand, manufacturer and version for the client attributes.
 */
package com.veltavo.events.model;

import java.io.Serializable;

public final class DeviceAttributes implements Serializable
{
    public String model;
    public String brand;
    public String manufacturer;
    public String version;
}
