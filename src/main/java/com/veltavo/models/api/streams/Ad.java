/*
 * Describes one ad for playback tracking: its start time and duration, its place in the break, its
 * creative, its ad parameters and its tracking urls. The parameters are read by key from a raw
 * parameter map, and the urls by key from a raw events map. The timing and map setters return this
 * ad, but the beacon setters return nothing. The lists of beacons are built by other code and
 * stored here. The id and url getters read the maps on every call, so setFwParameters and
 * setEvents must run before any of them.
 */
package com.veltavo.models.api.streams;

import com.veltavo.models.interfaces.api.streams.IAd;
import com.veltavo.models.interfaces.api.streams.IBeacon;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * One ad of an ad break, built by AdBreak from the preplay JSON. The setters return this ad so
 * they can be chained. Tracking urls come from the ad's "events" map (key to list of urls), the
 * Freewheel ids from its "fw_parameters" map.
 */
public class Ad implements IAd
{
    /**
     * Keys into the events map, one for each tracking event.
     */
    private static final String IMPRESSIONS = "impressions";
    private static final String FIRST_QUARTILES = "firstQuartiles";
    private static final String MIDPOINTS = "midpoints";
    private static final String THIRD_QUARTILES = "thirdQuartiles";
    private static final String COMPLETES = "completes";
    private static final String CLICKTHROUGH = "clickthrough";
    /**
     * Keys into the parameter map. A missing key makes its getter return null.
     */
    private static final String FW_AD_ID = "fw_ad_id";
    private static final String FW_CREATIVE_ID = "fw_creative_id";
    private static final String MOAT = "moat";

    private String mimeType;
    /**
     * Kept as a boxed Double so a parsed value can be stored directly; getDuration unboxes it.
     */
    private Double duration;
    private int indexInAdBreak;
    private double startTime;
    private String creative;
    private Map fwParameters;
    private Map events;

    /**
     * Each beacon list is stored as given and stays null until its setter runs. Nothing in this
     * class builds beacons from the urls.
     */
    private List<IBeacon> impressionBeacons;
    private List<IBeacon> firstQuartileBeacons;
    private List<IBeacon> midpointBeacons;
    private List<IBeacon> thirdQuartileBeacons;
    private List<IBeacon> completionBeacons;
    private List<IBeacon> clickThroughBeacon;
    private List<IBeacon> clickTrackingBeacons;

    public Ad setMimeType(String mimeType)
    {
        this.mimeType = mimeType;
        return this;
    }

    public Ad setDuration(Double duration)
    {
        this.duration = duration;
        return this;
    }

    public Ad setIndexInAdBreak(int indexInAdBreak)
    {
        this.indexInAdBreak = indexInAdBreak;
        return this;
    }

    public Ad setStartTime(double startTime)
    {
        this.startTime = startTime;
        return this;
    }

    public Ad setCreative(String creative)
    {
        this.creative = creative;
        return this;
    }

    public Ad setFwParameters(Map fwParameters)
    {
        this.fwParameters = fwParameters;
        return this;
    }

    public Ad setEvents(Map events)
    {
        this.events = events;
        return this;
    }

    @Override
    public double getStartTime()
    {
        return startTime;
    }

    /**
     * Because of the unboxing, setDuration must first have received a non-null value, or this
     * throws NullPointerException.
     */
    @Override
    public double getDuration()
    {
        return duration;
    }

    @Override
    public int getIndexInAdBreak()
    {
        return indexInAdBreak;
    }

    @Override
    public String getCreative()
    {
        return creative;
    }

    @Override
    public String getFwAdId()
    {
        // Needs setFwParameters to have run with a non-null map. The value is cast to String, so
        // an entry that is not a string throws ClassCastException.
        return (String) fwParameters.get(FW_AD_ID);
    }

    @Override
    public String getFwCreativeId()
    {
        return (String) fwParameters.get(FW_CREATIVE_ID);
    }

    @Override
    public String getMoatParam()
    {
        return (String) fwParameters.get(MOAT);
    }

    /**
     * The urls of one event, or an empty list if the ad has none.
     */
    @SuppressWarnings("unchecked")
    private List<String> getEventUrls(String key)
    {
        // Needs a non-null events map. When the key is present, the map's own list is returned
        // through an unchecked cast, so a non-string element fails only when it is read. When the
        // key is absent, each call returns a new empty list, so adding to it does not change the
        // ad.
        return events.containsKey(key) ? (List<String>) events.get(key) : new ArrayList<String>();
    }

    @Override
    public List<String> getImpressionUrls()
    {
        return getEventUrls(IMPRESSIONS);
    }

    @Override
    public List<String> getFirstQuartileUrls()
    {
        return getEventUrls(FIRST_QUARTILES);
    }

    @Override
    public List<String> getMidpointUrls()
    {
        return getEventUrls(MIDPOINTS);
    }

    @Override
    public List<String> getThirdQuartileUrls()
    {
        return getEventUrls(THIRD_QUARTILES);
    }

    @Override
    public List<String> getCompletionUrls()
    {
        return getEventUrls(COMPLETES);
    }

    @Override
    public List<String> getClickThroughUrl()
    {
        // Reads the clickthrough key and, like the other url getters, returns a list.
        return getEventUrls(CLICKTHROUGH);
    }

    @Override
    public List<IBeacon> getImpressionBeacons()
    {
        return impressionBeacons;
    }

    @Override
    public void setImpressionBeacons(List<IBeacon> beacons)
    {
        this.impressionBeacons = beacons;
    }

    @Override
    public List<IBeacon> getFirstQuartileBeacons()
    {
        return firstQuartileBeacons;
    }

    @Override
    public void setFirstQuartileBeacons(List<IBeacon> beacons)
    {
        this.firstQuartileBeacons = beacons;
    }

    @Override
    public List<IBeacon> getMidpointBeacons()
    {
        return midpointBeacons;
    }

    @Override
    public void setMidpointBeacons(List<IBeacon> beacons)
    {
        this.midpointBeacons = beacons;
    }

    @Override
    public List<IBeacon> getThirdQuartileBeacons()
    {
        return thirdQuartileBeacons;
    }

    @Override
    public void setThirdQuartileBeacons(List<IBeacon> beacons)
    {
        this.thirdQuartileBeacons = beacons;
    }

    @Override
    public List<IBeacon> getCompletionBeacons()
    {
        return completionBeacons;
    }

    @Override
    public void setCompletionBeacons(List<IBeacon> beacons)
    {
        this.completionBeacons = beacons;
    }

    @Override
    public List<IBeacon> getClickThroughBeacon()
    {
        return clickThroughBeacon;
    }

    @Override
    public void setClickThroughBeacon(List<IBeacon> beacons)
    {
        this.clickThroughBeacon = beacons;
    }

    @Override
    public List<IBeacon> getClickTrackingBeacons()
    {
        return clickTrackingBeacons;
    }

    @Override
    public void setClickTrackingBeacons(List<IBeacon> beacons)
    {
        this.clickTrackingBeacons = beacons;
    }
}
