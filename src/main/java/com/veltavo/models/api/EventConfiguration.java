package com.veltavo.models.api;

/**
 * Configuration handed to the analytics EventManager: the settings' upload interval of the event
 * queue and interval of the playback progress events, in seconds.
 */
public class EventConfiguration
{
    private final int batchIntervalInS;
    private final int playbackProgressIntervalInS;

    public EventConfiguration(int batchIntervalInS, int playbackProgressIntervalInS)
    {
        this.batchIntervalInS = batchIntervalInS;
        this.playbackProgressIntervalInS = playbackProgressIntervalInS;
    }

    public int getBatchIntervalInS()
    {
        return batchIntervalInS;
    }

    public int getPlaybackProgressIntervalInS()
    {
        return playbackProgressIntervalInS;
    }
}
