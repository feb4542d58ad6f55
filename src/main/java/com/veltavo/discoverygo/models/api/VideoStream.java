/*
 * Holds a stream's URLs, captions, cue points and vendor ad data, and parcels them for passing
 * between Android components. Ad breaks come from the vendorAttributes UpLynk preplay data through
 * getAdBreaks, which attaches beacons on first use. Every ad-break query and time conversion goes
 * through that method, so a missing vendor chain makes the stream behave as if it had no ads. The
 * conversions stop scanning early, so they rely on ad breaks being in ascending start order, with
 * times in seconds. getExpiryTimestamp parses and caches an expiry time taken from the stream
 * URL's hdnts token.
 */
package com.veltavo.discoverygo.models.api;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import com.annimon.stream.Stream;
import com.veltavo.ads.AdUtils;
import com.veltavo.ads.BeaconUtility;
import com.veltavo.discoverygo.models.api.streams.VendorAttributes;
import com.veltavo.discoverygo.util.CrashlyticsLogger;
import com.veltavo.discoverygo.util.DateTimeUtils;
import com.veltavo.models.enums.BeaconTypeEnum;
import com.veltavo.models.interfaces.api.IVideoStream;
import com.veltavo.models.interfaces.api.streams.IAd;
import com.veltavo.models.interfaces.api.streams.IAdBreak;
import com.google.common.base.Strings;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class VideoStream implements Parcelable, IVideoStream
{
    /**
     * Reads fields in the same order writeToParcel writes them. Expiry, the parameterized URL and
     * the beacon flag are not parcelled, so a restored instance recomputes them and sets up
     * beacons again.
     */
    protected VideoStream(Parcel in) {
        streamUrl = in.readString();
        ssdaiStreamUrl = in.readString();
        captions = new ArrayList<Caption>();
        in.readList(captions, Caption.class.getClassLoader());
        cuePoints = new ArrayList<Integer>();
        in.readList(cuePoints, Integer.class.getClassLoader());
        vendorAttributes = (VendorAttributes) in.readValue(VendorAttributes.class.getClassLoader());
    }

    public static final Parcelable.Creator<VideoStream> CREATOR = new Parcelable.Creator<VideoStream>() {
        @Override
        public VideoStream createFromParcel(Parcel in) {
            return new VideoStream(in);
        }

        @Override
        public VideoStream[] newArray(int size) {
            return new VideoStream[size];
        }
    };

    private String TAG = CrashlyticsLogger.getTag(getClass());

    private String streamUrl;
    private String ssdaiStreamUrl;
    private VendorAttributes vendorAttributes;
    private List<Caption> captions;
    private List<Integer> cuePoints;
    /**
     * Cached expiry in milliseconds; 0 means not yet parsed or not parseable, which makes
     * getExpiryTimestamp try again on the next call.
     */
    private transient long mExpiryTimestamp;
    /**
     * Equals 1000: multiplying by it turns seconds into milliseconds and dividing by it turns
     * milliseconds into seconds.
     */
    private final long MILLISECOND_TO_SECOND = TimeUnit.SECONDS.toMillis(1);
    private String parameterizedVideoViewUrl;
    /**
     * Keeps setupAdBeacons from attaching beacons more than once per instance.
     */
    private boolean isAdBeaconsInitialized = false;

    public VideoStream() {

    }

    public String getStreamUrl() {
        return streamUrl;
    }

    public String getSsdaiStreamUrl() {
        return ssdaiStreamUrl;
    }

    public VendorAttributes getVendorAttributes() {
        return vendorAttributes;
    }

    public List<IAdBreak> getAdBreaks() {
        try {
            // A NullPointerException anywhere here, from a null vendorAttributes, UpLynk or
            // preplay link or from inside beacon setup, is caught below and turned into an empty
            // list without beacons.
            List<IAdBreak> adBreaks = vendorAttributes.getUpLynk().getPreplay().getAdBreaks();
            setupAdBeacons(adBreaks);
            return adBreaks;
        } catch (NullPointerException ex) {
            return new ArrayList<>();
        }
    }

    /**
     * Adds impression, quartile, completion and click beacons to the ad breaks and their ads, once.
     * @param adBreaks the ad breaks of this stream
     */
    private void setupAdBeacons(List<IAdBreak> adBreaks) {
        if (adBreaks != null && !isAdBeaconsInitialized) {
            Stream.of(adBreaks).forEach(adBreak -> {
                // AdBreak Impression Beacons
                adBreak.setImpressionBeacons(BeaconUtility.getAdBreakBeacons(adBreak, BeaconTypeEnum.AD_BREAK_IMPRESSION));

                List<IAd> ads = adBreak.getAds();

                // Add AdBeacons to each IAd objects of a parent AdBreak
                Stream.of(ads).forEach(ad -> {
                    ad.setImpressionBeacons(BeaconUtility.getAdBeacons(ad, BeaconTypeEnum.AD_IMPRESSION));
                    ad.setFirstQuartileBeacons(BeaconUtility.getAdBeacons(ad, BeaconTypeEnum.AD_FIRST_QUARTILE));
                    ad.setMidpointBeacons(BeaconUtility.getAdBeacons(ad, BeaconTypeEnum.AD_MIDPOINT));
                    ad.setThirdQuartileBeacons(BeaconUtility.getAdBeacons(ad, BeaconTypeEnum.AD_THIRD_QUARTILE));
                    ad.setCompletionBeacons(BeaconUtility.getAdBeacons(ad, BeaconTypeEnum.AD_COMPLETE));
                    ad.setClickThroughBeacon(BeaconUtility.getAdBeacons(ad, BeaconTypeEnum.AD_CLICK_THROUGH));
                    ad.setClickTrackingBeacons(BeaconUtility.getAdBeacons(ad, BeaconTypeEnum.AD_CLICK_TRACKING));
                });
            });

            // Set only after every break has been processed; if setup throws partway, the flag
            // stays false and the next getAdBreaks call tries again.
            isAdBeaconsInitialized = true;
        }
    }

    @Override
    public List<String> getVideoViewBeaconUrl() {
        // Unlike getAdBreaks, a null link in the vendor chain here throws NullPointerException to
        // the caller.
        if (vendorAttributes.getUpLynk().getPreplay().getVideoViewUrl() != null) {
            return vendorAttributes.getUpLynk().getPreplay().getVideoViewUrl();
        } else {
            return new ArrayList<>();
        }
    }

    @Override
    public String getParameterizedVideoViewUrl() {
        // Built once from the first video-view URL and then cached; "base?a=1" becomes
        // "base?a=1&ct={ct}&init={init}", with the placeholders appended literally and not
        // substituted here.
        if (Strings.isNullOrEmpty(parameterizedVideoViewUrl)
                && !getVideoViewBeaconUrl().isEmpty()) {
            parameterizedVideoViewUrl = getVideoViewBeaconUrl().get(0) + "&ct={ct}&init={init}";
        }

        return parameterizedVideoViewUrl;
    }

    @Override
    public String getSessionId() {
        return vendorAttributes.getUpLynk().getPreplay().getSessionId();
    }

    @Override
    public boolean hasPreRoll() {
        // Like the other has* checks, this calls getAdBreaks, so the first query can trigger
        // beacon setup.
        return Stream.of(getAdBreaks()).anyMatch(AdUtils::isPrerollBreak);
    }

    @Override
    public boolean hasPostRoll() {
        return Stream.of(getAdBreaks()).anyMatch(AdUtils::isPostrollBreak);
    }

    /**
     * Returns the first caption with a matching file type, or null; iterating a captions list that
     * was never set throws NullPointerException.
     */
    public Caption getCaptionByType(Caption.CaptionFileType fileType){
        Caption captionToReturn = null;

        for(Caption caption: captions){
            if(fileType.equals(caption.getFileType())){
                captionToReturn = caption;
                break;
            }
        }
        return captionToReturn;
    }

    public List<Caption> getCaptions() {
        return captions;
    }

    public List<Integer> getCuePoints() {
        // Created lazily so callers always get a list, even when nothing was deserialized.
        if (cuePoints == null) {
            cuePoints = new ArrayList<>();
        }
        return cuePoints;
    }

    /**
     * An out-of-range index, including any index when there are no ad breaks, is logged as a
     * warning instead of being thrown.
     */
    public void setAdBreakToInactive(int index) {
        try{
            getAdBreaks().get(index).setActive(false);
        } catch(IndexOutOfBoundsException ex) {
            CrashlyticsLogger.logWarning(String.format("Error accessing AdBreak with given index: %d", index));
        }
    }

    public void setSsdaiStreamUrl(String url) {
        ssdaiStreamUrl = url;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(streamUrl);
        dest.writeString(ssdaiStreamUrl);
        dest.writeList(captions);
        dest.writeList(cuePoints);
        dest.writeValue(vendorAttributes);
    }

    public long getExpiryTimestamp() {

        // Parses only while nothing is cached, so a valid expiry is computed once per instance.
        if (mExpiryTimestamp == 0 && streamUrl != null && !streamUrl.isEmpty()) {
            Uri uri = Uri.parse(streamUrl);
            if (uri == null) return mExpiryTimestamp;

            // The hdnts value is a "~"-separated list; for "st=100~exp=1000~acl=x" the exp field
            // gives (1000 - 30) * 1000 = 970000 ms, so the stream is treated as expired 30 seconds
            // early.
            String hdnts = uri.getQueryParameter("hdnts");
            if (hdnts == null || hdnts.trim().isEmpty()) return mExpiryTimestamp;

            try {
                String[] tokens = hdnts.split("~");
                if (tokens.length > 0) {
                    for (String token : tokens) {
                        if (token != null && token.trim().toLowerCase().startsWith("exp=")) {
                            mExpiryTimestamp = Long.parseLong(token.trim().toLowerCase().replace("exp=", ""));
                            mExpiryTimestamp -= 30;
                            mExpiryTimestamp *= MILLISECOND_TO_SECOND;
                            break;
                        }
                    }
                }
            } catch (Exception ex) {

                // A non-numeric exp value resets the cache to 0; a token with no exp field also
                // leaves it at 0.
                mExpiryTimestamp = 0;
            }
        }

        return mExpiryTimestamp;
    }

    /**
     * streamPosition is in milliseconds and is compared in seconds; with breaks starting at 0 and
     * 300 s, a position of 400000 ms makes the break at 300 the candidate, and any position of 0
     * or less returns null.
     */
    public IAdBreak getLastActiveAdBreak(long streamPosition) {
        long streamPositionSeconds = DateTimeUtils.millisToSeconds(streamPosition);
        IAdBreak lastAdBreak = null;

        if (streamPosition > 0) {
            for (IAdBreak adBreak : getAdBreaks()) {
                //Test if streamPosition is past adBreak start time, if not then break
                if (!isCandidateAdBreak(streamPositionSeconds, adBreak)) break;

                lastAdBreak = adBreak;
            }

            // Only the latest break already passed is considered; if it is inactive or has no
            // duration, earlier breaks are not used instead.
            if (shouldSetLastAdBreakToCandidate(lastAdBreak)) return lastAdBreak;
        }

        return null;
    }

    private boolean isCandidateAdBreak(long streamPositionSeconds, IAdBreak candidateAdBreak) {
        return streamPositionSeconds > candidateAdBreak.getStartTime();
    }

    private boolean shouldSetLastAdBreakToCandidate(IAdBreak lastAdBreak) {
        return lastAdBreak != null && lastAdBreak.isActive() && lastAdBreak.getDuration() > 0;
    }

    /**
     * Subtracts the durations of breaks already passed and the time elapsed in the current break:
     * with breaks [0,30] and [100,130], each 30 s long, stream time 115 subtracts 30 + 15 to give
     * content time 70.
     */
    public Double convertStreamTimeToContentTime(Double streamTime) {
        Double adDuration = 0d;

        for (IAdBreak adBreak : getAdBreaks()) {
            if (streamTime >= adBreak.getEndTime()) {
                adDuration += adBreak.getDuration();
                continue;
            } else if (streamTime > adBreak.getStartTime() && streamTime < adBreak.getEndTime()) {
                adDuration += (streamTime - adBreak.getStartTime());
            }

            break;
        }

        return streamTime - adDuration;
    }

    public Double convertStreamTimeToContentTimeInMs(Double ms) {
        // Division of a Double keeps fractions, so sub-second precision survives the round trip.
        return convertStreamTimeToContentTime(ms / MILLISECOND_TO_SECOND) * MILLISECOND_TO_SECOND;
    }

    public long convertStreamTimeToContentTime(Long streamTime) {
        return convertStreamTimeToContentTime(streamTime.doubleValue()).longValue();
    }

    public long convertStreamTimeToContentTimeInMs(Long ms) {
        // Long division truncates to whole seconds, so 65500 ms is converted as 65 s and the
        // result is a multiple of 1000.
        return convertStreamTimeToContentTime(ms / MILLISECOND_TO_SECOND) * MILLISECOND_TO_SECOND;
    }

    /**
     * Compares against the time as it grows, so later breaks are tested against the shifted value:
     * with breaks at 0 and 100, each 30 s long, content 70 becomes 100 and stays there because 100
     * is not greater than 100, and content 0 maps to 0, the start of a pre-roll.
     */
    public Double convertContentTimeToStreamTime(Double contentTime) {

        for (IAdBreak adBreak : getAdBreaks()) {
            if (contentTime > adBreak.getStartTime()) {
                contentTime += adBreak.getDuration();
            }
        }

        return contentTime;
    }

    public long convertContentTimeToStreamTimeInMs(Long ms) {
        // As with the Long stream-to-content variant, the input is truncated to whole seconds
        // before conversion.
        return convertContentTimeToStreamTime(ms / MILLISECOND_TO_SECOND) * MILLISECOND_TO_SECOND;
    }

    public long convertContentTimeToStreamTime(Long contentTime) {
        return convertContentTimeToStreamTime(contentTime.doubleValue()).longValue();
    }

    /**
     * Both ends are inclusive; breaks ending before the time are skipped, and the first break that
     * has not yet ended decides the answer.
     */
    public boolean isWithinAdBreak(Double time) {

        for (IAdBreak adBreak : getAdBreaks()) {
            if (time > adBreak.getEndTime()) {
                continue;
            } else if (time >= adBreak.getStartTime() && time <= adBreak.getEndTime()) {
                return true;
            }

            break;
        }

        return false;
    }

    /**
     * Compares the given value directly with each break's start and end, exactly as
     * isWithinAdBreak does, with no conversion between content and stream time.
     */
    public boolean isContentTimeWithinAdBreak(Double contentTime) {

        for (IAdBreak adBreak : getAdBreaks()) {
            double contentTimeValue = contentTime;
            double adBreakEnd = adBreak.getEndTime();
            if (contentTime > adBreak.getEndTime()) {
                continue;
            } else if (contentTime >= adBreak.getStartTime() && contentTime <= adBreak.getEndTime()) {
                return true;
            }

            break;
        }

        return false;
    }

    @Override
    public boolean hasEmptyAdBreak() {
        return Stream.of(getAdBreaks()).anyMatch(AdUtils::isEmptyAdBreak);
    }

    @Override
    public boolean hasEmptyPreRollAdBreak() {
        return Stream.of(getAdBreaks()).anyMatch(AdUtils::isEmptyPrerollBreak);
    }

    @Override
    public boolean hasEmptyPostRollAdBreak() {
        return Stream.of(getAdBreaks()).anyMatch(AdUtils::isEmptyPostrollBreak);
    }
}
