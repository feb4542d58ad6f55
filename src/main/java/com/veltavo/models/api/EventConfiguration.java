package com.veltavo.models.api;

/**
 * Configuration handed to the analytics EventManager.
 */
public class EventConfiguration
{
}
