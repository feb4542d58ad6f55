/*
 * Adds ad context to a video stream's data: the beacon, ad, ad break and media content, alongside
 * the inherited position and duration.
 */
package com.veltavo.events.api;

import com.veltavo.models.interfaces.api.IMediaContent;
import com.veltavo.models.interfaces.api.streams.IAd;
import com.veltavo.models.interfaces.api.streams.IAdBreak;
import com.veltavo.models.interfaces.api.streams.IBeacon;

public interface AdTrackingInfo extends VideoStreamInfo
{
    IBeacon getBeacon();

    IAd getAd();

    IAdBreak getAdBreak();

    IMediaContent getMediaContent();
}
