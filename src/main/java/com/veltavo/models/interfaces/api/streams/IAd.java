/*
 * An ad within a break. It holds its position, two ids, a measurement parameter, the urls of each
 * tracking event, and a separate beacon list for each event.
 */
package com.veltavo.models.interfaces.api.streams;

import java.util.List;

/**
 * One ad inside an ad break, with its tracking urls and the beacons built from them.
 */
public interface IAd extends IAdContainer
{
    /**
     * The position of this ad among the ads of its break.
     */
    int getIndexInAdBreak();

    String getCreative();

    String getFwAdId();

    String getFwCreativeId();

    String getMoatParam();

    List<String> getImpressionUrls();

    List<String> getFirstQuartileUrls();

    List<String> getMidpointUrls();

    List<String> getThirdQuartileUrls();

    List<String> getCompletionUrls();

    List<String> getClickThroughUrl();

    /**
     * Beacon lists are stored and replaced from outside this interface. Click tracking has a
     * beacon list but no url getter.
     */
    List<IBeacon> getImpressionBeacons();

    void setImpressionBeacons(List<IBeacon> beacons);

    List<IBeacon> getFirstQuartileBeacons();

    void setFirstQuartileBeacons(List<IBeacon> beacons);

    List<IBeacon> getMidpointBeacons();

    void setMidpointBeacons(List<IBeacon> beacons);

    List<IBeacon> getThirdQuartileBeacons();

    void setThirdQuartileBeacons(List<IBeacon> beacons);

    List<IBeacon> getCompletionBeacons();

    void setCompletionBeacons(List<IBeacon> beacons);

    List<IBeacon> getClickThroughBeacon();

    void setClickThroughBeacon(List<IBeacon> beacons);

    List<IBeacon> getClickTrackingBeacons();

    void setClickTrackingBeacons(List<IBeacon> beacons);
}
