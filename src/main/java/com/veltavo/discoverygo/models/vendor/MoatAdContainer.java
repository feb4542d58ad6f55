/*
 * Bundles a Moat ad event with the values it was built from. The constructor creates the
 * MoatAdEvent once from the event type and playhead position and keeps both values for separate
 * reading; the volume level is stored beside it and never given to that event.
 */
package com.veltavo.discoverygo.models.vendor;

import com.moat.analytics.mobile.dsy.MoatAdEvent;
import com.moat.analytics.mobile.dsy.MoatAdEventType;

// this is wrapper for MoatBeacon + additionaly info (event type, playhead position, volume level)
public class MoatAdContainer {

	private MoatAdEvent _moatBeacon;
	private MoatAdEventType _adEventType;
	private int _playheadPosition;
	private Double _volumeLevel;

	public MoatAdContainer(MoatAdEventType adEventType, int playheadPosition) {
		this(adEventType, playheadPosition, null);
	}

	public MoatAdContainer(MoatAdEventType adEventType, int playheadPosition, Double volumeLevel) {
		_adEventType = adEventType;
		_playheadPosition = playheadPosition;
		_moatBeacon = new MoatAdEvent(adEventType, playheadPosition);
		_volumeLevel = volumeLevel;
	}

	public MoatAdEventType getAdEventType() {
		return _adEventType;
	}

	public int getPlayheadPosition() {
		return _playheadPosition;
	}

	public MoatAdEvent getMoatBeacon() {
		return _moatBeacon;
	}

	public Double getVolumeLevel() {
		return _volumeLevel;
	}
}
