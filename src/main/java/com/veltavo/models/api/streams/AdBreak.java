package com.veltavo.models.api.streams;

import com.annimon.stream.Collectors;
import com.annimon.stream.Stream;
import com.annimon.stream.function.ToDoubleFunction;
import com.veltavo.models.enums.AdPosition;
import com.veltavo.models.interfaces.api.streams.IAd;
import com.veltavo.models.interfaces.api.streams.IAdBreak;
import com.veltavo.models.interfaces.api.streams.IAdContainer;
import com.veltavo.models.interfaces.api.streams.IBeacon;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Ad break built from a parsed JSON map. Times and durations are in seconds, while stream
 * positions passed in are in milliseconds.
 */
public class AdBreak implements IAdBreak {
    protected AdBreak() {}
    
    //region JSON keys
    private static final String DURATION = "duration";
    private static final String TIME_OFFSET = "timeOffset";
    private static final String ADS = "ads";
    private static final String BREAK_ID = "breakId";
    private static final String FW_PARAMETERS = "fw_parameters";
    private static final String MIME_TYPE = "mimeType";
    private static final String EVENTS = "events";
    private static final String IMPRESSIONS = "impressions";
    private static final String POSITION = "position";
    private static final String BREAK_END = "breakEnd";
    private static final String CREATIVE = "creative";
    private static final String TYPE = "type";
    //endregion

    private List<IAd> ads;
    private Map<String, List<String>> events;
    private String breakId;
    private Double duration;
    private Double timeOffset;
    private Double breakEnd;
    private String position;
    private String creative;
    private String type;
    private boolean isActive;
    private List<String> impressionBeaconUrls;
    private List<IBeacon> impressionBeacons;

    private final Double MILLISECONDS_IN_SECOND = 1000.0;
    
    /**
     * Numbers must arrive as Double and text as String, or the casts throw ClassCastException. The
     * "ads" list must be present, because assembleAds iterates it without a null check.
     */
    public AdBreak(Map json) {
        json.get(ADS);
        ads = new ArrayList<>();
        events = (Map)json.get(EVENTS);
        breakId = (String)json.get(BREAK_ID);
        timeOffset = (Double)json.get(TIME_OFFSET);
        position = (String)json.get(POSITION);
        type = (String)json.get(TYPE);
        isActive = true;
        creative = (String)json.get(CREATIVE);

        //Sets the break end
        breakEnd = (Double)json.get(BREAK_END);
        // A breakEnd without a timeOffset throws NullPointerException on unboxing. The duration
        // computed here is always replaced by setAdBreakDuration below; only breakEnd itself is
        // kept.
        if (breakEnd != null)
            duration = breakEnd - timeOffset;

        // Must come after timeOffset is read, since each ad's start time adds it. Must also come
        // before setAdBreakDuration, which sums the ads built here.
        assembleAds((ArrayList<Map>)json.get(ADS));
        setAdBreakDuration(json);
    }
    
    @Override
    public String getBreakId() {
        return breakId;
    }
    
    @Override
    public List<IAd> getAds() {
        return ads;
    }
    
    @Override
    public double getStartTime() {
        // Unboxing throws NullPointerException when the JSON had no timeOffset or the protected
        // constructor was used.
        return timeOffset;
    }
    
    @Override
    public double getEndTime() {
        return timeOffset + duration;
    }
    
    @Override
    public double getDuration() {
        return duration;
    }

    @Override
    public void setDuration(Double duration) {
        this.duration = duration;
    }

    @Override
    public String getType() {
        return type;
    }

    @Override
    public AdPosition getPosition() {
        return AdPosition.fromValue(position);
    }

    @Override
    public Double getBreakEnd() {
        return this.breakEnd;
    }

    @Override
    public boolean isActive() {
        return isActive;
    }

    @Override
    public void setActive(boolean active) {
        isActive = active;
    }

    /**
     * Collects the beacon urls of all events whose key matches the given one.
     * @return the matching beacon urls, or an empty list if there are no events.
     */
    @Override
    @SuppressWarnings("unchecked")
    public List<String> getFilteredBeaconUrls(final String key){
        return getEvents() == null ? new ArrayList<String>(): Stream.of(getEvents().entrySet())
                .filter(event -> event.getKey().equals(key))
                .flatMap(event -> Stream.of(event.getValue()))
                .collect(Collectors.toCollection(ArrayList::new));
    }

    @Override
    public List<String> getImpressionUrls() {
        // Computed once from the "impressions" events; later changes to the events map are not
        // reflected.
        if (impressionBeaconUrls == null) {
            impressionBeaconUrls = getFilteredBeaconUrls(IMPRESSIONS);
        }

        return impressionBeaconUrls;
    }

    @Override
    public Map<String, List<String>> getEvents() {
        return events;
    }

    @Override
    public List<IBeacon> getImpressionBeacons() {
        return this.impressionBeacons;
    }

    @Override
    public void setImpressionBeacons(List<IBeacon> beacons) {
        this.impressionBeacons = beacons;
    }

    /**
     * Sets the ad break's duration looking for the attribute "duration" if there are no ads
     * if there are ads then the duration is the sum of the ads' durations
     * @param json
     */
    @SuppressWarnings("unchecked")
    private void setAdBreakDuration(final Map json) {
        // With no ads, the JSON "duration" must be present, or unboxing throws
        // NullPointerException.
        if (getAds() == null || getAds().isEmpty()){
            setDuration(((Double)json.get(DURATION)).doubleValue());
        } else {
            final ToDoubleFunction adDuration = o -> ((IAdContainer) o).getDuration();

            // Ad durations are summed, so ads of 15.0 and 30.0 give a 45.0 second break.
            setDuration(Stream.of(getAds()).mapToDouble(adDuration).sum());
        }
    }

    /**
     * Assembles the ads inside the break
     */
    @SuppressWarnings("unchecked")
    private void assembleAds(final List<Map> adsJson) {
        Ad ad;
        Double adStartTime = timeOffset;
        for (int i = 0; i < adsJson.size(); i++) {
            Map adJson = adsJson.get(i);
            Map adFwParameters = adJson.containsKey(FW_PARAMETERS) ? (Map)adJson.get(FW_PARAMETERS) : new HashMap();
            Map adEvents = adJson.containsKey(EVENTS) ? (Map)adJson.get(EVENTS) : new HashMap();

            ad = new Ad()
                .setMimeType((String)adJson.get(MIME_TYPE))
                .setDuration((Double)adJson.get(DURATION))
                .setIndexInAdBreak(i)
                .setStartTime(adStartTime)
                .setCreative((String)adJson.get(CREATIVE))
                .setFwParameters(adFwParameters)
                .setEvents(adEvents);

            ads.add(ad);
            adStartTime += (Double)adJson.get(DURATION);
        }
    }

    /**
     * NOTE: this method returns null if the stream position is not contained in this specific ad break.
     * @param streamPosition
     * @return One of the ads that is in that position, or null.
     */
    @Override
    public IAd getAdFromStreamPosition(long streamPosition) {
        // Milliseconds to seconds, so 120000 becomes 120.0.
        Double streamPositionSeconds = streamPosition / MILLISECONDS_IN_SECOND;
        //Only go through the ads if the steam's position is in the range of the ad break.
        if (streamPositionSeconds >= this.timeOffset && streamPositionSeconds < this.timeOffset + this.duration){
            // Ads are taken to play back to back from the break start. A break at 100 s with ads
            // of 15 and 30 s covers 100 to 115 and 115 to 145, so 120 s returns the second ad.
            // Each range includes its start and excludes its end.
            Double adTimeOffset = this.timeOffset;
            for (IAd ad : this.ads){
                if (streamPositionSeconds >= adTimeOffset && streamPositionSeconds < adTimeOffset + ad.getDuration()){
                    return ad; //We found the ad!
                } else {
                    adTimeOffset += ad.getDuration(); //No dice, go to the next ad. Adjust the time offset of the next ad.
                }
            }
        }
        return null; //We didn't find a matching ad for the given stream position.
    }

    public String getCreative() {
        return creative;
    }

    public void setCreative(String creative) {
        this.creative = creative;
    }

    /**
     * Gets the ad progress in an adBreak for a streamPosition
     * @param ad
     * @param streamPosition
     * @return The percentage progress of the ad in the specific stream position
     */
    @Override
    public int getAdProgressInAdBreakForStreamPosition(IAd ad, long streamPosition) {


        // Find which of the ads in the ad break it is
        int adIndex = this.getAds().indexOf(ad);
        double streamPositionSeconds = streamPosition / MILLISECONDS_IN_SECOND;

        //Calculate when the last ad is fully done.
        Double lastAdOffset = 0.0;
        // Sums the durations of the ads before this one. If the ad is not in the list, indexOf
        // gives -1, the loop does not run, and the offset is the break start.
        for (int i = 0; i < adIndex; i++) {
            lastAdOffset += this.getAds().get(i).getDuration();
        }
        lastAdOffset += timeOffset;

        // Truncated toward zero and not clamped. For a break at 100 s, a 15 s ad, then this 30 s
        // ad at 130000 ms: (130 - 115) / 30 * 100 = 50. Positions outside the ad give values below
        // 0 or above 100.
        return new Double((streamPositionSeconds - lastAdOffset) / ad.getDuration() * 100).intValue();
    }
}
