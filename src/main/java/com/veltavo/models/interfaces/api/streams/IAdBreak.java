/*
 * A break of ads in the stream. It has an id, a type, a position, end times and its ads, along
 * with an active flag, its own tracking urls and beacons.
 */
package com.veltavo.models.interfaces.api.streams;

import com.veltavo.models.enums.AdPosition;

import java.util.List;
import java.util.Map;

public interface IAdBreak extends IAdContainer
{
    String getBreakId();

    List<IAd> getAds();

    double getEndTime();

    void setDuration(Double duration);

    String getType();

    AdPosition getPosition();

    Double getBreakEnd();

    boolean isActive();

    void setActive(boolean active);

    List<String> getFilteredBeaconUrls(String key);

    List<String> getImpressionUrls();

    Map<String, List<String>> getEvents();

    List<IBeacon> getImpressionBeacons();

    void setImpressionBeacons(List<IBeacon> beacons);

    /**
     * Finds the ad that is playing at a given stream position, and the progress of a given ad at
     * that position.
     */
    IAd getAdFromStreamPosition(long streamPosition);

    int getAdProgressInAdBreakForStreamPosition(IAd ad, long streamPosition);
}
