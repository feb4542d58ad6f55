/*
 * Reads a video stream together with its current position and total duration.
 */
package com.veltavo.events.api;

import com.veltavo.models.interfaces.api.IVideoStream;

public interface VideoStreamInfo
{
    IVideoStream getVideoStream();
    double getStreamPosition();
    double getDuration();
}
