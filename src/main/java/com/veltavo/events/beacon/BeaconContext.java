/*
 * Mutable holder of the state one beacon needs, exposed through AdTrackingInfo getters that return
 * the public fields unchanged. getDuration returns currentStreamPosition and getStreamPosition
 * returns currentContentPosition; BaseBeacon stores these as streamPosition and contentPosition,
 * so the values line up despite the getter names. videoStream, beacon and content must be set
 * before any beacon reads this; ad beacons also need ad and adBreak.
 */
package com.veltavo.events.beacon;

import com.veltavo.events.api.AdTrackingInfo;
import com.veltavo.models.interfaces.api.IMediaContent;
import com.veltavo.models.interfaces.api.IVideoStream;
import com.veltavo.models.interfaces.api.streams.IAd;
import com.veltavo.models.interfaces.api.streams.IAdBreak;
import com.veltavo.models.interfaces.api.streams.IBeacon;

public final class BeaconContext implements AdTrackingInfo {
    public double currentStreamPosition;
    public double currentContentPosition;
    public IBeacon beacon;
    public IAd ad;
    public IAdBreak adBreak;
    public IVideoStream videoStream;
    public IMediaContent content;

    @Override
    public IBeacon getBeacon() {
        return this.beacon;
    }

    @Override
    public IAd getAd() {
        return this.ad;
    }

    @Override
    public IAdBreak getAdBreak() {
        return this.adBreak;
    }

    @Override
    public IVideoStream getVideoStream() {
        return this.videoStream;
    }

    @Override
    public double getDuration() {
        return this.currentStreamPosition;
    }

    @Override
    public double getStreamPosition() {
        return this.currentContentPosition;
    }

    @Override
    public IMediaContent getMediaContent() {
        return this.content;
    }
}
