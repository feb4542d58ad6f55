/*
 * Builds tracking beacons for ads, ad breaks and video views, sends them, and records which have
 * been sent in static maps keyed by ad container and by video stream. Ad and ad-break beacons come
 * from the URL list for each beacon type, one Beacon per URL; video-view beacons come from
 * expanding a URI template with the current time. sendBeacons passes each beacon to
 * BeaconSendConsumer, the trackSent methods mark beacons sent and store them, and the addAndCheck
 * methods append more beacons to an existing entry and report whether all stored beacons are sent.
 * The trackers are plain HashMaps shared by all callers without locking, kept until clearTrackers.
 */
package com.veltavo.ads;

import com.veltavo.DiscoveryContainer;
import com.veltavo.api.service.BeaconFilter;
import com.veltavo.api.service.Logger;
import com.veltavo.models.enums.BeaconActionEnum;
import com.veltavo.models.enums.BeaconTypeEnum;
import com.veltavo.models.interfaces.api.IVideoStream;
import com.veltavo.models.interfaces.api.streams.IAd;
import com.veltavo.models.interfaces.api.streams.IAdBreak;
import com.veltavo.models.interfaces.api.streams.IAdContainer;
import com.veltavo.models.interfaces.api.streams.IBeacon;
import com.google.common.base.Strings;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class BeaconUtility {

    public static final int FIVE_MINUTES_IN_S = 300;
    public static final int MIN_STREAM_UPDATE_INTERVAL_S = 1;

    static final Logger LOG_SERVICE = DiscoveryContainer.getApiClient();
    /**
     * Sent-beacon history per ad container; an entry exists only after trackSentAdBeacons has run
     * for that container, which addAndCheckAdBeacons depends on.
     */
    private static final Map<IAdContainer, List<IBeacon>> AD_BEACON_TRACKER = new HashMap<>();
    private static final Map<IVideoStream, List<IBeacon>> VIDEO_STREAM_BEACON_TRACKER = new HashMap<>();
    /**
     * Key 1 maps to 0 and each other key maps to itself; this backing map is private and only read
     * through the view below.
     */
    private static final Map<Long, Integer> VIDEO_VIEW_TIMES = new HashMap<>();
    public static final Map<Long, Integer> VIDEO_VIEW_TIMELINE;

    static {
        VIDEO_VIEW_TIMES.put(1L, 0);
        VIDEO_VIEW_TIMES.put(5L, 5);
        VIDEO_VIEW_TIMES.put(10L, 10);
        VIDEO_VIEW_TIMES.put(15L, 15);
        VIDEO_VIEW_TIMES.put(30L, 30);
        VIDEO_VIEW_TIMES.put(60L, 60);
        VIDEO_VIEW_TIMES.put(120L, 120);
        VIDEO_VIEW_TIMES.put(180L, 180);
        VIDEO_VIEW_TIMELINE = Collections.unmodifiableMap(VIDEO_VIEW_TIMES);
    }

    /**
     * Resolved lazily from DiscoveryContainer on first use and cached; if resolution gives null,
     * it is tried again on the next call.
     */
    private static BeaconFilter BEACON_SERVICE;

    static BeaconFilter getBeaconService() {
        return BEACON_SERVICE != null ? BEACON_SERVICE : (BEACON_SERVICE = DiscoveryContainer.resolve(BeaconFilter.class));
    }

    public static List<IBeacon> getAdBreakBeacons(final IAdBreak adBreak, final BeaconTypeEnum beaconType) {
        // An ad break yields beacons only from its impression URLs, whatever beacon type is
        // passed.
        return Collections.unmodifiableList(BeaconUtility.createBeacons(adBreak, adBreak.getImpressionUrls(), beaconType));
    }

    public static List<IBeacon> getAdBeacons(final IAd ad, final BeaconTypeEnum beaconType) {
        // Each listed type reads its own URL list from the ad; any other type, such as VIDEO_VIEW
        // or AD_CLICK_TRACKING, gets an empty mutable list instead of a read-only one.
        switch (beaconType) {
            case AD_IMPRESSION:
                return Collections.unmodifiableList(createBeacons(ad, ad.getImpressionUrls(), beaconType));
            case AD_FIRST_QUARTILE:
                return Collections.unmodifiableList(createBeacons(ad, ad.getFirstQuartileUrls(), beaconType));
            case AD_MIDPOINT:
                return Collections.unmodifiableList(createBeacons(ad, ad.getMidpointUrls(), beaconType));
            case AD_THIRD_QUARTILE:
                return Collections.unmodifiableList(createBeacons(ad, ad.getThirdQuartileUrls(), beaconType));
            case AD_COMPLETE:
                return Collections.unmodifiableList(createBeacons(ad, ad.getCompletionUrls(), beaconType));
            case AD_CLICK_THROUGH:
                return Collections.unmodifiableList(createBeacons(ad, ad.getClickThroughUrl(), beaconType));
            default:
                return new ArrayList<>();
         }
    }

    private static List<IBeacon> createBeacons(final IAdContainer container, final List<String> trackingUrls, final BeaconTypeEnum beaconType) {
        // A null or empty URL list gives an empty list; otherwise each URL passes through
        // AdUrlFunction and becomes a Beacon for the container and type, collected into a new
        // ArrayList. Example: two impression URLs give two AD_IMPRESSION beacons in URL order.
        return trackingUrls != null && !trackingUrls.isEmpty() ? (List<IBeacon>) com.annimon.stream.Stream.of(trackingUrls).map(AdUrlFunction.getInstance()).map(AdBeaconFunction.create(container, beaconType)).collect(com.annimon.stream.Collectors.toCollection(BeaconListSupplier.getInstance())) : new ArrayList<>();
    }

    static String toHttps(final String urlString) {
        return urlString.replaceAll("^http:", "https:");
    }

    public static List<IBeacon> getVideoViewBeacons(IVideoStream videoStream, int time) {
        // The template's ct variable gets time, and init is 1 only when time is 0: time 0 gives
        // init=1, time 30 gives init=0. A null or empty template gives an empty URL and so no
        // beacons.
        final String videoViewUrl = !Strings.isNullOrEmpty(videoStream.getParameterizedVideoViewUrl())
                ? com.damnhandy.uri.template.UriTemplate.fromTemplate(videoStream.getParameterizedVideoViewUrl())
                    .set("ct", time)
                    .set("init", Math.floor(time) == 0 ? 1 : 0)
                    .expand()
                : "";
        final BeaconTypeEnum beaconType = BeaconTypeEnum.VIDEO_VIEW;

        // The expanded URL passes through VideoViewUrlFunction and becomes a single VIDEO_VIEW
        // beacon carrying time, collected into a new list.
        final List<IBeacon> videoBeacons = Strings.isNullOrEmpty(videoViewUrl)
                ? new ArrayList<IBeacon>()
                : (List<IBeacon>) com.annimon.stream.Stream.of(new String[]{videoViewUrl})
                    .map(VideoViewUrlFunction.getInstance())
                    .map(ViewTimeBeaconFunction.create(time, beaconType))
                    .collect(com.annimon.stream.Collectors.toCollection(VideoBeaconListSupplier.getInstance()));

        // An empty result is returned as a mutable list, a nonempty one as a read-only view.
        return videoBeacons.isEmpty() ? new ArrayList<IBeacon>() : Collections.unmodifiableList(videoBeacons);
    }

    /**
     * Marks every incoming beacon sent with action SENT, changing the beacon objects themselves,
     * and appends them to the container's history, creating it when absent. An empty incoming list
     * still creates the entry, so later addAndCheckAdBeacons calls for that container stop
     * returning false by default.
     */
    public static void trackSentAdBeacons(final IAdContainer container, final List<IBeacon> incomingBeaconList) {
        List<IBeacon> trackedBeaconList = AD_BEACON_TRACKER.get(container);
        if (trackedBeaconList == null) {
            trackedBeaconList = new ArrayList<>();
        }

        for (final IBeacon beacon : incomingBeaconList) {
            beacon.setIsSent(true);
            beacon.setAction(BeaconActionEnum.SENT);
            trackedBeaconList.add(beacon);
        }
        AD_BEACON_TRACKER.put(container, trackedBeaconList);
    }

    public static boolean addAndCheckAdBeacons(final IAdContainer container, final List<IBeacon> incomingBeaconList) {

        // Returns false when the container has no history yet; otherwise incoming beacons are
        // appended unchanged, so the result is true only if they were already marked sent.
        // Example: two sent beacons in history plus one unsent incoming beacon gives false, and
        // the unsent one stays stored.
        final List<IBeacon> trackedBeaconList = AD_BEACON_TRACKER.get(container);
        if (trackedBeaconList == null) {
            return false;
        }

        trackedBeaconList.addAll(incomingBeaconList);

        return com.annimon.stream.Stream.of(trackedBeaconList)
                .allMatch(AdSentBeaconPredicate.getInstance());
    }

    public static boolean addAndCheckVideoBeacons(final IVideoStream videoStream, final List<IBeacon> incomingBeaconList) {

        // Same rules as addAndCheckAdBeacons, applied to the history kept per video stream.
        final List<IBeacon> trackedBeaconList = VIDEO_STREAM_BEACON_TRACKER.get(videoStream);

        if (trackedBeaconList == null) {
            return false;
        }

        trackedBeaconList.addAll(incomingBeaconList);

        return com.annimon.stream.Stream.of(trackedBeaconList)
                .allMatch(VideoSentBeaconPredicate.getInstance());
    }

    public static void trackSentVideoBeacons(final IVideoStream videoStream, final List<IBeacon> incomingBeaconList) {
        // Same as trackSentAdBeacons, for the history kept per video stream.
        List<IBeacon> trackedBeaconList = VIDEO_STREAM_BEACON_TRACKER.get(videoStream);

        if (trackedBeaconList == null) {
            trackedBeaconList = new ArrayList<>();
        }

        for (final IBeacon beacon : incomingBeaconList) {
            beacon.setIsSent(true);
            beacon.setAction(BeaconActionEnum.SENT);
            trackedBeaconList.add(beacon);
        }
        VIDEO_STREAM_BEACON_TRACKER.put(videoStream, trackedBeaconList);
    }

    /**
     * Drops all history for ads and video streams; afterwards addAndCheck calls return false until
     * trackSent runs again for that key.
     */
    public static void clearTrackers() {
        AD_BEACON_TRACKER.clear();
        VIDEO_STREAM_BEACON_TRACKER.clear();
    }

    public static void sendBeacons(final List<IBeacon> beaconList) {

        // A null or empty list only logs at verbose level; nothing is sent.
        if (beaconList != null && !beaconList.isEmpty()) {
            com.annimon.stream.Stream.of(beaconList)
                    .forEach(BeaconSendConsumer.getInstance());
        } else {
            LOG_SERVICE.logVerbose("BeaconUtility.sendBeacon: No Beacons found! Verify Ad, Ad Break, VideoStream contains events");
        }
    }

    public static int getVideoViewTime(long ctTime) {

        // Returns the timeline value whose key equals ctTime exactly: ctTime 30 gives 30 and
        // ctTime 1 gives 0. A key not in the table leaves findFirst empty, and get then throws.
        return (Integer) com.annimon.stream.Stream.of(VIDEO_VIEW_TIMELINE.entrySet())
                .filter(EntryKeyPredicate.forEntryKey(ctTime))
                .map(EntryValueFunction.getInstance())
                .findFirst()
                    .get();
    }

    public static List<IBeacon> getClickBeacons(final IAd ad) {
        // Joins the ad's click-through beacon list and click-tracking beacon list, in that order,
        // into one new list.
        return (List<IBeacon>) com.annimon.stream.Stream.of(new List[]{ad.getClickThroughBeacon(), ad.getClickTrackingBeacons()})
                .flatMap(ListToStreamFunction.getInstance())
                .collect(com.annimon.stream.Collectors.toList());
    }
}
