package com.veltavo.models.interfaces.api.streams;

/**
 * An ad break or a single ad: something with a start time and a duration, in seconds.
 */
public interface IAdContainer
{
    double getStartTime();

    double getDuration();
}
