package com.veltavo.models.interfaces;

/**
 * Marks an event that is sent as a payload of its own.
 */
public interface IDiscoveryPayload
{
}
