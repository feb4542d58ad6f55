/*
 * A static facade: every member is static, and the private constructor prevents instances. Each
 * vendor keeps its own lazily created static state: the event manager, which is built on first
 * request and dropped on release; the Conviva client, session key and player state manager; one
 * Moat tracker; and one Nielsen AppSdk. Conviva session and state calls do nothing until
 * initConvivaClient and createConvivaSession have run. Events built by the factory methods carry
 * the user id and go only to CrashlyticsLogger.logDebug2.
 */
package com.veltavo.discoverygo.tracking;

import android.content.Context;
import android.net.Uri;
import android.view.View;

import com.appboy.Appboy;
import com.appboy.models.outgoing.AppboyProperties;
import com.conviva.api.Client;
import com.conviva.api.player.PlayerStateManager;
import com.moat.analytics.mobile.dsy.MoatFactory;
import com.moat.analytics.mobile.dsy.ReactiveVideoTracker;
import com.moat.analytics.mobile.dsy.ReactiveVideoTrackerPlugin;
import com.nielsen.app.sdk.AppSdk;
import com.veltavo.DiscoveryContainer;
import com.veltavo.analytics.EventManager;
import com.veltavo.desgo.R;
import com.veltavo.discoverygo.DiscoveryApplication;
import com.veltavo.discoverygo.auth.AppPreferences;
import com.veltavo.discoverygo.models.api.Category;
import com.veltavo.discoverygo.models.api.Genre;
import com.veltavo.discoverygo.models.api.LiveStream;
import com.veltavo.discoverygo.models.api.Video;
import com.veltavo.discoverygo.models.api.VideoStream;
import com.veltavo.discoverygo.models.api.interfaces.IVideoContentModel;
import com.veltavo.discoverygo.models.vendor.MoatAdContainer;
import com.veltavo.discoverygo.models.views.videoplayer.IVideoPlayerViewModel;
import com.veltavo.discoverygo.util.CrashlyticsLogger;
import com.veltavo.events.model.AppInfo;
import com.veltavo.events.model.ClientAttributes;
import com.veltavo.events.upload.EventUploader;
import com.veltavo.models.api.EventConfiguration;
import com.veltavo.models.enums.TypeEnum;
import com.veltavo.models.interfaces.api.streams.IAdBreak;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * One front for the analytics the app sends: the Discovery event queue, Braze, comScore, Conviva,
 * Moat and Nielsen. Kochava has no SDK in this build, so its calls record nothing.
 */
public final class MediaAnalytics {
    /** Upload interval of the Discovery event queue, in seconds, from settings. */
    public static int mDiscoveryEventsInterval = EventManager.DEFAULT_TIMER_INTERVAL_IN_S;
    /** Interval of the playback progress events, in seconds, from settings. */
    public static int mDiscoveryEventsVideoPlaybackInterval;

    /**
     * Set by initialize and never cleared, not even when the event manager is released.
     */
    private static boolean sInitialized;
    /**
     * Shared by every screen until releaseDiscoveryEventTracker clears it, and touched only inside
     * the two synchronized methods.
     */
    private static EventManager sEventManager;
    private static Client sConvivaClient;
    private static PlayerStateManager sPlayerStateManager;
    /**
     * Client.NO_SESSION_KEY means no session is open. Each Conviva call checks this value before
     * using the client, and cleanup resets the key to it.
     */
    private static int sConvivaSessionKey = Client.NO_SESSION_KEY;
    /**
     * At most one Moat tracker exists, replaced by each startMoatVideoTracking call.
     */
    private static ReactiveVideoTracker sMoatTracker;
    /**
     * Created on first use by nielsen(), and never cleared.
     */
    private static AppSdk sNielsen;

    private MediaAnalytics() {
    }

    /**
     * A mutable event with a name, a value map and the context used to resolve resource-string
     * keys. The factory methods fill it, and sendAnalyticsEvent reads the name and the map.
     */
    public static class AnalyticsEvent {
        public Context context;
        public String eventName;
        public HashMap<String, Object> eventInfo;

        public static AnalyticsEvent createScreenEvent(Context context, String eventName) {
            AnalyticsEvent event = new AnalyticsEvent();
            event.context = context;
            event.eventName = eventName;
            // Each map starts with the user id under the analytics_dlv_user_id resource string, so
            // every factory-made event carries it.
            event.eventInfo = buildEventInfo(context, new HashMap<String, Object>());
            return event;
        }

        public static AnalyticsEvent createNavigationEvent(Context context, String navigationPath, String pageName) {
            // eventName is always "navigation", and the path and page name are added after the
            // user id.
            AnalyticsEvent event = createScreenEvent(context, "navigation");
            event.eventInfo.put("navigationPath", navigationPath);
            event.eventInfo.put("pageName", pageName);
            return event;
        }

        /**
         * Adds the user id to the given map and returns that same map, not a copy. The caller's
         * map therefore changes, and a later put of the same key replaces the id.
         */
        public static HashMap<String, Object> buildEventInfo(Context context, HashMap<String, Object> info) {
            info.put(context.getString(R.string.analytics_dlv_user_id), getUserId(context));
            return info;
        }

        /**
         * addDefaultInfo and addCommonProperties do exactly what buildEventInfo does.
         */
        public static HashMap<String, Object> addDefaultInfo(Context context, HashMap<String, Object> info) {
            return buildEventInfo(context, info);
        }

        public static HashMap<String, Object> addCommonProperties(Context context, HashMap<String, Object> info) {
            return buildEventInfo(context, info);
        }
    }

    /**
     * A plain holder whose two strings sendErrorEvent copies under "errorType" and "errorContext".
     * Null fields are stored as null values.
     */
    public static class ErrorInfo {
        public String errorType;
        public String errorContext;
    }

    // -- setup

    public static void initialize(Context context) {
        // sInitialized is set only after the event manager is built, so an exception during the
        // build leaves it false.
        getDiscoveryEventTracker(context);
        sInitialized = true;
    }

    public static boolean isInitialized() {
        return sInitialized;
    }

    public static void initComScore(Context context) {
        // ComScoreTracker.getInstance() is shared, so this init applies to every later comScore
        // call. The play methods call it only when no streaming tag exists yet.
        ComScoreTracker.getInstance().init(context, context.getString(R.string.app_name));
    }

    // -- Discovery events

    public static synchronized EventManager getDiscoveryEventTracker(Context context) {
        // A synchronized lazy build, so concurrent callers get the same manager. The advertising
        // id is read from DiscoveryApplication at this moment, so a manager built before the id
        // arrives keeps whatever the field held then.
        if (sEventManager == null) {
            ClientAttributes client = new ClientAttributes();
            client.setAdvertisingId(DiscoveryApplication.getInstance().adDeviceId);
            AppInfo app = new AppInfo();
            app.name = context.getString(R.string.app_name);
            app.version = DiscoveryApplication.getAppVersionName(context);
            app.buildNumber = String.valueOf(DiscoveryApplication.getAppVersionCode(context));
            // Both intervals are read only here, so a change to mDiscoveryEventsInterval or
            // mDiscoveryEventsVideoPlaybackInterval affects only managers built after the next
            // release.
            sEventManager = new EventManager(new EventConfiguration(mDiscoveryEventsInterval, mDiscoveryEventsVideoPlaybackInterval), client, app, DiscoveryContainer.resolve(EventUploader.class));
        }
        return sEventManager;
    }

    /**
     * getEventManager and getEventTracker are other names for getDiscoveryEventTracker, and like
     * it they may create the manager.
     */
    public static EventManager getEventManager(Context context) {
        return getDiscoveryEventTracker(context);
    }

    public static EventManager getEventTracker(Context context) {
        return getDiscoveryEventTracker(context);
    }

    /**
     * Called on every pause: the next screen gets a new manager. One that still holds queued events
     * keeps its timer, which sends them at the configured interval and stops once they are sent.
     */
    public static synchronized void releaseDiscoveryEventTracker() {
        if (sEventManager != null) {
            if (sEventManager.eventsQueue.size() == 0) {
                sEventManager.stopTimer();
            }
            sEventManager = null;
        }
    }

    // -- data layer

    public static void sendAnalyticsEvent(AnalyticsEvent event) {
        // Events go only to the debug log as "analytics <name> <map>", with the map in
        // HashMap.toString form such as {pageName=home}.
        CrashlyticsLogger.logDebug2(String.format("analytics %s %s", event.eventName, event.eventInfo));
    }

    public static void trackEvent(AnalyticsEvent event) {
        sendAnalyticsEvent(event);
    }

    public static void pushDataLayerEvent(Context context, String eventName, HashMap<String, Object> values) {
        AnalyticsEvent event = AnalyticsEvent.createScreenEvent(context, eventName);
        // putAll runs after the user id is added, so a value under the same key in values replaces
        // the id. values must not be null.
        event.eventInfo.putAll(values);
        sendAnalyticsEvent(event);
    }

    /**
     * Another name for pushDataLayerEvent.
     */
    public static void trackAction(Context context, String eventName, HashMap<String, Object> values) {
        pushDataLayerEvent(context, eventName, values);
    }

    /**
     * Sends an event that carries nothing but its name and the user id.
     */
    public static void sendDataLayerEvent(Context context, String eventName) {
        sendAnalyticsEvent(AnalyticsEvent.createScreenEvent(context, eventName));
    }

    /**
     * Behaves the same as sendShowViewEvent.
     */
    public static void sendDataLayerEvent(Context context, String pageName, String screenType, Object show) {
        sendShowViewEvent(context, pageName, screenType, show);
    }

    /**
     * show is the show's name or the Show itself, or null when the page is not a show's.
     */
    public static void sendShowViewEvent(Context context, String pageName, String screenType, Object show) {
        AnalyticsEvent event = AnalyticsEvent.createScreenEvent(context, "pageView");
        event.eventInfo.put("pageName", pageName);
        event.eventInfo.put("screenType", screenType);
        if (show != null) {
            // A Show contributes its name, and any other object its toString(), so a String passes
            // through unchanged.
            event.eventInfo.put(context.getString(R.string.analytics_dlv_video_show_name),
                    show instanceof com.veltavo.discoverygo.models.api.Show ? ((com.veltavo.discoverygo.models.api.Show) show).getName() : show.toString());
        }
        sendAnalyticsEvent(event);
    }

    public static void sendErrorEvent(Context context, ErrorInfo info) {
        AnalyticsEvent event = AnalyticsEvent.createScreenEvent(context, "error");
        event.eventInfo.put("errorType", info.errorType);
        event.eventInfo.put("errorContext", info.errorContext);
        sendAnalyticsEvent(event);
    }

    public static void sendVideoEvent(Context context, String eventName, Video video, VideoStream videoStream, long position,
                                      boolean isAutoPlayed, boolean isContinuousPlay) {
        AnalyticsEvent event = AnalyticsEvent.createScreenEvent(context, eventName);
        // video must not be null. videoStream may be null, in which case getSegment returns 1.
        event.eventInfo.put(context.getString(R.string.analytics_dlv_video_id), video.getId());
        event.eventInfo.put(context.getString(R.string.analytics_dlv_video_title), video.getName());
        // position is in milliseconds, and dividing by 1000 floors it to whole seconds. For
        // example, 599999 ms becomes 599 s, which is still before a break at 600 s.
        event.eventInfo.put(context.getString(R.string.analytics_dlv_segment), getSegment(videoStream, position / 1000L));
        event.eventInfo.put("autoPlay", isAutoPlayed);
        event.eventInfo.put("continuousPlay", isContinuousPlay);
        sendAnalyticsEvent(event);
    }

    public static void sendLiveEvent(Context context, String eventName, LiveStream liveStream, boolean isAutoPlayed) {
        AnalyticsEvent event = AnalyticsEvent.createScreenEvent(context, eventName);
        // Live events carry no video id. The title is the network code lowercased plus "-live",
        // e.g. "XYZ" gives "xyz-live".
        event.eventInfo.put(context.getString(R.string.analytics_dlv_video_title), liveStream.getPrimaryNetworkCode().toLowerCase() + "-live");
        event.eventInfo.put("autoPlay", isAutoPlayed);
        sendAnalyticsEvent(event);
    }

    public static void trackCampaignLink(Context context, Uri uri) {
        AnalyticsEvent event = AnalyticsEvent.createScreenEvent(context, "campaign");
        // String.valueOf turns a null Uri into the text "null" instead of throwing.
        event.eventInfo.put(context.getString(R.string.analytics_dlv_target_url), String.valueOf(uri));
        sendAnalyticsEvent(event);
    }

    public static void trackPlaybackStarted() {
        // Only Conviva hears of this, and only while a player state manager exists.
        setPlayerPlaying();
    }

    public static String getUserId(Context context) {
        // The analytics user id is the device id stored in AppPreferences.
        return AppPreferences.getDeviceId(context);
    }

    public static String getVideoTypeName(Context context, TypeEnum type) {
        // context is not used. A null type gives null, and any other type gives its toString() in
        // lower case.
        return type != null ? type.toString().toLowerCase() : null;
    }

    /**
     * The content segment at this many seconds: 1 before the first mid-roll, then one more after
     * each ad break that has started.
     */
    public static int getSegment(VideoStream videoStream, long seconds) {
        // Worked example: with breaks starting at 0, 600 and 1200 s and seconds 900, the result is
        // 2. The 0 s pre-roll fails the > 0 test, and only the 600 s break has started. At 1200 s
        // the result would be 3.
        int segment = 1;
        if (videoStream != null && videoStream.getAdBreaks() != null) {
            for (IAdBreak adBreak : videoStream.getAdBreaks()) {
                if (adBreak.getStartTime() > 0 && adBreak.getStartTime() <= seconds) {
                    segment++;
                }
            }
        }
        return segment;
    }

    public static String join(List<Category> categories, String separator) {
        List<String> names = new ArrayList<>();
        // A null list gives an empty string, and a null name inside the list is joined as the text
        // "null".
        if (categories != null) {
            for (Category category : categories) {
                names.add(category.getName());
            }
        }
        return android.text.TextUtils.join(separator, names);
    }

    /**
     * For example, genres Science and Nature with ", " give "Science, Nature", and
     * joinLowerCaseNames then gives "science, nature".
     */
    public static String joinNames(List<Genre> genres, String separator) {
        List<String> names = new ArrayList<>();
        if (genres != null) {
            for (Genre genre : genres) {
                names.add(genre.getName());
            }
        }
        return android.text.TextUtils.join(separator, names);
    }

    public static String joinLowerCaseNames(List<Genre> genres, String separator) {
        return joinNames(genres, separator).toLowerCase();
    }

    // -- Braze

    public static void logBrazeEvent(String eventName, HashMap<String, String> properties, Context context) {
        AppboyProperties appboyProperties = new AppboyProperties();
        // Each string pair is copied into an AppboyProperties. properties must not be null, since
        // entrySet() is called on it.
        for (Map.Entry<String, String> entry : properties.entrySet()) {
            appboyProperties.addProperty(entry.getKey(), entry.getValue());
        }
        Appboy.getInstance(context).logCustomEvent(eventName, appboyProperties);
    }

    public static void setBrazeStringAttribute(Context context, String key, String value) {
        Appboy.getInstance(context).getCurrentUser().setCustomUserAttribute(key, value);
    }

    public static void setBrazeBooleanAttribute(Context context, String key, Boolean value) {
        // value is unboxed, so a null Boolean throws NullPointerException.
        Appboy.getInstance(context).getCurrentUser().setCustomUserAttribute(key, value.booleanValue());
    }

    public static void setBrazeAttributeArray(Context context, String key, String[] values) {
        Appboy.getInstance(context).getCurrentUser().setCustomAttributeArray(key, values);
    }

    public static void addBrazeAttributeArrayValue(Context context, String key, String value) {
        Appboy.getInstance(context).getCurrentUser().addToCustomAttributeArray(key, value);
    }

    public static void incrementBrazeAttribute(Context context, String key) {
        Appboy.getInstance(context).getCurrentUser().incrementCustomUserAttribute(key);
    }

    // -- comScore

    public static void playComScoreContent(Context context, IVideoContentModel content) {
        // The comScore tracker is initialised on the first play, while it has no streaming tag
        // yet.
        if (ComScoreTracker.getInstance().mStreamingTag == null) {
            initComScore(context);
        }
        HashMap<String, String> metadata = new HashMap<>();
        // Only the content id is sent, under the key ns_st_ci.
        metadata.put("ns_st_ci", content.getId());
        ComScoreTracker.getInstance().mStreamingTag.playVideoContentPart(metadata);
    }

    public static void playComScoreAd(Context context, Video video) {
        if (ComScoreTracker.getInstance().mStreamingTag == null) {
            initComScore(context);
        }
        // video is not used, and each call reports one ad part.
        ComScoreTracker.getInstance().mStreamingTag.playVideoAdvertisement();
    }

    public static void stopComScoreSession() {
        ComScoreTracker.getInstance().stop();
    }

    // -- Conviva

    public static synchronized void initConvivaClient(Context context) {
        // The client is created once and reused until releaseConvivaClient. The contexts passed on
        // later calls are ignored.
        if (sConvivaClient == null) {
            sConvivaClient = new Client(context, "YOUR_CONVIVA_CUSTOMER_KEY");
        }
    }

    public static synchronized void createConvivaSession(Context context, IVideoContentModel content, VideoStream videoStream,
                                                         IVideoPlayerViewModel viewModel) {
        initConvivaClient(context);
        // Any earlier session is cleaned up first, so at most one session key is open at a time.
        cleanupConvivaSession();
        HashMap<String, String> metadata = new HashMap<>();
        metadata.put("assetName", content.getId());
        // streamUrl is null when there is no stream yet.
        metadata.put("streamUrl", videoStream != null ? videoStream.getStreamUrl() : null);
        metadata.put("autoPlay", String.valueOf(viewModel.isAutoPlayed()));
        sConvivaSessionKey = sConvivaClient.createSession(metadata);
        // This client's manager becomes the target of every later player state call until
        // releasePlayerStateManager runs.
        sPlayerStateManager = sConvivaClient.getPlayerStateManager();
        sConvivaClient.attachPlayer(sConvivaSessionKey, sPlayerStateManager);
    }

    public static synchronized PlayerStateManager getPlayerStateManager() {
        return sPlayerStateManager;
    }

    public static synchronized void releasePlayerStateManager() {
        // The manager goes back to the client only when both exist, and the field is cleared in
        // any case.
        if (sConvivaClient != null && sPlayerStateManager != null) {
            sConvivaClient.releasePlayerStateManager(sPlayerStateManager);
        }
        sPlayerStateManager = null;
    }

    public static synchronized void cleanupConvivaSession() {
        if (sConvivaClient != null && sConvivaSessionKey != Client.NO_SESSION_KEY) {
            sConvivaClient.cleanupSession(sConvivaSessionKey);
        }
        sConvivaSessionKey = Client.NO_SESSION_KEY;
    }

    public static synchronized void releaseConvivaClient() {
        // After this, the session and ad calls find no client and do nothing until
        // initConvivaClient runs again.
        if (sConvivaClient != null) {
            sConvivaClient.release();
            sConvivaClient = null;
        }
    }

    public static synchronized void startConvivaAd(String adType) {
        // adType is not used, and the ad start is reported on the current session.
        if (sConvivaClient != null && sConvivaSessionKey != Client.NO_SESSION_KEY) {
            sConvivaClient.adStart(sConvivaSessionKey);
        }
    }

    public static synchronized void endConvivaAd() {
        if (sConvivaClient != null && sConvivaSessionKey != Client.NO_SESSION_KEY) {
            sConvivaClient.adEnd(sConvivaSessionKey);
        }
    }

    public static synchronized void reportConvivaError(String message) {
        if (sConvivaClient != null && sConvivaSessionKey != Client.NO_SESSION_KEY) {
            // Every error is reported with FATAL severity.
            sConvivaClient.reportError(sConvivaSessionKey, message, Client.ErrorSeverity.FATAL);
        }
    }

    public static synchronized void setConvivaSeekStart(long position) {
        if (sPlayerStateManager != null) {
            // position is narrowed to int, so values above Integer.MAX_VALUE wrap around.
            sPlayerStateManager.setPlayerSeekStart((int) position);
        }
    }

    public static synchronized void setPlayerPlaying() {
        if (sPlayerStateManager != null) {
            sPlayerStateManager.setPlayerState(PlayerStateManager.PlayerState.PLAYING);
        }
    }

    public static synchronized void setPlayerPaused() {
        if (sPlayerStateManager != null) {
            sPlayerStateManager.setPlayerState(PlayerStateManager.PlayerState.PAUSED);
        }
    }

    /**
     * playbackState is ExoPlayer's: 2 buffering, 3 ready, 4 ended.
     */
    public static synchronized void updateConvivaPlayerState(Context context, boolean playWhenReady, int playbackState, boolean isAdPlaying) {
        // While an ad plays, the content state is left unchanged, and nothing happens before
        // createConvivaSession.
        if (sPlayerStateManager == null || isAdPlaying) {
            return;
        }
        // Ready maps to playing or paused according to playWhenReady. Any other state, such as
        // idle, leaves the Conviva state as it was.
        if (playbackState == com.google.android.exoplayer2.Player.STATE_BUFFERING) {
            sPlayerStateManager.setPlayerState(PlayerStateManager.PlayerState.BUFFERING);
        } else if (playbackState == com.google.android.exoplayer2.Player.STATE_READY) {
            sPlayerStateManager.setPlayerState(playWhenReady ? PlayerStateManager.PlayerState.PLAYING : PlayerStateManager.PlayerState.PAUSED);
        } else if (playbackState == com.google.android.exoplayer2.Player.STATE_ENDED) {
            sPlayerStateManager.setPlayerState(PlayerStateManager.PlayerState.STOPPED);
        }
    }

    public static void sendAdPodStart(Context context, int duration, String position, int podIndex) {
        // context is not used. Both pod methods go through sendConvivaPodEvent, which does nothing
        // without an open session.
        sendConvivaPodEvent("Conviva.PodStart", duration, position, podIndex);
    }

    public static void sendAdPodEnd(Context context, int duration, String position, int podIndex) {
        sendConvivaPodEvent("Conviva.PodEnd", duration, position, podIndex);
    }

    private static synchronized void sendConvivaPodEvent(String name, int duration, String position, int podIndex) {
        if (sConvivaClient == null || sConvivaSessionKey == Client.NO_SESSION_KEY) {
            return;
        }
        HashMap<String, Object> attributes = new HashMap<>();
        // Numbers are sent as strings, e.g. a duration of 30 and an index of 2 become "30" and
        // "2".
        attributes.put("podDuration", String.valueOf(duration));
        attributes.put("podPosition", position);
        attributes.put("podIndex", String.valueOf(podIndex));
        sConvivaClient.sendCustomEvent(sConvivaSessionKey, name, attributes);
    }

    // -- Moat

    public static synchronized void startMoatVideoTracking(Context context, View view, HashMap<String, String> adIds, int durationMs) {
        // Any earlier tracker is stopped before a new one is made for this view, so only one ad is
        // tracked at a time.
        stopMoatVideoTracking();
        sMoatTracker = MoatFactory.create().createCustomTracker(new ReactiveVideoTrackerPlugin("YOUR_MOAT_PARTNER_CODE"));
        sMoatTracker.trackVideoAd(adIds, durationMs, view);
    }

    public static synchronized void dispatchMoatEvent(MoatAdContainer container) {
        if (sMoatTracker != null && container != null) {
            // Volume is set only when the container has a level, while the beacon is always
            // dispatched.
            if (container.getVolumeLevel() != null) {
                sMoatTracker.setPlayerVolume(container.getVolumeLevel());
            }
            sMoatTracker.dispatchEvent(container.getMoatBeacon());
        }
    }

    public static synchronized void stopMoatVideoTracking() {
        if (sMoatTracker != null) {
            sMoatTracker.stopTracking();
            sMoatTracker = null;
        }
    }

    // -- Nielsen

    private static synchronized AppSdk nielsen() {
        // The SDK is built on first use with the application context, so the context arguments of
        // the Nielsen methods are not used.
        if (sNielsen == null) {
            sNielsen = new AppSdk(DiscoveryApplication.getAppContext());
        }
        return sNielsen;
    }

    public static void startNielsenSession(Context context) {
        // Only makes sure the SDK exists.
        nielsen();
    }

    public static void stopNielsenSession() {
        // Like every Nielsen call here, this creates the SDK first if it does not exist yet.
        nielsen().stop();
    }

    public static void endNielsenSession() {
        nielsen().end();
    }

    public static void sendNielsenContentMetadata(Context context, IVideoContentModel content) {
        HashMap<String, String> metadata = new HashMap<>();
        metadata.put("assetid", content.getId());
        metadata.put("type", "content");
        nielsen().loadMetadata(metadata);
    }

    public static void sendNielsenChannelMetadata(Context context, LiveStream liveStream) {
        HashMap<String, String> channel = new HashMap<>();
        channel.put("channelName", liveStream.getPrimaryNetworkCode());
        // A live stream plays as a channel named by its network code.
        nielsen().play(channel);
    }

    public static void loadNielsenAdMetadata(Context context, String adType, String contentId) {
        HashMap<String, String> metadata = new HashMap<>();
        metadata.put("assetid", contentId);
        // adType fills the same type key that the content metadata sets to "content".
        metadata.put("type", adType);
        nielsen().loadMetadata(metadata);
    }

    public static void sendNielsenId3(String id3) {
        nielsen().sendID3(id3);
    }

    public static void setNielsenPlayheadPosition(long position) {
        nielsen().setPlayheadPosition(position);
    }

    /** Keeps the opt-out choice the opt-out page handed back. */
    public static void setNielsenOptOutUrl(String url) {
        // The url is passed to userOptOut unchanged.
        nielsen().userOptOut(url);
    }

    /** The address of the Nielsen opt-out page, which Settings' Nielsen row opens. */
    public static String getNielsenId() {
        return nielsen().userOptOutURLString();
    }

    // -- Kochava: no SDK in this build

    public static void sendKochavaEvent(HashMap<String, String> properties, String eventName) {
    }

    public static void setKochavaEvent(HashMap<String, String> properties, String eventName) {
    }

    public static void trackEvent(HashMap<String, String> properties, String eventName) {
        // This trackEvent overload is chosen by its argument types: a map and a name go to the
        // Kochava path, while an AnalyticsEvent goes to the data layer.
        sendKochavaEvent(properties, eventName);
    }
}
