/*
 * Declares no methods, so implementers such as StreamReference are marked by type alone.
 */
package com.veltavo.events.api;

public interface EventMarker
{
}
